/*
 * Runs the focus-blur screen under Robolectric on a 100×100 red and blue checkerboard handed in
 * through EditVCPSActivity.composedBitmap. It judges focus by drawing the layout and checking
 * whether a cell's centre is still a pure colour. setUp waits for the background work to show the
 * crop view and lets the fades finish. Each test then taps, drags or pinches the photo, or clicks
 * a shape button, and calls settle before reading pixels. The done test also checks the saved
 * result and that the flag from drawnOffMainThread stays false, and the last tests cover
 * trimTransparent on both activities and the ViewUtils helpers.
 */
package evrarix.couplephotosuit.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.gesture.ViewUtils;

import static evrarix.couplephotosuit.TestSupport.drawnOffMainThread;
import static evrarix.couplephotosuit.TestSupport.idle;
import static evrarix.couplephotosuit.TestSupport.tap;
import static evrarix.couplephotosuit.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {
    /**
     * Pointer index 1 shifted into the action bits, so that combined with ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP it names the second finger.
     */
    private static final int POINTER_2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private FocusActivity activity;
    private View photo;

    @Before
    public void setUp() throws InterruptedException {
        // Cells of 4 px, red and blue: the photo shows each as 12.8 screen pixels.
        Bitmap checker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                checker.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? 0xffff0000 : 0xff0000ff);
            }
        }
        EditVCPSActivity.composedBitmap = checker;
        activity = Robolectric.buildActivity(FocusActivity.class).setup().visible().get();
        photo = activity.findViewById(R.id.photo);
        // Polls for up to 500 × 10 ms, taking the crop view turning visible as the sign that the
        // blur is ready.
        for (int i = 0; i < 500 && activity.findViewById(R.id.cropView).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        settle();
    }

    /** Screen pixel at the middle of picture cell k. */
    private static float cell(int k) {
        // Cell k spans 12.8k to 12.8(k + 1) on screen, so k = 12 gives 160, half of the 320 px
        // width the saved result is expected to have.
        return 6.4f + 12.8f * k;
    }

    /** Draws the focus layout while its fades run to their end. */
    private Bitmap settle() {
        Bitmap shown = null;
        for (int i = 0; i < 4; i++) {
            View layout = activity.findViewById(R.id.layout_photo);
            shown = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            // Each pass draws before idling 400 ms, so the returned bitmap is the fourth drawing,
            // taken after 1200 ms of fades.
            layout.draw(new Canvas(shown));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        return shown;
    }

    private static boolean sharp(Bitmap bitmap, int kx, int ky) {
        int pixel = bitmap.getPixel((int) cell(kx), (int) cell(ky));
        int red = pixel >> 16 & 0xff;
        int blue = pixel & 0xff;
        // A sharp cell keeps one channel near 255 and the other near 0; blurring mixes
        // neighbouring red and blue cells and pulls both channels toward the middle.
        return Math.max(red, blue) > 230 && Math.min(red, blue) < 25;
    }

    @Test
    public void focusMovesResizesAndIsCapturedOnDone() throws Exception {
        Bitmap shown = settle();
        // The focus starts in the middle with a radius of 60 px.
        assertTrue(sharp(shown, 12, 12));
        // Cell (2, 2) lies 10 cells, 128 px on each axis, from the centre cell, far outside the
        // radius.
        assertFalse(sharp(shown, 2, 2));

        // A single tap moves the focus centre to the tapped cell.
        tap(photo, cell(4), cell(4));
        shown = settle();
        assertTrue(sharp(shown, 4, 4));
        assertFalse(sharp(shown, 12, 12));

        touch(photo, MotionEvent.ACTION_DOWN, cell(4), cell(4));
        touch(photo, MotionEvent.ACTION_MOVE, cell(8), cell(8));
        touch(photo, MotionEvent.ACTION_UP, cell(8), cell(8));
        shown = settle();
        assertTrue(sharp(shown, 8, 8));
        assertFalse(sharp(shown, 4, 4));
        // Cell (16, 8) is 102.4 px right of the new centre at cell (8, 8), beyond the radius.
        assertFalse(sharp(shown, 16, 8));

        touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
        // Spreading the fingers from 40 to 80 px apart widens the focus enough to take in cell
        // (16, 8), while the centre stays at cell (8, 8).
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | POINTER_2, 100, 200, 140, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 80, 200, 160, 200);
        touch(photo, MotionEvent.ACTION_POINTER_UP | POINTER_2, 80, 200, 160, 200);
        touch(photo, MotionEvent.ACTION_UP, 80, 200);
        shown = settle();
        assertTrue(sharp(shown, 16, 8));
        assertTrue(sharp(shown, 8, 8));

        boolean[] offMain = drawnOffMainThread((ViewGroup) activity.findViewById(R.id.layout_photo));
        activity.findViewById(R.id.ivDone).performClick();
        // Capture finishes asynchronously, so the loop polls for up to 5 s for the activity to
        // finish.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(offMain[0]);
        Bitmap result = EditVCPSActivity.composedBitmap;
        assertEquals(320, result.getWidth());
        assertTrue(sharp(result, 8, 8));
        // Cell (2, 22) is far from the focus and stays blurred in the saved picture.
        assertFalse(sharp(result, 2, 22));
    }

    @Test
    public void squareRoundAndOffChangeTheFocusRegion() {
        // Cell (16, 16) lies inside the square of half-side 60 around cell (12, 12), not the circle.
        activity.findViewById(R.id.llSquare).performClick();
        Bitmap shown = settle();
        assertTrue(sharp(shown, 16, 16));
        idle();
        activity.findViewById(R.id.llCircle).performClick();
        shown = settle();
        // In the circle, cell (16, 16) is √(51.2² + 51.2²) ≈ 72.4 px from the centre, beyond 60,
        // while cell (12, 15) is only 38.4 px away.
        assertFalse(sharp(shown, 16, 16));
        assertTrue(sharp(shown, 12, 15));
        idle();
        activity.findViewById(R.id.text_blur_close).performClick();
        shown = settle();
        // Turning the effect off leaves every cell sharp, even the far corner at (2, 2).
        assertTrue(sharp(shown, 2, 2));
    }

    @Test
    public void touchesAndStyleTapsBeforeTheBlurIsReadyDoNothing() {
        // The io scheduler is swapped for one whose executor drops every task, so the background
        // work of the new activity never runs; reset in finally restores the defaults for the rest
        // of the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(task -> { }));
        try {
            activity = Robolectric.buildActivity(FocusActivity.class).setup().visible().get();
        } finally {
            RxJavaPlugins.reset();
        }
        tap(activity.findViewById(R.id.photo), 50, 50);
        for (int id : new int[]{R.id.llSquare, R.id.llCircle, R.id.text_blur_close}) {
            activity.findViewById(id).performClick();
            idle();
        }
        // With no background work done, the crop view never turns visible, and the taps and clicks
        // above must not throw.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.cropView).getVisibility());
    }

    @Test
    public void pinchKeepsARadiusOfAtLeast40() {
        touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | POINTER_2, 100, 200, 180, 200);
        // Bringing the fingers from 80 px to 10 px apart shrinks the focus as far as it will go.
        touch(photo, MotionEvent.ACTION_MOVE, 135, 200, 145, 200);
        // After a finger lifts, the next move only re-seeds the drag, so the focus stays.
        touch(photo, MotionEvent.ACTION_POINTER_UP | POINTER_2, 135, 200, 145, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 300, 300);
        touch(photo, MotionEvent.ACTION_UP, 300, 300);
        Bitmap shown = settle();
        assertTrue(sharp(shown, 12, 9));
        // Cell (12, 9) sits 38.4 px above the centre, inside a radius of 40, while cell (12, 8) at
        // 51.2 px falls outside.
        assertFalse(sharp(shown, 12, 8));
    }

    @Test
    public void closeReturnsNothing() {
        Bitmap before = EditVCPSActivity.composedBitmap;
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Closing leaves the very bitmap that was handed in.
        assertSame(before, EditVCPSActivity.composedBitmap);
    }

    @Test
    public void trimTransparentKeepsTheVisibleBoundsOrGivesNull() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no visible bounds, so both versions give null; the
        // EditVCPSActivity one is called on an instance built with plain new and never started.
        assertNull(activity.trimTransparent(bitmap));
        assertNull(new EditVCPSActivity().trimTransparent(bitmap));
        bitmap.setPixel(3, 2, 0x01000000);
        bitmap.setPixel(7, 4, 0xff00ff00);
        // Alpha 0x01 still counts as visible, so the bounds run x 3..7 and y 2..4, giving 5×3, and
        // pixel (7, 4) lands at (4, 2).
        for (Bitmap trimmed : new Bitmap[]{activity.trimTransparent(bitmap), new EditVCPSActivity().trimTransparent(bitmap)}) {
            assertEquals(5, trimmed.getWidth());
            assertEquals(3, trimmed.getHeight());
            assertEquals(0xff00ff00, trimmed.getPixel(4, 2));
        }
    }

    @Test
    public void viewUtilsRules() {
        assertEquals(0f, ViewUtils.clamp(-1f, 0f, 1f), 0f);
        // 1E-9 is below float precision near 1, so 1f - 1E-9f is exactly 1f and comes back
        // unchanged.
        assertEquals(1f, ViewUtils.clamp(1f - 1E-9f, 0f, 1f), 0f);
        assertEquals(0.5f, ViewUtils.clamp(0.5f, 0f, 1f), 0f);
        activity.getResources().getDisplayMetrics().density = 1.5f;
        // 3 dp at density 1.5 is 4.5 px, which is expected to become 5.
        assertEquals(5, ViewUtils.dpToPx(activity, 3));
        MotionEvent[] seen = new MotionEvent[1];
        photo.setOnTouchListener((view, event) -> {
            // The listener keeps its own copy, since the dispatched event may be recycled once
            // dispatch ends.
            seen[0] = MotionEvent.obtain(event);
            return true;
        });
        touch(photo, MotionEvent.ACTION_MOVE, 0, 0, 3, 4);
        // Pointers at (0, 0) and (3, 4) are 5 apart, the 3-4-5 triangle.
        assertEquals(5.0, ViewUtils.getPointerDistance(seen[0]), 1E-6);
    }
}
