/*
 * Runs a photo editor screen that starts from the bitmap held in MainActivity.capturedBitmap and
 * lets the user tint it with effects, lay a stretched texture over it with adjustable opacity, and
 * add image stickers and text stickers rendered from a dialog preview. The save, magic brush and
 * focus buttons all go through SaveImageTask. That task draws mainFrame to a bitmap on the UI
 * thread, trims its transparent border on a worker thread into the static composedBitmap, and then
 * acts on two static flags. It either writes a JPEG and opens the share screen, or starts the
 * magic brush or focus screen. When that screen returns OK, composedBitmap replaces the base
 * photo. The flags must be set before each save call, since both the worker step and the
 * completion step read them.
 */
package evrarix.couplephotosuit.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ColorAdapter;
import adapter.EffectAdapter;
import adapter.FontAdapter;
import adapter.OverlayAdapter;
import adapter.StickerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import listener.EditStateListener;
import me.grantland.widget.AutofitTextView;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.splashexit.activity.ShareActivity;
import evrarix.couplephotosuit.view.HorizontalListView;
import evrarix.couplephotosuit.view.ImageEffects;
import evrarix.couplephotosuit.view.StickerView;
import model.OverlayItem;

public class EditVCPSActivity extends BaseActivity {

    /**
     * Its progress goes straight into overlayView.setAlpha(int), the 0 to 255 image alpha.
     * onCreate sets the starting alpha of 150 on the view separately from the bar's own starting
     * position.
     */
    SeekBar opacitySeekBar;
    /**
     * The ll* toolbar layouts act as buttons. effectPanel, stickerPanel and overlayPanel are the
     * collapsible tool panels, and each click that opens one of them hides the other two.
     */
    LinearLayout focusLayout, magicBrushLayout, effectLayout, stickerLayout
            , saveLayout, overlayLayout, textLayout, effectPanel, stickerPanel, overlayPanel;
    /**
     * photoView shows the base image the effects work on. overlayView shows the chosen texture
     * over it, stretched with FIT_XY.
     */
    ImageView photoView, overlayView;
    /**
     * Holds the absolute path of the last JPEG that saveBitmap attempted. It is assigned before
     * the write and is not cleared when the write fails.
     */
    public static String savedImagePath;
    /**
     * Holds 13 copies of one thumbnail. Only the position a user taps decides which effect runs.
     */
    private ArrayList<Integer> effectThumbs;
    /**
     * Holds drawable ids in the same order the sticker adapter shows them, so a tapped position
     * maps straight to its resource.
     */
    private ArrayList<Integer> stickerIds;
    /**
     * Position 0 is the "no overlay" entry, and tapping it hides overlayView instead of showing a
     * texture.
     */
    private ArrayList<OverlayItem> overlayItems;
    /**
     * Holds the result of the most recent captureView call. Each call overwrites it.
     */
    public static Bitmap captureBitmap;
    /**
     * These dialog fields are rebound on every showTextDialog call, so they always refer to the
     * most recently built dialog.
     */
    private Dialog textDialog;
    private RecyclerView optionsList;
    private ImageView changeTextButton, changeFontButton, changeColorButton, circleButton, alignButton, closeButton, doneButton;
    private AutofitTextView textPreview;
    private EditText textInput;
    private HorizontalListView effectList, overlayList;
    private EffectAdapter effectAdapter;
    private OverlayAdapter overlayAdapter;
    StickerAdapter stickerAdapter;

    private HorizontalListView stickerList;
    private FrameLayout stickerContainer;
    /**
     * Holds the single sticker that is in edit mode. setActiveSticker and the onEdit callbacks
     * switch the old one off before switching the new one on.
     */
    private StickerView selectedSticker;
    /**
     * Holds both the image stickers in stickerContainer and the text stickers in mainFrame, in the
     * order they were added. onTop moves an entry to the end of this list.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * fontAsset, text and textColorHex record the last values that applyTextStyle accepted. Each
     * is set only when its argument is non-empty.
     */
    private String fontAsset;
    private String text;
    private String textColorHex;
    /**
     * These 20 #RRGGBB strings go to ColorAdapter and are parsed with Color.parseColor when
     * picked, so any new entry must be in a form that parseColor accepts.
     */
    private String[] textColors = {"#ffffff", "#000000",
            "#e60012", "#499157", "#f44444",
            "#d38f23", "#0099cc", "#f9d1fa",
            "#c3e2cc", "#50e3c2", "#f24c4c",
            "#ffa0f5", "#3ebde0", "#f8d9f7",
            "#e3ac55", "#00cc9e", "#cc5200",
            "#8b00cc", "#cc008b", "#a3cc00"};
    /**
     * Holds asset paths that loadFonts has already prefixed with "fonts/". It stays null if the
     * very first listing fails.
     */
    private String[] fontFiles;
    private Bitmap textBitmap;

    /**
     * This is the layout that SaveImageTask flattens into composedBitmap. Text stickers are added
     * to it directly.
     */
    RelativeLayout mainFrame;

    /**
     * Holds the file that saveBitmap is writing. It is reset to null on a failed write, and
     * openNextScreen checks it before opening the share screen.
     */
    public static File savedFile;

    /**
     * Renders a view into a new ARGB_8888 bitmap, which is returned and also kept in the static
     * captureBitmap, with its canvas kept in captureCanvas. The view must end up with a positive
     * width and height, because Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap captureView(View view) {
        // A view that has never been measured, such as the fresh ImageView built by the text
        // dialog's done button, is measured and laid out at the origin here so that it gets a size
        // to draw at.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            // An already laid-out view keeps its current bounds, and only its current width and
            // height size the bitmap.
            captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(captureCanvas);
        return captureBitmap;
    }

    /**
     * An empty string means "leave this attribute unchanged", so callers pass only the value they
     * are changing. For example, a colour pick calls applyTextStyle(color, "", ""). The arguments
     * must not be null, because equals is called on each of them.
     */
    private void applyTextStyle(String textColor, String font, String text) {
        if (!text.equals("")) {
            textPreview.setText(text);
            textInput.setText(text);
            this.text = text;
        }
        if (!textColor.equals("")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            textPreview.setTextColor(Color.parseColor(textColor));
            this.textColorHex = textColor;
        }
        if (!font.equals("")) {
            // The font is loaded from an asset path relative to the assets root, such as the
            // "fonts/..." paths that loadFonts builds.
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), font));
            this.fontAsset = font;
        }
    }

    /**
     * Takes the previous sticker out of edit mode first, so only one sticker shows its edit frame
     * at a time. The view passed in must not be null.
     */
    private void setActiveSticker(StickerView view) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = view;
        selectedSticker.setInEdit(true);
    }

    /**
     * Uses the view's current laid-out width and height, so it must be called on the UI thread
     * after layout. An unlaid view with a size of 0 would make createBitmap throw.
     */
    private Bitmap drawViewToBitmap(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * Writes a JPEG at quality 100 into the "Couple Photo Suit" folder on external storage. The
     * name has one-second resolution, so two saves within the same second share a name and the
     * second overwrites the first. savedFile and savedImagePath are set before writing; a failed
     * write prints the exception and clears savedFile, so the caller does not open the share screen.
     */
    private void saveBitmap(Bitmap image) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/Couple Photo Suit");
        dir.mkdirs();

        // The pattern yields a 15-character stamp of the date and the time down to the second,
        // which becomes the file name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        savedFile = new File(dir, fileName + ".jpeg");

        // This URI string is used only in the debug log line below.
        String cacheUri = "file://" + sdCard.getAbsolutePath() + "/Couple Photo Suit/" + fileName + ".jpeg";

        savedImagePath = sdCard.getAbsolutePath() + "/Couple Photo Suit/" + fileName + ".jpeg";
        Log.d("cache uri=", cacheUri);

        try {
            // The try-with-resources block closes the stream even when compress throws. The outer
            // catch then handles the failure.
            try (OutputStream fos = new FileOutputStream(savedFile)) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // The media scanner broadcast is sent only after a successful write and close, so that
            // the new file appears in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
        } catch (Exception e) {
            e.printStackTrace();
            savedFile = null;
        }
    }

    /**
     * Only the edit mode of the selected sticker is switched off, and the reference is kept. Every
     * toolbar handler and a tap on mainFrame call this first, so the edit frame is hidden before
     * the frame is flattened for saving.
     */
    EditStateListener editStateListener = new EditStateListener() {
        @Override
        public void finishEditing() {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    };

    /**
     * Builds a StickerView from a drawable, wires its delete, edit and bring-to-top callbacks,
     * adds it to stickerContainer and makes it the active sticker.
     */
    private void addSticker(int resourceId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resourceId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // The sticker is removed from both the tracking list and its container, so later
                // onTop lookups no longer find it.
                stickerViews.remove(stickerView);
                stickerContainer.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView view) {
                int position = stickerViews.indexOf(view);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView stickerView = (StickerView) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), stickerView);
            }
        });

        // stickerContainer is resized to the photo's current laid-out size and centred on each
        // add, so that image stickers sit over the photo area.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(photoView.getWidth(), photoView.getHeight());
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerContainer.setLayoutParams(rp);
        stickerContainer.addView(stickerView);
        stickerViews.add(stickerView);

        setActiveSticker(stickerView);
    }


    /**
     * A raw-typed AsyncTask. onPreExecute flattens mainFrame on the UI thread, doInBackground
     * trims the result on a worker, and onPostExecute picks the next screen. It passes data only
     * through the static composedBitmap, the savedFile and savedImagePath fields, and the two
     * request flags.
     */
    private class SaveImageTask extends AsyncTask {

        ProgressDialog progressDialog;

        /**
         * Runs on the worker thread. The main frame, flattened on the UI thread in onPreExecute, is
         * trimmed into the static composedBitmap. The file is written only for a plain save; the
         * magic brush and focus paths hand the image on through composedBitmap instead. Always
         * returns null.
         */
        protected String composeInBackground(String... urls) {
            publishProgress("Sleeping..."); // Calls onProgressUpdate()
            // The per-pixel scan in trimTransparent runs here, off the UI thread.
            composedBitmap = trimTransparent(composedBitmap);
            if (!magicBrushRequested && !focusRequested)
                saveBitmap(composedBitmap);
            return null;
        }

        protected void openNextScreen(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any next screen starts or the failure toast
            // is shown.
            progressDialog.dismiss();

            // The request codes 7070, 8080 and 300 must match the branches in onActivityResult.
            // The click handlers in onCreate set at most one flag, so the last two branches cover
            // the plain save, which opens the share screen only when the file was written.
            if (magicBrushRequested && !focusRequested)
                startActivityForResult(new Intent(EditVCPSActivity.this, MagicBrushActivity.class), 7070);
            else if (!magicBrushRequested && focusRequested)
                startActivityForResult(new Intent(EditVCPSActivity.this, FocusActivity.class), 8080);
            else if (savedFile == null)
                Toast.makeText(EditVCPSActivity.this, "Image not saved.", Toast.LENGTH_SHORT).show();
            else {
                startActivityForResult(new Intent(EditVCPSActivity.this, ShareActivity.class), 300);
                afterShareStarted();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return composeInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            openNextScreen((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The live views are drawn here, on the UI thread, never on the worker.
            composedBitmap = drawViewToBitmap(mainFrame);
            // A new progress dialog is made for each task and is dismissed in openNextScreen.
            progressDialog = new ProgressDialog(EditVCPSActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }


    /**
     * Callers must set magicBrushRequested and focusRequested before calling this method. A new
     * task is made each time, because an AsyncTask instance can be executed only once.
     */
    private void saveAndNavigate() {
        new SaveImageTask().execute(new String[0]);
    }

    /**
     * Appends 21 items, where item 0 is the "none" entry whose texture is never shown. Unlike
     * loadStickers, this method does not clear the list first, so it must run only once.
     */
    private void loadOverlays() {
        overlayItems.add(new OverlayItem(R.drawable.no_overlay, R.drawable.texture_1));
        overlayItems.add(new OverlayItem(R.drawable.texture_1, R.drawable.texture_1));
        overlayItems.add(new OverlayItem(R.drawable.texture_2, R.drawable.texture_2));
        overlayItems.add(new OverlayItem(R.drawable.texture_3, R.drawable.texture_3));
        overlayItems.add(new OverlayItem(R.drawable.texture_4, R.drawable.texture_4));
        overlayItems.add(new OverlayItem(R.drawable.texture_5, R.drawable.texture_5));
        overlayItems.add(new OverlayItem(R.drawable.texture_6, R.drawable.texture_6));
        overlayItems.add(new OverlayItem(R.drawable.texture_7, R.drawable.texture_7));
        overlayItems.add(new OverlayItem(R.drawable.texture_8, R.drawable.texture_8));
        overlayItems.add(new OverlayItem(R.drawable.texture_9, R.drawable.texture_9));
        overlayItems.add(new OverlayItem(R.drawable.texture_10, R.drawable.texture_10));
        overlayItems.add(new OverlayItem(R.drawable.texture_11, R.drawable.texture_11));
        overlayItems.add(new OverlayItem(R.drawable.texture_12, R.drawable.texture_12));
        overlayItems.add(new OverlayItem(R.drawable.texture_13, R.drawable.texture_13));
        overlayItems.add(new OverlayItem(R.drawable.texture_14, R.drawable.texture_14));
        overlayItems.add(new OverlayItem(R.drawable.texture_15, R.drawable.texture_15));
        overlayItems.add(new OverlayItem(R.drawable.texture_16, R.drawable.texture_16));
        overlayItems.add(new OverlayItem(R.drawable.texture_17, R.drawable.texture_17));
        overlayItems.add(new OverlayItem(R.drawable.texture_18, R.drawable.texture_18));
        overlayItems.add(new OverlayItem(R.drawable.texture_19, R.drawable.texture_19));
        overlayItems.add(new OverlayItem(R.drawable.texture_20, R.drawable.texture_20));
    }


    /**
     * Clears the list and then adds 33 sticker ids, so calling it again does not duplicate
     * entries.
     */
    private void loadStickers() {
        stickerIds.clear();
        stickerIds.add(R.drawable.sticker1);
        stickerIds.add(R.drawable.sticker2);
        stickerIds.add(R.drawable.sticker3);
        stickerIds.add(R.drawable.sticker4);
        stickerIds.add(R.drawable.sticker5);
        stickerIds.add(R.drawable.sticker6);
        stickerIds.add(R.drawable.sticker7);
        stickerIds.add(R.drawable.sticker8);
        stickerIds.add(R.drawable.sticker9);
        stickerIds.add(R.drawable.sticker10);
        stickerIds.add(R.drawable.sticker11);
        stickerIds.add(R.drawable.sticker12);
        stickerIds.add(R.drawable.sticker13);
        stickerIds.add(R.drawable.sticker14);
        stickerIds.add(R.drawable.sticker15);
        stickerIds.add(R.drawable.sticker16);
        stickerIds.add(R.drawable.sticker17);
        stickerIds.add(R.drawable.sticker18);
        stickerIds.add(R.drawable.sticker19);
        stickerIds.add(R.drawable.sticker20);
        stickerIds.add(R.drawable.sticker21);
        stickerIds.add(R.drawable.sticker22);
        stickerIds.add(R.drawable.sticker23);
        stickerIds.add(R.drawable.sticker24);
        stickerIds.add(R.drawable.sticker25);
        stickerIds.add(R.drawable.sticker26);
        stickerIds.add(R.drawable.sticker27);
        stickerIds.add(R.drawable.sticker28);
        stickerIds.add(R.drawable.sticker29);
        stickerIds.add(R.drawable.sticker30);
        stickerIds.add(R.drawable.sticker31);
        stickerIds.add(R.drawable.sticker32);
        stickerIds.add(R.drawable.sticker33);
    }

    /**
     * Fills 13 thumbnails, so the tapped positions run from 0 to 12. Each tap picks the effect
     * with the matching index; for example, tapping the third thumbnail gives i = 2 and runs
     * applyThirdEffect on photoView. effectList and effectThumbs must already be set, which
     * onCreate does before calling this method.
     */
    private void setupEffects() {
        for (int i = 0; i < 13; i++)
            effectThumbs.add(R.drawable.effect_thumb);

        effectAdapter = new EffectAdapter(this, effectThumbs);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection highlight is updated before the effect runs.
                effectAdapter.setSelectedPosition(i);
                effectAdapter.notifyDataSetChanged();

                if (i == 0) ImageEffects.applyFirstEffect(photoView);
                else if (i == 1) ImageEffects.applySecondEffect(photoView);
                else if (i == 2) ImageEffects.applyThirdEffect(photoView);
                else if (i == 3) ImageEffects.applyFourthEffect(photoView);
                else if (i == 4) ImageEffects.applyFifthEffect(photoView);
                else if (i == 5) ImageEffects.applySixthEffect(photoView);
                else if (i == 6) ImageEffects.applySeventhEffect(photoView);
                else if (i == 7) ImageEffects.applyEighthEffect(photoView);
                else if (i == 8) ImageEffects.applyNinthEffect(photoView);
                else if (i == 9) ImageEffects.applyTenthEffect(photoView);
                else if (i == 10) ImageEffects.applyEleventhEffect(photoView);
                else if (i == 11) ImageEffects.applyTwelfthEffect(photoView);
                else if (i == 12) ImageEffects.applyThirteenthEffect(photoView);
                else if (i == 13) ImageEffects.applyFourteenthEffect(photoView);
            }
        });
    }

    /**
     * Builds a new full-screen dialog on each call and rebinds all the text-tool fields to it. The
     * preview mirrors the input as the user types. The font and colour buttons share one
     * RecyclerView for their choices. The done button turns the preview into a bitmap and adds it
     * to mainFrame as a text sticker.
     */
    private void showTextDialog() {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.text_dialog);

        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textInput = textDialog.findViewById(R.id.edtext);
        textPreview = textDialog.findViewById(R.id.afltext);
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The preview is updated on every keystroke, but the text field is not updated
                // here.
                textPreview.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        optionsList = textDialog.findViewById(R.id.rvtext);

        changeTextButton = textDialog.findViewById(R.id.ivchangetext);
        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested for the input field, and SHOW_IMPLICIT leaves the
                // system free to decline.
                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        changeFontButton = textDialog.findViewById(R.id.ivchangefont);
        changeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The shared options list is made visible and gets a new horizontal layout manager
                // on each tap, before loadFonts swaps in the font adapter.
                optionsList.setVisibility(View.VISIBLE);
                optionsList.setLayoutManager(new LinearLayoutManager(EditVCPSActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });

        changeColorButton = textDialog.findViewById(R.id.ivchangecolor);
        changeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                optionsList.setLayoutManager(new LinearLayoutManager(EditVCPSActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // A new ColorAdapter replaces whatever adapter the shared list held before, and a
                // picked colour goes through applyTextStyle with only the colour argument set.
                ColorAdapter colorsAdapter = new ColorAdapter(textColors, EditVCPSActivity.this);
                optionsList.setAdapter(colorsAdapter);
                colorsAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
                    @Override
                    public void onColorClick(View view, String color) {
                        applyTextStyle(color, "", "");
                    }
                });
            }
        });

        circleButton = textDialog.findViewById(R.id.ivcircle);
        // Tag 0 means the shadow is off and tag 1 means it is on. The equals check works because
        // the int tag is autoboxed to an Integer. The shadow is white with radius 1.6 and offset
        // (4, 4), and radius 0 removes it again.
        circleButton.setTag(0);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (circleButton.getTag().equals(0)) {
                    circleButton.setImageResource(R.drawable.iccirclepressed);
                    circleButton.setTag(1);
                    textPreview.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                } else if (circleButton.getTag().equals(1)) {
                    circleButton.setTag(0);
                    circleButton.setImageResource(R.drawable.iccircle);
                    textPreview.setShadowLayer(0f, 0, 0, Color.WHITE);
                }
            }
        });

        alignButton = textDialog.findViewById(R.id.ivalign);
        // Tag 1 means the text is centred. Each tap advances the tag 1 to 2 to 3 and back to 1,
        // which sets left, then right, then centre alignment.
        alignButton.setTag(1);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alignButton.getTag().equals(1)) {
                    textPreview.setGravity(Gravity.LEFT);
                    alignButton.setImageResource(R.drawable.icalignleft);
                    alignButton.setTag(2);
                } else if (alignButton.getTag().equals(2)) {
                    textPreview.setGravity(Gravity.RIGHT);
                    alignButton.setImageResource(R.drawable.icalignright);
                    alignButton.setTag(3);
                } else if (alignButton.getTag().equals(3)) {
                    textPreview.setGravity(Gravity.CENTER);
                    alignButton.setImageResource(R.drawable.iccentertextalignment);
                    alignButton.setTag(1);
                }
            }
        });

        closeButton = textDialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });

        doneButton = textDialog.findViewById(R.id.done);
        // The drawing cache must be on before the done button calls buildDrawingCache, or there is
        // no cached bitmap to capture.
        textPreview.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty preview text only shows a toast and adds nothing.
                if (!textPreview.getText().toString().isEmpty()) {
                    // The cached preview is placed in a new ImageView that has not been laid out,
                    // so captureView takes its measuring branch. trimTransparent then crops away
                    // the transparent margin around the glyphs.
                    ImageView viewToCapture = new ImageView(EditVCPSActivity.this);
                    textPreview.buildDrawingCache();
                    viewToCapture.setImageBitmap(textPreview.getDrawingCache());
                    textBitmap = captureView(viewToCapture);
                    textBitmap = trimTransparent(textBitmap);
                    textPreview.setDrawingCacheEnabled(false);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    // This sets the result of the activity itself, not of the dialog, and the
                    // activity's caller receives it when the activity finishes.
                    setResult(RESULT_OK);
                    textDialog.dismiss();
                    final StickerView stickerView = new StickerView(EditVCPSActivity.this);
                    stickerView.setBitmap(textBitmap);
                    // Text stickers go straight onto mainFrame and fill it, unlike image stickers,
                    // which go into stickerContainer.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    mainFrame.addView(stickerView, lp);
                    stickerViews.add(stickerView);
                    stickerView.setInEdit(true);
                    setActiveSticker(stickerView);
                    stickerView.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDelete() {
                            // The sticker is removed from mainFrame, which is where text stickers
                            // live, rather than from stickerContainer.
                            stickerViews.remove(stickerView);
                            mainFrame.removeView(stickerView);
                        }

                        @Override
                        public void onEdit(StickerView view) {
                            selectedSticker.setInEdit(false);
                            selectedSticker = view;
                            selectedSticker.setInEdit(true);
                        }

                        @Override
                        public void onTop(StickerView view) {
                            // Only the list order changes here, with the same early return for a
                            // sticker that is already last as in addSticker.
                            int position = stickerViews.indexOf(view);
                            if (position == stickerViews.size() - 1) {
                                return;
                            }
                            StickerView stickerView = (StickerView) stickerViews.remove(position);
                            stickerViews.add(stickerViews.size(), stickerView);
                        }
                    });
                } else {
                    Toast.makeText(EditVCPSActivity.this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The window attributes are copied from the shown dialog, so that only the width and
        // height are changed to fill the screen.
        textDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Does nothing when the activity has no focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lists the fonts asset folder again on each call and prefixes each name, so that "a.ttf"
     * becomes "fonts/a.ttf" for createFromAsset. The list is fresh each time, so the prefix is
     * never doubled. If the listing fails, fontFiles keeps its previous value.
     */
    private void loadFonts() {

        try {
            fontFiles = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fontFiles != null) {
            for (int i = 0; i < fontFiles.length; i++)
                fontFiles[i] = "fonts/" + fontFiles[i];
            FontAdapter fontAdapter = new FontAdapter(fontFiles, EditVCPSActivity.this);
            optionsList.setAdapter(fontAdapter);
            fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onFontClick(View view, String font) {
                    applyTextStyle("", font, "");
                }
            });
        }
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; returns null if none exist.
    Bitmap trimTransparent(Bitmap bmp) {
        // The minimums start at the full size and the maximums at -1, so the first pixel that is
        // not fully transparent replaces all four. If no such pixel exists, largeX stays at -1,
        // which is below smallX, and the method returns null.
        int smallX = bmp.getWidth();
        int smallY = bmp.getHeight();
        int largeX = -1;
        int largeY = -1;

        for (int i = 0; i < bmp.getHeight(); i++) {
            for (int j = 0; j < bmp.getWidth(); j++) {
                // The shift is applied before the mask, which yields the alpha byte from 0 to 255.
                // Any non-zero alpha, however faint, widens the bounds.
                if ((bmp.getPixel(j, i) >> 24 & 0xff) > 0) {
                    if (j < smallX) smallX = j;
                    if (j > largeX) largeX = j;
                    if (i < smallY) smallY = i;
                    if (i > largeY) largeY = i;
                }
            }
        }
        if (largeX >= smallX && largeY >= smallY) {
            // The bounds are inclusive, hence the +1. For example, if only pixels (1,1) and (2,1)
            // are opaque, the crop starts at x=1, y=1 with width 2 and height 1.
            return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        }
        return null;
    }

    /**
     * Holds the canvas from the most recent captureView call.
     */
    public static Canvas captureCanvas;
    /**
     * Set on the UI thread to the flattened mainFrame, replaced on the worker by its trimmed
     * version, and read by onActivityResult as the new base photo.
     */
    public static Bitmap composedBitmap;

    /**
     * The save, magic brush and focus handlers set these flags just before saveAndNavigate, and
     * they never set both to true. The worker step and openNextScreen both read them.
     */
    public static Boolean magicBrushRequested = false;
    public static Boolean focusRequested = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                // A confirmed share passes OK on to this screen's caller and closes the editor.
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 7070) {
            // After the magic brush screen returns OK, the flattened composedBitmap becomes the
            // new base photo, the overlay view, the colour filter and tool panels are cleared.
            if (resultCode == RESULT_OK) {
                overlayView.setVisibility(View.GONE);
                photoView.clearColorFilter();
                overlayPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                photoView.setImageBitmap(composedBitmap);
            }
        } else if (requestCode == 8080) {
            // The focus screen's OK result resets the editor in the same way as the magic brush
            // branch.
            if (resultCode == RESULT_OK) {
                overlayView.setVisibility(View.GONE);
                photoView.clearColorFilter();
                overlayPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                photoView.setImageBitmap(composedBitmap);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_vcps);
        prepareLayout();
        prepareExtras();

        // The three lists are created before the loaders and adapters below use them.
        effectThumbs = new ArrayList<>();
        stickerIds = new ArrayList<>();
        overlayItems = new ArrayList<>();

        photoView = findViewById(R.id.iv_img);
        overlayView = findViewById(R.id.iv_Overlay);

        // The editor starts from the static bitmap that MainActivity left behind.
        photoView.setImageBitmap(MainActivity.capturedBitmap);

        effectLayout = findViewById(R.id.llEffect);
        stickerLayout = findViewById(R.id.llSticker);
        overlayPanel = findViewById(R.id.ll_overlay);
        overlayLayout = findViewById(R.id.llOverlay);
        effectPanel = findViewById(R.id.ll_effect);


        opacitySeekBar = findViewById(R.id.sbOpacity);


        magicBrushLayout = findViewById(R.id.llMagicB);
        focusLayout = findViewById(R.id.llFocus);

        // The overlay starts at an alpha of 150 out of 255.
        overlayView.setAlpha(150);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                overlayView.setAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        stickerPanel = findViewById(R.id.ll_sticker);

        textLayout = findViewById(R.id.llText);

        effectList = findViewById(R.id.hlv_effect);
        overlayList = findViewById(R.id.hlv_overlay);

        loadOverlays();
        overlayAdapter = new OverlayAdapter(this, overlayItems);
        overlayList.setAdapter(overlayAdapter);
        overlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 hides the overlay. Any other position shows that item's texture,
                // stretched to fill the view.
                if (i == 0)
                    overlayView.setVisibility(View.GONE);
                else {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.setImageResource(overlayItems.get(i).getOverlayResId());
                    overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });


        // setupEffects runs only after effectList has been found, because it sets that list's
        // adapter.
        setupEffects();

        stickerContainer = findViewById(R.id.fl_sticker);
        stickerList = findViewById(R.id.hlv_sticker);
        loadStickers();
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes the same list that the adapter was built from.
                addSticker(stickerIds.get(i));
            }
        });

        mainFrame = findViewById(R.id.main_frm);
        // A tap on an empty part of the frame ends sticker editing.
        mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStateListener.finishEditing();
            }
        });


        saveLayout = findViewById(R.id.llSave);


        // A second tap closes the effect panel, while a tap that opens it hides the sticker and
        // overlay panels.
        effectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editStateListener.finishEditing();

                if (effectPanel.getVisibility() == View.VISIBLE) {
                    effectPanel.setVisibility(View.GONE);
                } else {
                    effectPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    overlayPanel.setVisibility(View.GONE);
                }

            }
        });

        // Asks for confirmation first. OK marks a magic-brush request, ends sticker editing and
        // hides two panels before the task flattens the frame.
        magicBrushLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(EditVCPSActivity.this);
                dialog.setContentView(R.layout.save_changes);

                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvOk = dialog.findViewById(R.id.tvOk);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        magicBrushRequested = true;
                        focusRequested = false;
                        editStateListener.finishEditing();
                        stickerPanel.setVisibility(View.GONE);
                        effectPanel.setVisibility(View.GONE);
                        saveAndNavigate();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Works like the magic brush button, but with the flags reversed so that openNextScreen
        // starts the focus screen.
        focusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(EditVCPSActivity.this);

                dialog.setContentView(R.layout.save_changes);
                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvOk = dialog.findViewById(R.id.tvOk);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        magicBrushRequested = false;
                        focusRequested = true;
                        editStateListener.finishEditing();
                        stickerPanel.setVisibility(View.GONE);
                        effectPanel.setVisibility(View.GONE);
                        saveAndNavigate();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


        overlayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editStateListener.finishEditing();

                // The overlay view is made visible on every tap, including the tap that closes the
                // panel.
                overlayView.setVisibility(View.VISIBLE);

                if (overlayPanel.getVisibility() == View.VISIBLE) {
                    overlayPanel.setVisibility(View.GONE);
                } else {
                    overlayPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    effectPanel.setVisibility(View.GONE);
                }
            }
        });

        stickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editStateListener.finishEditing();

                if (stickerPanel.getVisibility() == View.VISIBLE) {
                    stickerPanel.setVisibility(View.GONE);
                } else {
                    stickerPanel.setVisibility(View.VISIBLE);
                    effectPanel.setVisibility(View.GONE);
                    overlayPanel.setVisibility(View.GONE);
                }
            }
        });

        // Closes all three panels before opening a new text dialog.
        textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editStateListener.finishEditing();

                effectPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                showTextDialog();
            }
        });

        // Clearing both flags makes the task write the JPEG and, if the write succeeds, open the
        // share screen.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editStateListener.finishEditing();

                stickerPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);

                focusRequested = false;
                magicBrushRequested = false;
                saveAndNavigate();
            }
        });
    }
}
