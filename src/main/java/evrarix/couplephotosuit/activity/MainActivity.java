package evrarix.couplephotosuit.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import listener.DragTouchListener;
import adapter.BackgroundAdapter;
import adapter.FrameAdapter;
import model.FrameItem;
import shared.BitmapHolder;

import java.util.ArrayList;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.splashexit.activity.SplashExitBaseActivity;
import evrarix.couplephotosuit.view.HorizontalListView;

// Takes a picture from the camera or the gallery for each slot, one at a time.

public class MainActivity extends SplashExitBaseActivity {

    ImageView leftImage, rightImage, frameImage, addLeftButton, addRightButton, doneButton, backButton, backgroundImage;
    /**
     * This field is static, so it outlives this activity instance, and each Done tap replaces it.
     */
    public static Bitmap capturedBitmap; // Stores the combined layout as a bitmap for later use

    private ArrayList<FrameItem> frameItems, backgroundItems;
    HorizontalListView frameList, backgroundList;
    private FrameAdapter frameAdapter;
    BackgroundAdapter backgroundAdapter;
    LinearLayout frameContainer, flipButton, backgroundContainer;
    FrameLayout mainLayout;
    private Uri pendingUri; // Used to temporarily store URI while permission is requested



    // Resize bitmap to fit the current screen size while maintaining aspect ratio
    private Bitmap scaleToScreen(Bitmap source) {
        Display display = getWindowManager().getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        int scaledWidth, scaledHeight;

        // Scale based on whether the image is portrait or landscape
        if (source.getHeight() > source.getWidth()) {
            // Multiply before dividing so integer division truncates only once; e.g. a 1000x2000
            // image on a 1080x1920 screen becomes 960x1920. Only the height is matched here, so a
            // near-square portrait image can come out wider than the screen (900x1000 gives
            // 1728x1920).
            scaledWidth = (source.getWidth() * deviceHeight) / source.getHeight();
            scaledHeight = deviceHeight;
        } else {
            // Square images also take this branch and are matched to the screen width; e.g.
            // 2000x1000 on a 1080-wide screen becomes 1080x540.
            scaledHeight = (source.getHeight() * deviceWidth) / source.getWidth();
            scaledWidth = deviceWidth;
        }

        // Return the resized image
        return Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
    }

    // Convert a view (like a layout) to a bitmap
    private Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. Drawing the layout also picks up each image's current drag position and flip.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas); // Draw view content to the canvas
        return screenshot;
    }

    // This function handles the image crop part when the user picks or captures an image
    private void startCrop(Uri source) {
        CropImage.activity(source).start(MainActivity.this);
    }

    // Load static frame data and add it to a list for the frame selector UI. Each frame has a thumbnail and full-size image.
    private void loadFrames() {

        frameItems = new ArrayList<>();
        // List order, not the number in the resource name, sets the order shown in the selector
        // and the index used on click, so frame 15 comes first.
        frameItems.add(new FrameItem(R.drawable.th_f15, R.drawable.fr15));
        frameItems.add(new FrameItem(R.drawable.th_f1, R.drawable.fr1));
        frameItems.add(new FrameItem(R.drawable.th_f2, R.drawable.fr2));
        frameItems.add(new FrameItem(R.drawable.th_f3, R.drawable.fr3));
        frameItems.add(new FrameItem(R.drawable.th_f4, R.drawable.fr4));
        frameItems.add(new FrameItem(R.drawable.th_f5, R.drawable.fr5));
        frameItems.add(new FrameItem(R.drawable.th_f6, R.drawable.fr6));
        frameItems.add(new FrameItem(R.drawable.th_f7, R.drawable.fr7));
        frameItems.add(new FrameItem(R.drawable.th_f8, R.drawable.fr8));
        frameItems.add(new FrameItem(R.drawable.th_f9, R.drawable.fr9));
        frameItems.add(new FrameItem(R.drawable.th_f10, R.drawable.fr10));
        frameItems.add(new FrameItem(R.drawable.th_f11, R.drawable.fr11));
        frameItems.add(new FrameItem(R.drawable.th_f12, R.drawable.fr12));
        frameItems.add(new FrameItem(R.drawable.th_f13, R.drawable.fr13));
        frameItems.add(new FrameItem(R.drawable.th_f14, R.drawable.fr14));
        frameItems.add(new FrameItem(R.drawable.th_f16, R.drawable.fr16));
        frameItems.add(new FrameItem(R.drawable.th_f17, R.drawable.fr17));
        frameItems.add(new FrameItem(R.drawable.th_f18, R.drawable.fr18));
        frameItems.add(new FrameItem(R.drawable.th_f19, R.drawable.fr19));
        frameItems.add(new FrameItem(R.drawable.th_f20, R.drawable.fr20));
    }

    // Load static background data and add it to a list for the background selector UI. Each background has a thumbnail and full-size image.
    private void loadBackgrounds() {
        backgroundItems = new ArrayList<>();

        // Add multiple background items with small thumbnail and large image
        backgroundItems.add(new FrameItem(R.drawable.background_small_0, R.drawable.background_large_0));
        // As with frames, list order decides the display order and click index, so background 5
        // sits second.
        backgroundItems.add(new FrameItem(R.drawable.background_small_5, R.drawable.background_large_5));
        backgroundItems.add(new FrameItem(R.drawable.background_small_1, R.drawable.background_large_1));
        backgroundItems.add(new FrameItem(R.drawable.background_small_2, R.drawable.background_large_2));
        backgroundItems.add(new FrameItem(R.drawable.background_small_3, R.drawable.background_large_3));
        backgroundItems.add(new FrameItem(R.drawable.background_small_4, R.drawable.background_large_4));
        backgroundItems.add(new FrameItem(R.drawable.background_small_6, R.drawable.background_large_6));
        backgroundItems.add(new FrameItem(R.drawable.background_small_7, R.drawable.background_large_7));
        backgroundItems.add(new FrameItem(R.drawable.background_small_8, R.drawable.background_large_8));
        backgroundItems.add(new FrameItem(R.drawable.background_small_9, R.drawable.background_large_9));
        backgroundItems.add(new FrameItem(R.drawable.background_small_10, R.drawable.background_large_10));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && resultCode == RESULT_OK) {

            // Get the URI of the picked image
            Uri resultUri = CropImage.getPickImageResultUri(this, data);

            // The picked URI waits in pendingUri until the storage permission answer arrives with
            // code 201 in onRequestPermissionsResult, which then starts the crop.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, resultUri)) {
                pendingUri = resultUri;

                //request runtime permissions
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);

            } else {
                startCrop(resultUri);
            }
        } else if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                    Uri resultUri = result.getUri();
// Load the cropped image and fit it to the screen
                    try {
                        Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        // If loading fails, the exception is logged and no erase screen opens, so
                        // no slot gets an old picture.
                        BitmapHolder.image = scaleToScreen(originalBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // The result comes back as code 1212, and the branch below puts
                    // BitmapHolder.image into the left or right slot according to
                    // BitmapHolder.addToLeft.
                    startActivityForResult(new Intent(MainActivity.this, EraseVCPSActivity.class), 1212);
                    onScreenChange();

                }else if (resultCode == 204) {
                result.getError();
            }
        }
        else if (requestCode == 1212 && resultCode == RESULT_OK) {
            // Apply the final edited image to the correct ImageView
            (BitmapHolder.addToLeft ? leftImage : rightImage).setImageBitmap(BitmapHolder.image);
        } else if (requestCode == 300&&resultCode == RESULT_OK) {

            // Code 300 means the edit screen finished with OK, so this screen closes too and hands
            // RESULT_OK to the screen that started it.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prepareLayout();

        prepareContent();

        //bind
        leftImage = findViewById(R.id.ivLeft);
        rightImage = findViewById(R.id.ivRight);
        frameList = findViewById(R.id.hlvFrame);
        backgroundList = findViewById(R.id.hlv_back);
        frameContainer = findViewById(R.id.llFrame);
        backgroundContainer = findViewById(R.id.ll_Back);
        flipButton = findViewById(R.id.llFlip);
        frameImage = findViewById(R.id.ivFrame);
        addLeftButton = findViewById(R.id.ivAddLeft);
        addRightButton = findViewById(R.id.ivAddRight);
        doneButton = findViewById(R.id.ivDone);
        mainLayout = findViewById(R.id.flMain);
        backgroundImage = findViewById(R.id.ivBackground);
        backButton = findViewById(R.id.ivBack);


// Set an OnClickListener on the backButton
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the onBackPressed method to go back when the backButton is clicked
                onBackPressed();
            }
        });

        // Each image gets its own listener instance.
        leftImage.setOnTouchListener(new DragTouchListener());
        rightImage.setOnTouchListener(new DragTouchListener());

        // The left slot starts with the image BitmapHolder held when this screen opened, if any, and
        // the right slot starts empty.
        if (BitmapHolder.image != null) leftImage.setImageBitmap(BitmapHolder.image);

        loadFrames();

        loadBackgrounds();

        // Initialize and set the adapter for the background list (HorizontalListView)
        backgroundAdapter = new BackgroundAdapter(this, backgroundItems);

        backgroundList.setAdapter(backgroundAdapter);

        // Position indexes backgroundItems directly, and that is the same list the adapter shows,
        // so the two stay in step only while both use this list.
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Refresh the adapter
                backgroundAdapter.notifyDataSetChanged();

                // Get the selected FrameItem
                FrameItem selectedItem = backgroundItems.get(position);

                // Set the corresponding large background image to the ImageView
                backgroundImage.setImageResource(selectedItem.getImageResId());
            }

        });

        // Initialize and set the adapter for the frame list (HorizontalListView)
        frameAdapter = new FrameAdapter(this, frameItems);

        frameList.setAdapter(frameAdapter);

        // Position indexes frameItems, the same list handed to frameAdapter.
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the full frame image resource ID from the selected FrameItem
                int frameResId = frameItems.get(position).getImageResId();

                // Apply the selected frame image to the frameImage ImageView
                frameImage.setImageDrawable(getResources().getDrawable(frameResId));
                // FIT_XY stretches the frame over the whole view regardless of its aspect ratio.
                frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

        // Set click listener for frame toggle container
        frameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle visibility between frame list and background list
                if (frameList.getVisibility() == View.GONE) {
                    // Showing one list always hides the other, so at most one is visible. Tapping
                    // the same container again hides it and leaves none shown.
                    frameList.setVisibility(View.VISIBLE);
                    backgroundList.setVisibility(View.GONE);
                } else {
                    frameList.setVisibility(View.GONE);
                }
            }
        });

        // Set click listener for background toggle container
        backgroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle visibility between background list and frame list
                if (backgroundList.getVisibility() == View.GONE) {
                    // This mirrors the frame toggle, with the roles of the two lists swapped.
                    backgroundList.setVisibility(View.VISIBLE);
                    frameList.setVisibility(View.GONE);
                } else {
                    backgroundList.setVisibility(View.GONE);
                }
            }
        });

        // Set click listener for adding an image to the left slot
        addLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indicate that the image should be added to the left
                BitmapHolder.addToLeft = true;



                // addToLeft is set before the pick starts because the target slot is only read
                // when code 1212 returns.
                if (CropImage.isExplicitCameraPermissionRequired(MainActivity.this)) {


                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(MainActivity.this);

                }
            }
        });

        // Set click listener for adding an image to the right slot
        addRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Indicate that the image should be added to the right
                BitmapHolder.addToLeft = false;

                if (CropImage.isExplicitCameraPermissionRequired(MainActivity.this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    CropImage.startPickImageActivity(MainActivity.this);

                }
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a dialog to let the user flip left or right image
                final Dialog dialog = new Dialog(MainActivity.this);
                // A new dialog is built on every tap, and each of its buttons dismisses it after
                // acting.
                dialog.setContentView(R.layout.flip_dialog);

                TextView left = dialog.findViewById(R.id.tvLeft);
                TextView right = dialog.findViewById(R.id.tvRight);
                TextView cancel = dialog.findViewById(R.id.tvCancel);

                // Cancel button: simply close the dialog
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Flip right image horizontally (rotate 180 degrees on Y axis)
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If not already flipped, flip it; otherwise, unflip it
                        if (rightImage.getRotationY() == 0) {
                            // A 180-degree Y rotation mirrors the image. Any value other than
                            // exactly 0 resets to 0, so two taps restore the original.
                            rightImage.setRotationY(180);
                        } else {
                            rightImage.setRotationY(0);
                        }
                        dialog.dismiss();
                    }
                });

                // Flip left image horizontally (rotate 180 degrees on Y axis)
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Flip or unflip left image
                        if (leftImage.getRotationY() == 0) {
                            leftImage.setRotationY(180);
                        } else {
                            leftImage.setRotationY(0);
                        }
                        dialog.dismiss();
                    }
                });

                // Show the dialog
                dialog.show();
            }
        });

        // Done button: captures current layout view as bitmap and moves to edit screen
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ensure both images are added before capturing the layout

                if (rightImage.getDrawable() != null && leftImage.getDrawable() != null) {
                    // Capture current layout as a bitmap

                    capturedBitmap = captureView(mainLayout);

                    // Start editing screen
                    Intent intent = new Intent(MainActivity.this, EditVCPSActivity.class);
                    // Both slots must already hold a drawable before capture. Request code 300
                    // ties this to the branch in onActivityResult that closes this screen.
                    startActivityForResult(intent, 300);
                } else {
                    Toast.makeText(MainActivity.this, "First Add Both Images.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the result is for the storage permission requested with code 201
        if (requestCode == 201) {
            // An interrupted request returns an empty grantResults array. That case, a denial and
            // a missing pendingUri all end in the toast.
            if (pendingUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCrop(pendingUri);
            else
                // Show error and cancel
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 2011 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera permission asked for by an add button: once granted, the pick starts.
            CropImage.startPickImageActivity(this);
        }
    }
}
