/*
 * Lets the user erase parts of the bitmap held in the static BitmapHolder.image, and returns the
 * edited copy through the same field. onCreate wires the views and posts setupImages, which builds
 * two EraseImageView layers over the picture. mainView does the erasing, and maskView is a
 * green-tinted copy that is shown underneath only in restore mode. The toolbar buttons share
 * onClick, which first resets icon colors and hides both slider panels. It then highlights one
 * button, picks a mode number for mainView, and either enables erasing or hands the layout to a
 * drag listener for zooming. The offset, radius and threshold sliders write straight into
 * mainView.
 */
package evrarix.couplephotosuit.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import shared.BitmapHolder;
import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.view.EraseImageView;
import listener.DragTouchListener;

/**
 * <p/>
 * Activity to modify the output images.
 */

public class EraseVCPSActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    public LinearLayout autoButton;
    public LinearLayout manualButton;
    /**
     * Top layer the user erases on; every slider, undo, redo and the saved result go through it.
     */
    private EraseImageView mainView;
    private RelativeLayout mainLayout;
    private LinearLayout offsetLayout;
    private LinearLayout thresholdLayout;
    /**
     * Tinted copy drawn under mainView; only the restore button makes it visible, and every other
     * button hides it again.
     */
    private EraseImageView maskView;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView zoomIcon;
    private ImageView autoIcon;
    private ImageView manualIcon;
    private ImageView restoreIcon;
    private TextView zoomLabel;
    private TextView autoLabel;
    private TextView manualLabel;
    private TextView restoreLabel;
    private SeekBar radiusSeekBar;
    private ImageView undoButton;
    private ImageView redoButton;
    private SeekBar autoOffsetSeekBar;
    private SeekBar manualOffsetSeekBar;
    private SeekBar thresholdSeekBar;
    private FrameLayout bottomLayer;


    /**
     * Reads main_rel_parent's width and height, so it must run after layout has sized the views.
     * The slider resets below can fire the listeners set in initViews, and those listeners need
     * mainView, so both views are built first.
     */
    private void setupImages(Bitmap bitmap) {
        mainView = new EraseImageView(this);
        maskView = new EraseImageView(this);

        mainView.setImageBitmap(bitmap);
        maskView.setImageBitmap(makeOverlay(bitmap));
        mainView.setEraseEnabled(false);
        mainView.setMode(0);
        mainView.invalidate();
        // Image is set. Reset the Value on Seekbar
        manualOffsetSeekBar.setProgress(500);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        RelativeLayout subLayout = findViewById(R.id.main_rel_parent);
        // Pins main_rel_parent to the pixel size it has now, read before the child views are
        // replaced.
        FrameLayout.LayoutParams subViewParams = new FrameLayout.LayoutParams(subLayout.getWidth(), subLayout.getHeight());
        mainLayout.removeAllViews();
        // Clears any scale left on the layout, so a new image starts at normal size.
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);
        // Order matters: maskView is added first, so mainView, added second, draws on top of it.
        mainLayout.addView(maskView);
        mainLayout.addView(mainView);
        subLayout.setLayoutParams(subViewParams);

        // maskView gets mode 5 with erasing off and starts hidden until the restore button shows
        // it.
        maskView.setMode(5);
        maskView.setEraseEnabled(false);
        mainView.invalidate();
        maskView.setVisibility(View.GONE);
    }

    /*
    UI Initialization Function.
   */

    private void initViews() {
        // Must run before setupImages and before any click, because every listener and setupImages
        // read the fields filled here.
        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);

        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);

        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);

        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);

        autoButton = findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);


        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);

        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);

        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);

        offsetLayout = findViewById(R.id.lay_offset_seek);
        // Radius Seek Bar
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        // offset Seek Bar
        manualOffsetSeekBar = findViewById(R.id.offset_seekbar);
        // Threshold Seek Bar
        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        // Automatic Seeker
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);

        // One listener serves both the auto and manual offset sliders, so either slider sets the
        // same mainView offset: progress minus 300, e.g. 250 gives −50. The mode buttons write
        // getOffset() + 300 back, so the slider shows the current offset.
        SeekBar.OnSeekBarChangeListener offsetChange = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mainView.setOffset(progress - 300);
                mainView.invalidate();
            }
        };
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetChange);
        manualOffsetSeekBar.setOnSeekBarChangeListener(offsetChange);
        mainLayout = findViewById(R.id.main_rel);
        // Posted instead of called directly, so setupImages runs later on the UI thread. By then
        // initViews has set every slider listener and, in the usual case, layout has given the
        // views their sizes.
        mainLayout.post(new Runnable() {
            public void run() {
                setupImages(BitmapHolder.image);
            }
        });
        // Radius Seek Bar of manual.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius is progress plus 10, so the smallest brush is 10 even at progress 0.
                mainView.setRadius(progress + 10);
                mainView.invalidate();
            }
        });
        // Threshold Seek Bar
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the slider again instead of using progress; the value is the same, and the
                // threshold is progress plus 10.
                mainView.setThreshold(seekBar.getProgress() + 10);

            }
        });
        restoreIcon = findViewById(R.id.image_restore);
        restoreLabel = findViewById(R.id.ttrestore);
        zoomIcon = findViewById(R.id.image_zoom);
        zoomLabel = findViewById(R.id.ttzoom);
        autoIcon = findViewById(R.id.image_auto);
        autoLabel = findViewById(R.id.ttauto);
        manualIcon = findViewById(R.id.image_manual);
        manualLabel = findViewById(R.id.tt_manual);
        bottomLayer = findViewById(R.id.bootmlayer);

        // The icons and labels must be found above before this runs, or it dereferences null
        // fields.
        resetIconColors();
    }

    /**
     * Every mode button calls this first and then shows only the panel it needs; zoom shows none.
     */
    private void hideSeekLayouts() {
        offsetLayout.setVisibility(View.GONE);
        thresholdLayout.setVisibility(View.GONE);
    }

    /*
   Sets the Normal Colors of Icon and Its Label.
   */
    private void resetIconColors() {

        manualIcon.setColorFilter(getResources().getColor(R.color.white));
        manualLabel.setTextColor(getResources().getColor(R.color.white));
        autoIcon.setColorFilter(getResources().getColor(R.color.white));
        autoLabel.setTextColor(getResources().getColor(R.color.white));
        restoreIcon.setColorFilter(getResources().getColor(R.color.white));
        restoreLabel.setTextColor(getResources().getColor(R.color.white));
        zoomIcon.setColorFilter(getResources().getColor(R.color.white));
        zoomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Copies bmp onto a new bitmap of the same size and config, then fills the whole canvas with
     * green at alpha 90 of 255. This tints the copy without hiding it, and the input is only read.
     */
    public Bitmap makeOverlay(Bitmap bmp) {
        Bitmap overlay = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(90);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawPaint(paint);
        return overlay;
    }

    @Override
    public void onClick(View v) {

        // Built on every click but started only by the restore, auto and manual cases. The bottom
        // layer starts 200 px below its place and moves back over 500 ms, and setFillAfter keeps
        // it there.
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, 200, 0);

        switch (v.getId()) {
            case R.id.iv_Back:
                resetIconColors();
                hideSeekLayouts();
                maskView.setVisibility(View.GONE);
                // Finishes without setting a result, so BitmapHolder.image is left as it was.
                finish();
                break;

            case R.id.iv_save:
                resetIconColors();
                hideSeekLayouts();
                // The result is stored before setResult, so the caller finds the erased bitmap
                // when it handles RESULT_OK.
                BitmapHolder.image = mainView.getFinalBitmap();
                maskView.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.iv_Restore:
                resetIconColors();
                hideSeekLayouts();
                // Restore mode shows the tinted mask under mainView and the offset panel, and
                // enables erasing with mode 4.
                restoreIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                restoreLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.VISIBLE);
                manualOffsetSeekBar.setProgress(mainView.getOffset() + 300);
                offsetLayout.setVisibility(View.VISIBLE);
                slideDown.setDuration(500);
                slideDown.setFillAfter(true);
                bottomLayer.startAnimation(slideDown);
                mainView.setEraseEnabled(true);
                // Removes the drag listener that zoom mode installs, so the layout's touches are
                // no longer handled by it while erasing.
                mainLayout.setOnTouchListener(null);
                mainView.setMode(4);
                mainView.invalidate();

                break;
            case R.id.iv_Redo:
                // The dialog cannot be cancelled and stays up for at least about 500 ms. The
                // worker posts redo to the UI thread, sleeps, then dismisses the dialog, so the
                // redo itself runs on the UI thread, not the worker.
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                redoDialog.setCancelable(false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                break;
            case R.id.iv_Undo:
                // Same pattern as redo, with undo posted to the UI thread.
                final ProgressDialog undoDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                }).start();
                break;
            // Auto mode, mode 2, shows the threshold panel instead of the offset panel and keeps
            // the mask hidden.
            case R.id.iv_Auto:
                resetIconColors();
                hideSeekLayouts();
                autoIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                autoLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                autoOffsetSeekBar.setProgress(mainView.getOffset() + 300);
                thresholdLayout.setVisibility(View.VISIBLE);
                slideDown.setDuration(500);
                slideDown.setFillAfter(true);
                bottomLayer.startAnimation(slideDown);
                mainView.setEraseEnabled(true);
                mainLayout.setOnTouchListener(null);
                mainView.setMode(2);
                mainView.invalidate();

                break;
            case R.id.iv_Manual:
                resetIconColors();
                hideSeekLayouts();
                manualIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                manualLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                manualOffsetSeekBar.setProgress(mainView.getOffset() + 300);
                mainView.setEraseEnabled(true);
                mainLayout.setOnTouchListener(null);
                // Manual mode is mode 1 with the offset panel; the mask stays hidden.
                mainView.setMode(1);
                mainView.invalidate();
                offsetLayout.setVisibility(View.VISIBLE);
                slideDown.setDuration(500);
                slideDown.setFillAfter(true);
                bottomLayer.startAnimation(slideDown);
                break;

            // Zoom mode turns erasing off and uses mode 0, and it gives the layout's touches to a
            // new DragTouchListener. It shows no slider panel and no animation.
            case R.id.iv_Zoom:
                resetIconColors();
                hideSeekLayouts();
                zoomIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                zoomLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                mainView.setEraseEnabled(false);
                mainLayout.setOnTouchListener(new DragTouchListener());
                mainView.setMode(0);
                mainView.invalidate();
                break;
        }

    }

    /**
     * initViews must come before hideSeekLayouts, because the panels it hides are found in
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erase_vcps);
        initViews();
        hideSeekLayouts();
    }


}
