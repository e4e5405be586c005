package evrarix.couplephotosuit.gesture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.activity.EditVCPSActivity;
import evrarix.couplephotosuit.view.CropView;
import evrarix.couplephotosuit.view.OverlayView;

/**
 * Wires the focus views to a GestureController and switches the focus style.
 */
public class BlurController {
    private CropView cropView;
    private OverlayView overlayView;
    private GestureController gestureController;

    /**
     * blur5 softens the settled edge and blur8 covers the rest.
     */
    public BlurController(Activity activity, Bitmap blur5, Bitmap blur8) {
        cropView = activity.findViewById(R.id.cropView);
        overlayView = activity.findViewById(R.id.overlayView);
        cropView.setLightBlur(blur5);
        gestureController = new GestureController(activity);
        gestureController.setViews(cropView, overlayView, EditVCPSActivity.composedBitmap, blur8);
        gestureController.showPreview();
    }

    public boolean handleTouch(MotionEvent event) {
        return gestureController.onTouchEvent(event);
    }

    /**
     * 1 square focus, 2 round focus, 0 the blur off.
     */
    public void setStyle(int style) {
        // Touches still reach the overlay's fade animations, so alpha keeps it unseen while off.
        overlayView.setAlpha(style == 0 ? 0f : 1f);
        if (style == 0) {
            cropView.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            return;
        }
        cropView.setSquare(style == 1);
        overlayView.setSquare(style == 1);
        cropView.setVisibility(View.VISIBLE);
        cropView.invalidate();
        overlayView.invalidate();
    }
}
