/*
 * Shows the composed picture from the static EditVCPSActivity.composedBitmap and lets the user
 * place a blur focus on it. loadBlurEffects makes two blurred copies on an RxJava io thread and
 * hands them to a new BlurController on the main thread. Until that happens, touches and style
 * taps are ignored. Done captures the on-screen photo layout into a bitmap and trims its
 * transparent border in an AsyncTask. It then writes the result back to composedBitmap and
 * finishes with RESULT_OK.
 */
package evrarix.couplephotosuit.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evrarix.couplephotosuit.gesture.BlurController;
import evrarix.couplephotosuit.gesture.BlurHelper;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.view.SquareImageView;
import evrarix.couplephotosuit.view.SquareRelativeLayout;

public class FocusActivity extends BaseActivity {

    ImageView doneView;
    ImageView closeView;
    SquareRelativeLayout photoLayout;
    @BindView(R.id.photo)
    SquareImageView photo;
    @BindView(R.id.text_blur_close)
    TextView text_blur_close;
    @BindView(R.id.llCircle)
    LinearLayout llCircle;
    @BindView(R.id.llSquare)
    LinearLayout llSquare;
    private BlurController blurController;

    /**
     * capture a view into bitmap
     */
    private Bitmap captureView(View view) {
        // The view must already be laid out, because Bitmap.createBitmap throws on a zero width or
        // height. The capture is ARGB_8888, so transparent areas keep alpha 0 for trimTransparent.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Runs on the main thread through observeOn. Index 0 holds the pass with argument 5 and index
     * 1 the pass with 8, and BlurController takes them in that order.
     */
    private void setupBlur(Bitmap[] bitmaps) {
        blurController = new BlurController(this, bitmaps[0], bitmaps[1]);
        dismissProgress();
    }

    /**
     * Returns false while blurController is null, so the event is not consumed.
     */
    private boolean onPhotoTouch(View view, MotionEvent event) {
        return blurController != null && blurController.handleTouch(event);
    }

    /**
     * Runs on the io scheduler and only reads the source bitmap.
     */
    private Bitmap[] blurBitmaps(Bitmap bitmap) {
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = BlurHelper.blur(appContext, bitmap, 5);
        bitmaps[1] = BlurHelper.blur(appContext, bitmap, 8);
        return bitmaps;
    }

    private void runCrop() {
        new CropTask().execute();
    }

    private void initPhoto() {
        ButterKnife.bind(this);
        photo.setImageBitmap(EditVCPSActivity.composedBitmap);
        // Touches go to blurController, which is set only once setupBlur has run; until then
        // they are dropped.
        photo.setOnTouchListener((view, event) -> onPhotoTouch(view, event));
    }

    private void loadBlurEffects() {
        // subscribeOn puts the blur map on an io thread, and observeOn brings the result back to
        // the main thread for setupBlur. RxJava's just rejects null, so composedBitmap must be set
        // before this activity starts.
        Observable.just(EditVCPSActivity.composedBitmap).subscribeOn(Schedulers.io()).map(this::blurBitmaps).observeOn(AndroidSchedulers.mainThread()).subscribe(this::setupBlur);
    }

    private void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Finds the bounding box of pixels whose alpha byte (the top 8 bits of the ARGB int) is above
     * 0, and crops to it. For example, in a 4×3 bitmap where only (1,1) and (2,1) are visible, the
     * box is x 1–2, y 1, and the result is 2×1. Every pixel is read with getPixel, so the cost
     * grows with width times height.
     */
    Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = imgWidth;
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;
        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                int color = bmp.getPixel(j, i);
                if ((color >> 24 & 0xFF) > 0) {
                    if (j < smallX) {
                        smallX = j;
                    }
                    if (j > largeX) {
                        largeX = j;
                    }
                    if (i < smallY) {
                        smallY = i;
                    }
                    if (i > largeY) {
                        largeY = i;
                    }
                }
            }
        }
        // With no visible pixel, largeX stays at −1, below smallX, so a fully transparent bitmap
        // gives null.
        if (largeX < smallX || largeY < smallY) {
            return null;
        }
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    @OnClick(R.id.llSquare)
    public void changeToLinear(View view) {
        // Style 1 is square, 2 is round and 0 turns the effect off, going by the three click
        // handlers. Until setupBlur has run there is no controller, and the taps do nothing.
        if (blurController != null) blurController.setStyle(1);
    }

    @OnClick(R.id.llCircle)
    public void changeToRound(View view) {
        if (blurController != null) blurController.setStyle(2);
    }

    @OnClick(R.id.text_blur_close)
    public void closeBlur(View view) {
        if (blurController != null) blurController.setStyle(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_focus);
        hideStatusBar();
        // initPhoto binds the views with ButterKnife before loadBlurEffects starts, so photo is
        // set when the blur result arrives later.
        initPhoto();
        loadBlurEffects();

        doneView = findViewById(R.id.ivDone);
        closeView = findViewById(R.id.ivClose);
        photoLayout = findViewById(R.id.layout_photo);

        /*
          Action for Close button.
         */
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        /*
           Action for done Button.
         */
        doneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runCrop();

            }
        });
    }

    private class CropTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The live views are drawn here, on the UI thread, never on the worker.
            EditVCPSActivity.composedBitmap = captureView(photoLayout);
            dialog = new ProgressDialog(FocusActivity.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
        }

        /**
         * Runs on the worker through doInBackground and replaces composedBitmap with its trimmed
         * copy, which is null when the capture had no visible pixel.
         */
        protected String cropInBackground(String... params) {
            publishProgress("Sleeping...");
            EditVCPSActivity.composedBitmap = trimTransparent(EditVCPSActivity.composedBitmap);
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute; the caller reads composedBitmap after
         * RESULT_OK.
         */
        protected void finishCrop(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected String doInBackground(String... params) {
            return cropInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishCrop(result);
        }
    }
}
