package listener;

import android.view.MotionEvent;
import android.view.View;

import evrarix.couplephotosuit.gesture.ViewUtils;

/**
 * One finger drags the view it is set on; two fingers pinch-scale it.
 */
public class DragTouchListener implements View.OnTouchListener {
    private float lastX = Float.NaN, lastY;
    private double lastDistance;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Local pointer distances shrink as the view grows, so they are taken back to
                // screen pixels with the current scale.
                lastDistance = ViewUtils.getPointerDistance(event) * view.getScaleX();
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    double distance = ViewUtils.getPointerDistance(event) * view.getScaleX();
                    float scale = (float) (view.getScaleX() * distance / lastDistance);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    lastDistance = distance;
                } else if (!Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger may be another pointer, so the next move only re-seeds.
                lastX = Float.NaN;
                break;
        }
        return true;
    }
}
