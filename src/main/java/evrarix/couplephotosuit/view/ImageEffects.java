package evrarix.couplephotosuit.view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

// Colour effects for the photo view. Each one replaces the view's previous colour filter, and
// view.draw carries the filter into a flattened bitmap.
public class ImageEffects {

    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // Scales the red, green and blue channels and adds offset to each; alpha is kept.
    private static void scale(ImageView view, float r, float g, float b, float offset) {
        apply(view, new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static void saturation(ImageView view, float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        apply(view, matrix.getArray());
    }

    // Grayscale.
    public static void applyFirstEffect(ImageView view) {
        saturation(view, 0f);
    }

    // Sepia.
    public static void applySecondEffect(ImageView view) {
        apply(view, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    // Negative.
    public static void applyThirdEffect(ImageView view) {
        scale(view, -1f, -1f, -1f, 255f);
    }

    // Vivid: saturation doubled.
    public static void applyFourthEffect(ImageView view) {
        saturation(view, 2f);
    }

    // Warm.
    public static void applyFifthEffect(ImageView view) {
        scale(view, 1.2f, 1.05f, 0.8f, 0f);
    }

    // Cool.
    public static void applySixthEffect(ImageView view) {
        scale(view, 0.8f, 1.0f, 1.25f, 0f);
    }

    // Brighter.
    public static void applySeventhEffect(ImageView view) {
        scale(view, 1f, 1f, 1f, 40f);
    }

    // More contrast about mid grey.
    public static void applyEighthEffect(ImageView view) {
        scale(view, 1.5f, 1.5f, 1.5f, -64f);
    }

    // Red tint.
    public static void applyNinthEffect(ImageView view) {
        scale(view, 1.3f, 0.85f, 0.85f, 20f);
    }

    // Green tint.
    public static void applyTenthEffect(ImageView view) {
        scale(view, 0.85f, 1.3f, 0.85f, 20f);
    }

    // Blue tint.
    public static void applyEleventhEffect(ImageView view) {
        scale(view, 0.85f, 0.85f, 1.3f, 20f);
    }

    // Darker.
    public static void applyTwelfthEffect(ImageView view) {
        scale(view, 0.7f, 0.7f, 0.7f, 0f);
    }

    // Faded: lower contrast, lifted blacks.
    public static void applyThirteenthEffect(ImageView view) {
        scale(view, 0.75f, 0.75f, 0.75f, 50f);
    }

    // Channel swap: red, green and blue rotate.
    public static void applyFourteenthEffect(ImageView view) {
        apply(view, new float[]{
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 0, 1, 0});
    }
}
