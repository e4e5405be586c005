/*
 * Strokes a 2 dp white outline, a circle or a square, over whatever lies beneath the view.
 * setCircle and setSquare only store the shape, and onDraw turns the stored screen coordinates
 * into view-local ones each time it draws.
 */
package evrarix.couplephotosuit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import evrarix.couplephotosuit.gesture.ViewUtils;

/**
 * Draws the white outline of the focus region.
 */
public class OverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffer for the view's own screen position, so drawing allocates nothing.
     */
    private final int[] location = new int[2];
    private float x;
    private float y;
    private float radius;
    private boolean square;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
    }

    /**
     * x, y and radius are raw screen pixels.
     */
    public void setCircle(float x, float y, float radius) {
        // Nothing is redrawn here; the new shape appears at the next draw of the view.
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * True outlines a square, false a circle.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting the view's screen origin converts the raw point: a centre at (300, 500) on a
        // view whose top-left sits at (0, 200) is drawn at (300, 300).
        getLocationOnScreen(location);
        float cx = x - location[0];
        float cy = y - location[1];
        if (square) {
            // For the square, radius is half the side length.
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
        } else {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
