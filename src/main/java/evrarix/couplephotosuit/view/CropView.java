package evrarix.couplephotosuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the blurred picture over the photo, with the sharp picture in the focus region.
 */
public class CropView extends View {
    /**
     * The settled ring of lighter blur reaches this far past the focus radius.
     */
    private static final float RING_SCALE = 1.25f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final RectF bounds = new RectF();
    private final Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] location = new int[2];
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private Bitmap lightBitmap;
    private Paint sharpPaint;
    private Paint lightPaint;
    private int selectMode;
    private float x;
    private float y;
    private float radius;
    private boolean square;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mode 0 draws a hard edge, mode 1 adds the ring of lighter blur; x, y and radius are raw
     * screen pixels.
     */
    public void setFocus(int selectMode, float x, float y, float radius, Bitmap blurredBitmap,
                         Bitmap originalBitmap) {
        this.selectMode = selectMode;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.blurredBitmap = blurredBitmap;
        if (this.originalBitmap != originalBitmap) {
            this.originalBitmap = originalBitmap;
            sharpPaint = shaderPaint(originalBitmap);
        }
    }

    /**
     * The lighter blur drawn in the settled ring.
     */
    public void setLightBlur(Bitmap lightBitmap) {
        this.lightBitmap = lightBitmap;
        lightPaint = shaderPaint(lightBitmap);
    }

    /**
     * True for a square focus, false for a round one.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    private static Paint shaderPaint(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Replaces what is under it in the layer, so blur never shows through the sharp part.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        return paint;
    }

    /**
     * Maps the bitmap into the view as the photo's fitCenter does.
     */
    private Matrix place(Bitmap bitmap) {
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bounds.set(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(rect, bounds, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    private void drawFocus(Canvas canvas, Paint paint, Bitmap bitmap, float cx, float cy, float r) {
        paint.getShader().setLocalMatrix(place(bitmap));
        if (square) {
            canvas.drawRect(cx - r, cy - r, cx + r, cy + r, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurredBitmap == null || sharpPaint == null) {
            return;
        }
        getLocationOnScreen(location);
        float cx = x - location[0];
        float cy = y - location[1];
        // Only the picture's area, so clamped shader edges never spill past it.
        place(originalBitmap).mapRect(rect);
        int count = canvas.save();
        canvas.clipRect(rect);
        canvas.saveLayer(rect, null);
        canvas.drawBitmap(blurredBitmap, place(blurredBitmap), blurPaint);
        if (selectMode == 1 && lightPaint != null) {
            drawFocus(canvas, lightPaint, lightBitmap, cx, cy, radius * RING_SCALE);
        }
        drawFocus(canvas, sharpPaint, originalBitmap, cx, cy, radius);
        canvas.restoreToCount(count);
    }
}
