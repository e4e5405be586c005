/*
 * Static helpers for pointer distance, clamping, screen width and dp-to-pixel conversion.
 */
package evrarix.couplephotosuit.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Utils functions of view
 */
public class ViewUtils {
    /**
     * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
     */
    public static double getPointerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Values within 1e-8 of a bound snap to it, and clamp(5, 0, 3) gives 3. If min is above max,
     * the max check runs last and wins.
     */
    public static float clamp(float x, float min, float max) {
        if (x < min || Math.abs(x - min) < 1E-8) {
            x = min;
        }

        if (x > max || Math.abs(x - max) < 1E-8) {
            x = max;
        }
        return x;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at density
     * 2.625 is 26.25, then 26.75, which casts to 26.
     */
    public static int dpToPx(Context context, float dps) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dps * density + 0.5f);
    }
}
