/*
 * Drives the two-photo screen under Robolectric, stepping through the pick, crop and erase screens
 * by reading each started request and handing results back with ShadowActivity.receiveResult.
 * setUp clears BitmapHolder.image, calls resetFileProvider and builds a fresh activity, and one
 * test calls it again to start over once new permissions are granted. Other tests cover the frame
 * and background rows, dragging and pinching each photo, the flip dialog, the done button's
 * hand-off to the editor, and back. Request codes are checked as fixed numbers: 200 for the
 * chooser, 201 and 2011 for permission requests, 203 for crop, 1212 for erase and 300 for the
 * editor.
 */
package evrarix.couplephotosuit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import evrarix.couplephotosuit.R;
import shared.BitmapHolder;

import static evrarix.couplephotosuit.TestSupport.idle;
import static evrarix.couplephotosuit.TestSupport.resetFileProvider;
import static evrarix.couplephotosuit.TestSupport.tap;
import static evrarix.couplephotosuit.TestSupport.touch;
import static evrarix.couplephotosuit.TestSupport.twoColours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // Clearing the holder keeps a picture left by an earlier test out of this one.
        BitmapHolder.image = null;
        resetFileProvider();
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadow = shadowOf(activity);
        idle();
    }

    private void grant(String... permissions) {
        // Grants go to the application shadow, so they hold for checks made by any activity in the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Returns the picked file from the pick screen and gives back the next started request. */
    private ShadowActivity.IntentForResult pick(int addButton, File picture) {
        view(addButton).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked file comes back as a file URI in the result data; the request started in
        // response is returned, which is crop (203) when permissions allow and a permission
        // request otherwise.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return shadow.getNextStartedActivityForResult();
    }

    private File pictureFile(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Crops and erases what the crop request names, and hands both results back. */
    private void cropAndErase(ShadowActivity.IntentForResult crop) {
        assertEquals(203, crop.requestCode);
        // The crop screen is built from the very intent this screen sent, so it works on the same
        // picked picture.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        // A click on the second child of the crop screen's content root is what produces its
        // result here.
        content.getChildAt(1).performClick();
        // The crop screen's own result code and intent are passed back as if the system had
        // delivered them.
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        ShadowActivity.IntentForResult erase = shadow.getNextStartedActivityForResult();
        assertEquals(1212, erase.requestCode);
        assertEquals(EraseVCPSActivity.class.getName(), erase.intent.getComponent().getClassName());
        EraseVCPSActivity eraseScreen = Robolectric.buildActivity(EraseVCPSActivity.class, erase.intent).setup().get();
        idle();
        eraseScreen.findViewById(R.id.iv_save).performClick();
        // The erase result is delivered with no data; the assertions find the picture in
        // BitmapHolder instead.
        shadow.receiveResult(erase.intent, shadowOf(eraseScreen).getResultCode(), null);
    }

    @Test
    public void addsPhotosThroughPickCropAndErase() throws Exception {
        // With both permissions granted, pick goes straight from the chooser to crop with no
        // permission prompt.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        cropAndErase(pick(R.id.ivAddLeft, pictureFile(twoColours(40, 40))));
        Bitmap left = ((BitmapDrawable) ((ImageView) view(R.id.ivLeft)).getDrawable()).getBitmap();
        // The left photo shows the same object that BitmapHolder holds after the erase screen
        // saved.
        assertSame(BitmapHolder.image, left);
        // A square picture is scaled to the screen's width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), left.getWidth());
        // Only the side whose add button was pressed gets the picture.
        assertNull(((ImageView) view(R.id.ivRight)).getDrawable());

        cropAndErase(pick(R.id.ivAddRight, pictureFile(twoColours(40, 40))));
        assertSame(BitmapHolder.image, ((BitmapDrawable) ((ImageView) view(R.id.ivRight)).getDrawable()).getBitmap());
        // Adding to the right leaves the left photo's bitmap unchanged.
        assertSame(left, ((BitmapDrawable) ((ImageView) view(R.id.ivLeft)).getDrawable()).getBitmap());
    }

    @Test
    public void permissionChecksAndCropErrorStopTheFlow() throws Exception {
        view(R.id.ivAddLeft).performClick();
        // With nothing granted, pressing add asks for permission under code 2011, and a started
        // request with the same code is expected too.
        assertEquals(2011, shadow.getLastRequestedPermission().requestCode);
        assertEquals(2011, shadow.getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(2011, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the camera in the callback moves on to the chooser.
        assertEquals(200, shadow.getNextStartedActivityForResult().requestCode);

        grant(Manifest.permission.CAMERA);
        // Rebuilds the screen from scratch, now with the camera already granted.
        setUp();
        // Without storage permission, the picked file leads to a 201 request instead of crop.
        assertEquals(201, pick(R.id.ivAddLeft, pictureFile(twoColours(8, 8))).requestCode);
        assertEquals(201, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
        // A denial shows the toast and starts nothing else.
        assertNull(shadow.getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting storage in a later 201 callback resumes the flow and opens crop.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);

        // A picture the crop screen cannot read comes back as 204 and opens no erase screen.
        File broken = File.createTempFile("broken", ".png", activity.getCacheDir());
        // Storage is granted at this point, so pick leads straight to crop.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        crop = pick(R.id.ivAddLeft, broken);
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen reports 204 itself once it fails to read the empty file.
        assertEquals(204, shadowOf(cropScreen).getResultCode());
        shadow.receiveResult(crop.intent, 204, shadowOf(cropScreen).getResultIntent());
        // A 204 result is expected to start nothing.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    private void tapItem(int listId, int position) {
        ViewGroup list = (ViewGroup) view(listId);
        idle();
        View item = list.getChildAt(position);
        // x is the item's horizontal centre and y half its height, which assumes the item starts
        // at the list's top.
        tap(list, (item.getLeft() + item.getRight()) / 2f, item.getHeight() / 2f);
    }

    @Test
    public void frameRowTogglesAndSetsTheFrame() {
        // Opening the background row first lets the test check that opening the frame row hides
        // it.
        view(R.id.ll_Back).performClick();
        view(R.id.llFrame).performClick();
        assertEquals(View.VISIBLE, view(R.id.hlvFrame).getVisibility());
        assertEquals(View.GONE, view(R.id.hlv_back).getVisibility());
        tapItem(R.id.hlvFrame, 1);
        // Item 1 of the frame row is expected to set the fr1 drawable on the frame view.
        assertEquals(R.drawable.fr1, shadowOf(((ImageView) view(R.id.ivFrame)).getDrawable()).getCreatedFromResId());
        // The row scrolls sideways with the finger.
        ViewGroup list = (ViewGroup) view(R.id.hlvFrame);
        int left = list.getChildAt(1).getLeft();
        touch(list, MotionEvent.ACTION_DOWN, 200, 10);
        touch(list, MotionEvent.ACTION_MOVE, 150, 10);
        touch(list, MotionEvent.ACTION_MOVE, 100, 10);
        // Two 50 px moves to the left shift item 1 by 100 px in all.
        assertEquals(left - 100, list.getChildAt(1).getLeft());
        view(R.id.llFrame).performClick();
        // A second click on the frame button hides its row again.
        assertEquals(View.GONE, view(R.id.hlvFrame).getVisibility());
    }

    @Test
    public void backgroundRowTogglesAndSetsTheBackground() {
        view(R.id.llFrame).performClick();
        // The mirror of the frame test: opening the background row hides the frame row.
        view(R.id.ll_Back).performClick();
        assertEquals(View.VISIBLE, view(R.id.hlv_back).getVisibility());
        assertEquals(View.GONE, view(R.id.hlvFrame).getVisibility());
        tapItem(R.id.hlv_back, 1);
        // Item 1 of the background row is expected to set background_large_5.
        assertEquals(R.drawable.background_large_5,
                shadowOf(((ImageView) view(R.id.ivBackground)).getDrawable()).getCreatedFromResId());
        view(R.id.ll_Back).performClick();
        assertEquals(View.GONE, view(R.id.hlv_back).getVisibility());
    }

    @Test
    public void fingersDragAndPinchEachPhoto() {
        View left = view(R.id.ivLeft);
        touch(left, MotionEvent.ACTION_DOWN, 10, 10);
        touch(left, MotionEvent.ACTION_MOVE, 30, 50);
        assertEquals(20f, left.getTranslationX(), 0.01f);
        // The translation equals the finger's travel: 30 − 10 on x and 50 − 10 on y.
        assertEquals(40f, left.getTranslationY(), 0.01f);
        // Touching the left photo leaves the right one where it was.
        assertEquals(0f, view(R.id.ivRight).getTranslationX(), 0.01f);

        touch(left, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 20, 10);
        touch(left, MotionEvent.ACTION_MOVE, 10, 10, 30, 10);
        // The finger gap grows from 10 px to 20 px, doubling the scale on both axes.
        assertEquals(2f, left.getScaleX(), 0.01f);
        assertEquals(2f, left.getScaleY(), 0.01f);
        // After a finger lifts, the next move only re-seeds the drag.
        touch(left, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 30, 10);
        touch(left, MotionEvent.ACTION_MOVE, 90, 90);
        assertEquals(20f, left.getTranslationX(), 0.01f);
    }

    @Test
    public void flipDialogTogglesEachPhoto() {
        view(R.id.llFlip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvLeft).performClick();
        assertEquals(180f, view(R.id.ivLeft).getRotationY(), 0);
        // Choosing a side also closes the dialog.
        assertFalse(dialog.isShowing());

        view(R.id.llFlip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        view(R.id.llFlip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLeft).performClick();
        // A second flip of the left side brings it back to 0, while the right keeps its own 180.
        assertEquals(0f, view(R.id.ivLeft).getRotationY(), 0);
        assertEquals(180f, view(R.id.ivRight).getRotationY(), 0);

        view(R.id.llFlip).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without changing either flip.
        assertEquals(180f, view(R.id.ivRight).getRotationY(), 0);
    }

    @Test
    public void doneNeedsBothPhotosThenOpensEditorAndFinishesWithIt() {
        ((ImageView) view(R.id.ivRight)).setImageBitmap(twoColours(20, 20));
        // Only the right photo has a picture, so done shows the toast and starts nothing.
        view(R.id.ivDone).performClick();
        assertEquals("First Add Both Images.", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());

        ((ImageView) view(R.id.ivLeft)).setImageBitmap(twoColours(20, 20));
        // With both photos set, done opens the editor.
        view(R.id.ivDone).performClick();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(300, editor.requestCode);
        assertEquals(EditVCPSActivity.class.getName(), editor.intent.getComponent().getClassName());
        View frame = view(R.id.flMain);
        assertNotNull(MainActivity.capturedBitmap);
        // The composed picture is kept in MainActivity.capturedBitmap at the width of flMain.
        assertEquals(frame.getWidth(), MainActivity.capturedBitmap.getWidth());

        shadow.receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, null);
        // A cancelled editor leaves this screen open; only RESULT_OK finishes it and passes
        // RESULT_OK on.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void backClosesTheScreen() {
        view(R.id.ivBack).performClick();
        // Back finishes the screen; its result code is not checked here.
        assertTrue(activity.isFinishing());
    }
}
