/*
 * Drives the editing screen under Robolectric. Each test seeds MainActivity.capturedBitmap with a
 * 100×100 red and blue picture, starts the activity, then clicks tools, picks list items and
 * dispatches touches. Views are drawn into bitmaps so assertions can check pixel colours and
 * alpha. For tools that open another screen for a result, confirmAndWait polls the shadow until
 * that screen is started, and receiveResult then feeds a result back. The static EditVCPSActivity
 * fields composedBitmap and savedImagePath carry pictures and paths between screens and are read
 * directly.
 */
package evrarix.couplephotosuit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.splashexit.activity.ShareActivity;
import evrarix.couplephotosuit.view.StickerView;

import static evrarix.couplephotosuit.TestSupport.drawnOffMainThread;
import static evrarix.couplephotosuit.TestSupport.idle;
import static evrarix.couplephotosuit.TestSupport.resetFileProvider;
import static evrarix.couplephotosuit.TestSupport.tap;
import static evrarix.couplephotosuit.TestSupport.touch;
import static evrarix.couplephotosuit.TestSupport.twoColours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditVCPSActivityTest {
    /**
     * Rebuilt for every test in setUp.
     */
    private EditVCPSActivity activity;
    /**
     * Gives access to activities started for a result, results fed back and the result code set.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // FileProvider's static cache is cleared so roots from an earlier test's directories are
        // not reused.
        resetFileProvider();
        // Set before the activity is built, so the picture is in place when the screen starts.
        MainActivity.capturedBitmap = twoColours(100, 100);
        activity = Robolectric.buildActivity(EditVCPSActivity.class).setup().visible().get();
        shadow = shadowOf(activity);
        // Runs tasks posted to the main looper during start-up before any test step.
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Renders the view as it shows on screen, colour filter included, into a new bitmap of the
     * view's size.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Position is passed as both position and id with no item view, then the looper is idled so
     * posted work finishes.
     */
    private void pickItem(int listId, int position) {
        ((AdapterView<?>) view(listId)).performItemClick(null, position, position);
        idle();
    }

    /** Confirms the save-changes dialog of a tool and waits for the screen it opens. */
    private ShadowActivity.IntentForResult confirmAndWait(int toolId) throws InterruptedException {
        // Every tool except save shows a confirmation dialog whose OK button must be pressed
        // before anything starts.
        if (toolId != R.id.llSave) {
            view(toolId).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        } else {
            view(toolId).performClick();
        }
        ShadowActivity.IntentForResult next = null;
        // Polls up to 500 times 10 ms apart, about five seconds, idling the looper each round;
        // returns null if no activity was started for a result in that time.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadow.getNextStartedActivityForResult();
        }
        return next;
    }

    /**
     * Throws ClassCastException if the photo view does not hold a BitmapDrawable.
     */
    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageView) view(R.id.iv_img)).getDrawable()).getBitmap();
    }

    @Test
    public void eachEffectGivesThePhotoItsOwnColours() {
        view(R.id.llEffect).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_effect).getVisibility());
        AdapterView<?> effects = (AdapterView<?>) view(R.id.hlv_effect);
        assertEquals(13, effects.getAdapter().getCount());
        Bitmap midTones = twoColours(100, 100);
        // A single flat colour replaces the photo, so the pixel at (10, 50) shows each effect's
        // colour alone.
        midTones.eraseColor(0xff996633);
        ((ImageView) view(R.id.iv_img)).setImageBitmap(midTones);
        Bitmap plain = draw(view(R.id.iv_img));
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 13; i++) {
            pickItem(R.id.hlv_effect, i);
            Bitmap shown = draw(view(R.id.iv_img));
            // Every effect must change the sampled pixel, and the set of hex strings must reach
            // 13, one distinct colour per effect.
            assertNotEquals(plain.getPixel(10, 50), shown.getPixel(10, 50));
            seen.add(Integer.toHexString(shown.getPixel(10, 50)));
        }
        assertEquals(13, seen.size());
    }

    @Test
    public void overlayShowsAtTheBarsAlphaAndTheFirstEntryHidesIt() {
        view(R.id.llOverlay).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_overlay).getVisibility());
        ImageView overlay = (ImageView) view(R.id.iv_Overlay);
        // Position 3 is expected to load texture_3, while position 0 hides the overlay again.
        pickItem(R.id.hlv_overlay, 3);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.texture_3, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        ((SeekBar) view(R.id.sbOpacity)).setProgress(80);
        // The opacity bar's progress is used directly as the overlay's image alpha.
        assertEquals(80, overlay.getImageAlpha());
        pickItem(R.id.hlv_overlay, 0);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void stickersAddMoveScaleDeleteAndTakeTurnsInEdit() {
        view(R.id.llSticker).performClick();
        pickItem(R.id.hlv_sticker, 0);
        pickItem(R.id.hlv_sticker, 1);
        ViewGroup stickers = (ViewGroup) view(R.id.fl_sticker);
        StickerView first = (StickerView) stickers.getChildAt(0);
        StickerView second = (StickerView) stickers.getChildAt(1);
        // The positions checked below assume this 100 px width.
        assertEquals(100, stickers.getWidth());
        // Both sit at 26..74; the delete handle on the top-left corner is drawn only in edit.
        assertEquals(0, draw(first).getPixel(18, 18) >>> 24);
        assertNotEquals(0, draw(second).getPixel(18, 18) >>> 24);

        // The drag starts inside both stickers, reaches the second, which is on top, and moves it
        // 20 px right to 46..94, so x 30 is now empty and x 90 painted.
        touch(stickers, MotionEvent.ACTION_DOWN, 50, 50);
        touch(stickers, MotionEvent.ACTION_MOVE, 70, 50);
        touch(stickers, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(0, draw(second).getPixel(30, 50) >>> 24);
        assertNotEquals(0, draw(second).getPixel(90, 50) >>> 24);

        // A tap on the other sticker puts it in edit and on top.
        tap(stickers, 32, 60);
        // (32, 60) lies only inside the first sticker, because the second now starts at 46; the
        // tap moves the first to the last child index.
        assertSame(first, stickers.getChildAt(1));
        assertNotEquals(0, draw(first).getPixel(18, 18) >>> 24);
        // (38, 18) is near the second sticker's moved top-left corner (46, 26); zero alpha there
        // means its handle is no longer drawn.
        assertEquals(0, draw(second).getPixel(38, 18) >>> 24);
        // A tap on the first sticker's top-left corner hits its delete handle, leaving one child.
        tap(stickers, 26, 26);
        assertEquals(1, stickers.getChildCount());

        // The tap puts the second sticker back in edit; its bottom-right handle is at (94, 74),
        // and the move to (99, 79) keeps the same direction from the centre (70, 50), so only the
        // scale changes, by about 41.0 / 33.9 ≈ 1.21.
        tap(stickers, 70, 50);
        touch(stickers, MotionEvent.ACTION_DOWN, 94, 74);
        touch(stickers, MotionEvent.ACTION_MOVE, 99, 79);
        touch(stickers, MotionEvent.ACTION_UP, 99, 79);
        // Clicking the main frame leaves edit, so the checks below see only the picture, without
        // frame or handles.
        view(R.id.main_frm).performClick();
        Bitmap scaled = draw(second);
        // Scaled to about 58 px around x 70, the picture spans roughly 41..99: x 43 is painted
        // while (37, 17) lies outside.
        assertNotEquals(0, scaled.getPixel(43, 50) >>> 24);
        assertEquals(0, scaled.getPixel(37, 17) >>> 24);
    }

    @Test
    public void textDialogStylesTheTextAndAddsItAsASticker() {
        view(R.id.llText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        TextView preview = dialog.findViewById(R.id.afltext);
        dialog.findViewById(R.id.done).performClick();
        // Done with empty text shows a toast and keeps the dialog open.
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edtext)).setText("Hi");
        // The preview follows the EditText as it changes.
        assertEquals("Hi", preview.getText().toString());
        RecyclerView options = dialog.findViewById(R.id.rvtext);
        dialog.findViewById(R.id.ivchangefont).performClick();
        idle();
        Typeface before = preview.getTypeface();
        // The same RecyclerView lists fonts after ivchangefont and colours after ivchangecolor;
        // picking its first font must give the preview a different Typeface object.
        options.getChildAt(0).performClick();
        assertNotSame(before, preview.getTypeface());
        dialog.findViewById(R.id.ivchangecolor).performClick();
        idle();
        assertEquals(20, options.getAdapter().getItemCount());
        options.getChildAt(2).performClick();
        assertEquals(0xffe60012, preview.getCurrentTextColor());
        // ivcircle toggles a text shadow, on at radius 1.6 and off again.
        dialog.findViewById(R.id.ivcircle).performClick();
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);
        dialog.findViewById(R.id.ivcircle).performClick();
        assertEquals(0f, preview.getShadowRadius(), 0.01f);
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER};
        for (int gravity : gravities) {
            // Each click steps the alignment through left, right and centre in that order; the
            // mask checks only that the expected gravity bits are set.
            dialog.findViewById(R.id.ivalign).performClick();
            assertEquals(gravity, preview.getGravity() & gravity);
        }

        ViewGroup frame = (ViewGroup) view(R.id.main_frm);
        int children = frame.getChildCount();
        // Done closes the dialog and appends the styled text to the main frame as one more
        // StickerView at the end.
        dialog.findViewById(R.id.done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(frame.getChildAt(children) instanceof StickerView);

        view(R.id.llText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Close dismisses the dialog without adding anything.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void magicBrushPaintsTheFlattenedPhoto() throws Exception {
        view(R.id.llEffect).performClick();
        // An effect is picked first so the flattened picture differs from the plain photo.
        pickItem(R.id.hlv_effect, 1);
        ShadowActivity.IntentForResult brush = confirmAndWait(R.id.llMagicB);
        assertEquals(7070, brush.requestCode);
        // composedBitmap holds the flattened photo, 100 px wide like the source picture.
        Bitmap flattened = EditVCPSActivity.composedBitmap;
        assertEquals(100, flattened.getWidth());
        MagicBrushActivity screen = Robolectric.buildActivity(MagicBrushActivity.class, brush.intent).setup().visible().get();
        idle();
        View canvas = ((ViewGroup) screen.findViewById(R.id.flBrush)).getChildAt(0);
        float y = canvas.getHeight() / 2f;
        // A horizontal stroke across the middle of the brush canvas; afterwards (10, 50) on the
        // stroke's row must change while (10, 5), far above it, stays the same.
        touch(canvas, MotionEvent.ACTION_DOWN, 0, y);
        touch(canvas, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f, y);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth(), y);
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotEquals(flattened.getPixel(10, 50), EditVCPSActivity.composedBitmap.getPixel(10, 50));
        assertEquals(flattened.getPixel(10, 5), EditVCPSActivity.composedBitmap.getPixel(10, 5));

        // An OK result makes composedBitmap the photo itself; the drawn view is compared at the
        // pixel scaled from the 100 px bitmap to the view's size.
        shadow.receiveResult(brush.intent, Activity.RESULT_OK, null);
        assertSame(EditVCPSActivity.composedBitmap, photo());
        View photoView = view(R.id.iv_img);
        assertEquals(EditVCPSActivity.composedBitmap.getPixel(10, 5), draw(photoView).getPixel(
                10 * photoView.getWidth() / 100, 5 * photoView.getHeight() / 100));

        Bitmap painted = EditVCPSActivity.composedBitmap;
        // A brush screen started with no intent and closed with back must report a cancel and
        // leave composedBitmap as it was.
        MagicBrushActivity closed = Robolectric.buildActivity(MagicBrushActivity.class).setup().get();
        closed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertSame(painted, EditVCPSActivity.composedBitmap);
    }

    @Test
    public void focusGetsTheFlattenedPhotoAndItsResultBecomesThePhoto() throws Exception {
        view(R.id.llOverlay).performClick();
        // An overlay is picked before focus so the test can check that an OK result hides it.
        pickItem(R.id.hlv_overlay, 2);
        ShadowActivity.IntentForResult focus = confirmAndWait(R.id.llFocus);
        assertEquals(8080, focus.requestCode);
        assertEquals(FocusActivity.class.getName(), focus.intent.getComponent().getClassName());
        assertEquals(100, EditVCPSActivity.composedBitmap.getHeight());

        // A new 60 px picture tells which bitmap the screen adopts: a cancel leaves the photo
        // unchanged, and OK makes this one the photo and hides the overlay and its panel.
        EditVCPSActivity.composedBitmap = twoColours(60, 60);
        shadow.receiveResult(focus.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(EditVCPSActivity.composedBitmap, photo());
        shadow.receiveResult(focus.intent, Activity.RESULT_OK, null);
        assertSame(EditVCPSActivity.composedBitmap, photo());
        assertEquals(View.GONE, view(R.id.iv_Overlay).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_overlay).getVisibility());
    }

    @Test
    public void saveWritesTheJpegOpensShareAndFinishesWithIt() throws Exception {
        // The probe records whether the main frame is drawn off the main thread during saving; the
        // test expects it never is.
        boolean[] offMain = drawnOffMainThread((ViewGroup) view(R.id.main_frm));
        ShadowActivity.IntentForResult share = confirmAndWait(R.id.llSave);
        assertFalse(offMain[0]);
        // Saving starts the share screen directly, with request code 300.
        assertEquals(300, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(EditVCPSActivity.savedImagePath);
        // The JPEG sits in a folder named "Couple Photo Suit", keeps the full 100×100 size, and
        // the first broadcast carries its file Uri.
        assertEquals("Couple Photo Suit", saved.getParentFile().getName());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(100, written.getWidth());
        assertEquals(100, written.getHeight());
        assertEquals(Uri.fromFile(saved), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());

        // A cancel from the share screen keeps the editor open; OK finishes it with RESULT_OK.
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadow.receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void shareScreenSharesTheSavedFileAndReturnsOkOnDone() throws Exception {
        // Saving first makes savedImagePath point at a file, which the share screen, built with no
        // intent, shows in its preview at 100 px wide.
        confirmAndWait(R.id.llSave);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(100, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivPreview)).getDrawable()).getBitmap().getWidth());
        screen.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND of type image/jpeg whose stream path ends with the
        // saved file's name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(new File(EditVCPSActivity.savedImagePath).getName()));
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Back on a fresh share screen reports a cancel.
        ShareActivity closed = Robolectric.buildActivity(ShareActivity.class).setup().get();
        closed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }
}
