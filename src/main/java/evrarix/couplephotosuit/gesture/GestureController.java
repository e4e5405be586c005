/*
 * Moves and resizes a circular focus area from touch input and pushes it to a CropView and an
 * OverlayView. The center starts in the middle of a square as wide as the screen, and the radius
 * starts at 0.1875 of that width. Drags move the center, pinches scale the radius, and a tap jumps
 * the center to the tap point, each change going through redraw. setViews must run before
 * showPreview or any touch, because it stores the views and loads the animations. The mode field
 * tells the shared animation listener what to do when a fade starts or ends, which is how a tap's
 * fade-in chains into a fade-out.
 */
package evrarix.couplephotosuit.gesture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import geometry.Point2D;
import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.view.CropView;
import evrarix.couplephotosuit.view.OverlayView;

/**
 * Handles touch gestures and animations of the focus overlay and updates CropView and OverlayView.
 */
public class GestureController {
    private int screenWidth;
    private float radius;

    private Point2D center = new Point2D();
    private Point2D lastTouch = new Point2D();
    private Point2D currentTouch = new Point2D();

    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private CropView cropView;
    private OverlayView overlayView;

    private Animation photoFadeIn;
    private Animation photoFadeOut;
    private Animation fadeInAnim;

    private long touchDownTime;
    private double lastPinchDistance;
    private boolean dragging;
    private int mode;
    private Context context;

    /**
     * For example, on a 1080 px wide screen the center starts at (540, 540) and the radius at
     * 202.5.
     */
    public GestureController(Activity activity) {
        context = activity.getApplicationContext();
        screenWidth = ViewUtils.getScreenWidth(context);
        center.set(screenWidth / 2, screenWidth / 2);
        radius = 0.1875f * screenWidth;
    }

    /**
     * Hands center, radius and both bitmaps to the crop view and the circle to the overlay.
     * selectMode goes straight to setFocus: it is 0 while the focus moves and 1 once a drag ends
     * or a fade-out finishes.
     */
    private void redraw(int selectMode) {
        cropView.setFocus(selectMode, center.x, center.y, radius, blurredBitmap,
                originalBitmap);
        cropView.invalidate();
        overlayView.setCircle(center.x, center.y, radius);
        overlayView.invalidate();
    }

    /**
     * mode is set before the animation starts, because the listener reads it in onAnimationStart
     * and onAnimationEnd.
     */
    private void playAnimation(View view, Animation anim, int selectMode) {
        mode = selectMode;
        view.startAnimation(anim);
    }

    /**
     * Fill-after keeps the overlay at the animation's last alpha; all three animations share this
     * listener and branch on mode.
     */
    private void setupAnimation(Animation anim) {
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                handleAnimationStart();
            }
        });
    }

    private void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        photoFadeOut = AnimationUtils.loadAnimation(context, R.anim.photo_alpha_out);
        photoFadeIn = AnimationUtils.loadAnimation(context, R.anim.photo_alpha_in);
        setupAnimation(fadeInAnim);
        setupAnimation(photoFadeOut);
        setupAnimation(photoFadeIn);
    }

    /**
     * Mode 1 falls through into mode 2, so a tap's fade-in both redraws and shows the overlay. A
     * drag (2) only shows it, and a fade-out (3) only redraws.
     */
    private void handleAnimationStart() {
        switch (mode) {
            case 1:
                redraw(0);
            case 2:
                overlayView.setVisibility(View.VISIBLE);
                break;

            case 3:
                redraw(0);
                break;
        }
    }

    /**
     * A finished tap fade-in (1) starts the fade-out as mode 3. When a drag fade-in or a fade-out
     * ends, the overlay is hidden and the focus redrawn, with flag 1 only after the fade-out.
     */
    private void handleAnimationEnd() {
        switch (mode) {
            case 1:
                playAnimation(overlayView, photoFadeOut, 3);
                break;

            case 2:
            case 3:
                redraw(mode == 3 ? 1 : 0);
                overlayView.setVisibility(View.GONE);
                break;
        }
    }

    public void showPreview() {
        cropView.setVisibility(View.VISIBLE);
        playAnimation(overlayView, photoFadeIn, 1);
    }

    public void setViews(CropView cropView, OverlayView overlayView, Bitmap originalBitmap, Bitmap blurredBitmap) {
        this.cropView = cropView;
        this.overlayView = overlayView;
        this.originalBitmap = originalBitmap;
        this.blurredBitmap = blurredBitmap;
        loadAnimations();
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getRawX();
                lastTouch.y = event.getRawY();
                if (event.getPointerCount() == 1) {
                    dragging = false;
                    touchDownTime = System.currentTimeMillis();
                }
                break;

            // The pinch baseline is taken only when the second finger lands; a third finger does
            // not reset it.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastPinchDistance = ViewUtils.getPointerDistance(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // −1 is the marker left by ACTION_POINTER_UP. The first move after a finger lifts
                // only re-seeds the last position, so the center does not jump by the distance
                // between the fingers.
                if (lastTouch.x == -1 && lastTouch.y == -1) {
                    lastTouch.x = event.getRawX();
                    lastTouch.y = event.getRawY();
                } else if (event.getPointerCount() == 1) {
                    currentTouch.x = event.getRawX();
                    currentTouch.y = event.getRawY();

                    // ignore too small move events
                    if (!(Math.abs(currentTouch.x - lastTouch.x) > 1E-8 && Math.abs(currentTouch.y - lastTouch.y) > 1E-8 ||
                            System.currentTimeMillis() - touchDownTime > 300)) {
                        break;
                    }

                    // The first move that passes the filter starts the drag and fades the overlay
                    // in as mode 2. To pass, a move needs a change on both axes or more than 300
                    // ms since the finger went down.
                    if (!dragging) {
                        dragging = true;
                        playAnimation(overlayView, fadeInAnim, 2);
                    }

                    // The center moves by the raw screen delta; a move from (100, 100) to (130,
                    // 90) shifts it by (30, −10).
                    center.x += currentTouch.x - lastTouch.x;
                    center.y += currentTouch.y - lastTouch.y;

                    lastTouch.x = currentTouch.x;
                    lastTouch.y = currentTouch.y;

                    redraw(0);
                } else if (event.getPointerCount() == 2) {
                    dragging = true;
                    // handle pinch
                    double newPinchDistance = ViewUtils.getPointerDistance(event);
                    // The radius scales by the ratio of finger distances, with a floor of 40 px. A
                    // radius of 200 with fingers going from 100 to 150 apart gives 300; going from
                    // 100 to 10 would give 20, which is raised to 40.
                    radius *= newPinchDistance / lastPinchDistance;
                    radius = Math.max(radius, 40);
                    redraw(0);
                    lastPinchDistance = newPinchDistance;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    // No drag since the finger went down means a tap: the center jumps to the tap
                    // point and the fade-in runs as mode 1, which chains into the fade-out. After
                    // a drag, the fade-out starts at once and the focus is redrawn with flag 1.
                    if (!dragging) {
                        center.x = event.getRawX();
                        center.y = event.getRawY();
                        playAnimation(overlayView, fadeInAnim, 1);
                    } else {
                        playAnimation(overlayView, photoFadeOut, 3);
                        redraw(1);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                lastTouch.x = -1;
                lastTouch.y = -1;
                break;
            }

            default:
                break;
        }
        return true;
    }
}
