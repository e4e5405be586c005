/*
 * Drives the erase screen under Robolectric on a 100×100 picture placed in BitmapHolder before the
 * activity is built, then reads pixel alpha from the editing view's final bitmap. setUp fixes the
 * three seekbars so each test starts with no touch offset, the smallest brush and the lowest
 * threshold. The tests then switch mode through the toolbar buttons and send touches straight to
 * the view. Undo and redo need clickAndWait because their work reaches the main looper only after
 * a worker posts it. Save and back are checked through the activity result and through what
 * BitmapHolder holds afterwards.
 */
package evrarix.couplephotosuit.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.view.EraseImageView;
import shared.BitmapHolder;

import static evrarix.couplephotosuit.TestSupport.idle;
import static evrarix.couplephotosuit.TestSupport.tap;
import static evrarix.couplephotosuit.TestSupport.touch;
import static evrarix.couplephotosuit.TestSupport.twoColours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraseVCPSActivityTest {
    private EraseVCPSActivity activity;
    private EraseImageView mainView;
    private Bitmap source;

    @Before
    public void setUp() {
        source = twoColours(100, 100);
        BitmapHolder.image = source;
        activity = Robolectric.buildActivity(EraseVCPSActivity.class).setup().visible().get();
        idle();
        ViewGroup layout = activity.findViewById(R.id.main_rel);
        // Child 1 of the layout is the editing view; the restore test reads child 0 as the mask
        // view.
        mainView = (EraseImageView) layout.getChildAt(1);
        // Offset 0 puts the edited point under the finger; the smallest radius is 10.
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(0);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int alpha(int x, int y) {
        // The unsigned shift leaves only the alpha byte, so an opaque 0xff0000ff gives 255 and a
        // cleared pixel gives 0; a signed shift would give -1 for opaque pixels.
        return mainView.getFinalBitmap().getPixel(x, y) >>> 24;
    }

    /** Undo and redo run on the main thread from a worker. */
    private void clickAndWait(int id) throws InterruptedException {
        click(id);
        // The 200 ms sleep gives the worker time to post its work, and idle then runs what it
        // posted.
        Thread.sleep(200);
        idle();
    }

    @Test
    public void manualEraseUndoRedoAndSave() throws Exception {
        // Width 100 matches the source, so the touch coordinates below are read as bitmap pixels.
        assertEquals(100, mainView.getWidth());
        click(R.id.iv_Manual);
        touch(mainView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(mainView, MotionEvent.ACTION_MOVE, 20, 60);
        touch(mainView, MotionEvent.ACTION_UP, 20, 60);
        assertEquals(0, alpha(20, 20));
        assertEquals(0, alpha(20, 40));
        // With radius 10, the stroke from y 20 to y 60 clears x 20 between them, but (20, 80) lies
        // 20 past its end and (60, 40) lies 40 to its side.
        assertEquals(255, alpha(20, 80));
        assertEquals(255, alpha(60, 40));

        clickAndWait(R.id.iv_Undo);
        assertEquals(255, alpha(20, 40));
        clickAndWait(R.id.iv_Redo);
        assertEquals(0, alpha(20, 40));

        click(R.id.iv_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The saved result is expected in BitmapHolder, erased at (20, 40) and still opaque blue
        // at (70, 40).
        assertEquals(100, BitmapHolder.image.getWidth());
        assertEquals(0, BitmapHolder.image.getPixel(20, 40) >>> 24);
        assertEquals(0xff0000ff, BitmapHolder.image.getPixel(70, 40));
    }

    @Test
    public void offsetMovesTheErasedPointAboveTheFinger() {
        click(R.id.iv_Manual);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(330);
        tap(mainView, 20, 80);
        // Progress 330 is 30 above the zero-offset 300, so a tap at y 80 clears y 50 and leaves
        // the pixel under the finger.
        assertEquals(0, alpha(20, 50));
        assertEquals(255, alpha(20, 80));
    }

    @Test
    public void autoEraseTakesTheJoinedSimilarColourOnly() {
        Bitmap picture = twoColours(100, 100);
        picture.setPixel(90, 90, 0xffff0000);
        picture.setPixel(10, 10, 0xfff80000);
        picture.setPixel(12, 12, 0xffd00000);
        mainView.setImageBitmap(picture);
        click(R.id.iv_Auto);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_threshold_seek).getVisibility());
        tap(mainView, 30, 50);
        // Against 0xffff0000, the pixel 0xfff80000 is 7 lower in red and 0xffd00000 is 47 lower;
        // (0, 0) and (49, 99) are expected cleared with the tapped point.
        assertEquals(0, alpha(0, 0));
        assertEquals(0, alpha(49, 99));
        // Within the threshold of 10, but not beyond it, and not cut off from the touched part.
        assertEquals(0, alpha(10, 10));
        assertEquals(255, alpha(12, 12));
        assertEquals(255, alpha(50, 50));
        // (50, 50) and the lone red pixel at (90, 90) are expected to keep full alpha.
        assertEquals(255, alpha(90, 90));
    }

    @Test
    public void restoreBringsBackTheOriginalPixelsOverTheGreenMask() {
        click(R.id.iv_Auto);
        tap(mainView, 30, 50);
        click(R.id.iv_Restore);
        EraseImageView maskView = (EraseImageView) ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, maskView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
        Bitmap mask = maskView.getFinalBitmap();
        // Shifting by 8 and masking with 0xff takes the green byte, which must be non-zero where
        // the auto erase cleared the picture.
        assertTrue((mask.getPixel(30, 50) >> 8 & 0xff) > 0);
        // The mask only shows.
        assertEquals(false, maskView.onTouchEvent(null));

        tap(mainView, 20, 50);
        assertEquals(0xffff0000, mainView.getFinalBitmap().getPixel(20, 50));
        // Restoring at (20, 50) brings back 0xffff0000 at full alpha, while (40, 50), 20 px away
        // and beyond the radius of 10, stays cleared.
        assertEquals(0, alpha(40, 50));
    }

    @Test
    public void zoomDragsTheLayoutAndLeavesThePictureAlone() {
        click(R.id.iv_Manual);
        click(R.id.iv_Zoom);
        View layout = activity.findViewById(R.id.main_rel);
        touch(mainView, MotionEvent.ACTION_DOWN, 20, 20);
        // In zoom mode a touch on the editing view no longer erases.
        assertEquals(255, alpha(20, 20));
        touch(layout, MotionEvent.ACTION_DOWN, 20, 20);
        touch(layout, MotionEvent.ACTION_MOVE, 50, 40);
        // The 30 px drag from x 20 to x 50 becomes the layout's translation.
        assertEquals(30f, layout.getTranslationX(), 0.01f);
        assertEquals(255, alpha(20, 20));
    }

    @Test
    public void backReturnsNothing() {
        click(R.id.iv_Manual);
        tap(mainView, 20, 20);
        click(R.id.iv_Back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back leaves the very source bitmap in BitmapHolder, even though a point was erased.
        assertSame(source, BitmapHolder.image);
    }
}
