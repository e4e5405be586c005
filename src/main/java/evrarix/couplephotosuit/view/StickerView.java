/*
 * Shows one sticker bitmap placed by a matrix and lets a finger move it, or, in edit mode, scale
 * and rotate it with the bottom-right handle or delete it with the top-left one. setBitmap and
 * onSizeChanged both call position, which centres the picture once both a bitmap and a non-zero
 * size exist. onTouchEvent picks a mode on the down event, applies it to the matrix on each move
 * and clears it on up or cancel. Touches are reported to the OperationListener, which the owner
 * uses to decide which sticker is in edit and on top.
 */
package evrarix.couplephotosuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// One sticker picture drawn through a matrix. In edit mode it shows a frame, a delete handle at
// the top-left corner and a scale/rotate handle at the bottom-right corner.
public class StickerView extends View {

    /**
     * onDelete fires for a down on the delete handle, onEdit when a sticker not yet in edit is
     * touched inside its picture, and onTop for every touch inside the picture.
     */
    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private boolean inEdit;
    /**
     * Set once the first centring is done and cleared only by setBitmap, so a later size change
     * never moves a sticker the user has already placed.
     */
    private boolean positioned;
    private int mode = NONE;
    /**
     * Previous touch point, stored after every event including the down, so each move is measured
     * from the event before it.
     */
    private float lastX, lastY;
    /**
     * Handle radius in pixels; a touch within twice this distance of a handle's centre counts as
     * hitting it.
     */
    private float radius;
    private OperationListener operationListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context) {
        super(context);
        // 12 dp turned into pixels: at density 2.0 the radius is 24 px and the stroke 4.8 px.
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 5);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        positioned = false;
        position();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    // Centres the picture once the view has a size, shrunk to fit if larger.
    private void position() {
        if (positioned || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The scale is capped at 1, so small pictures keep full size: a 200×100 bitmap in a
        // 100×100 view gives min(1, 0.5, 1) = 0.5, drawn 100×50 and shifted by (0, 25).
        float s = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        positioned = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        position();
    }

    // The four corners on screen: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean contains(float x, float y) {
        // Mapping the touch back through the inverse matrix into bitmap coordinates makes the hit
        // test follow the rotated, scaled outline rather than its bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= radius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            // Steps through the corner pairs; (i + 2) % 8 wraps the last corner back to the first,
            // closing the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], radius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested before the picture and only in edit mode, so outside edit a
                // touch on a corner acts like any other touch on the picture.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    if (operationListener != null) operationListener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (contains(x, y)) {
                    bringToFront();
                    if (operationListener != null) {
                        if (!inEdit) operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                    mode = DRAG;
                } else {
                    // Returning false on a down outside the picture leaves the gesture to other
                    // views, and this view gets none of its later events.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // Scale by the change in distance from the centre, rotate by the change in angle.
                    float[] m = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(m);
                    double before = Math.hypot(lastX - m[0], lastY - m[1]);
                    double after = Math.hypot(x - m[0], y - m[1]);
                    // The scale factor is the change in distance from the centre, 40 px to 50 px
                    // giving 1.25, and the rotation is the change of the finger's angle around the
                    // centre. before > 0 avoids dividing by zero, and requiring after > radius
                    // keeps a finger near the centre from shrinking the picture to nothing.
                    if (before > 0 && after > radius) {
                        float s = (float) (after / before);
                        matrix.postScale(s, s, m[0], m[1]);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - m[1], x - m[0])
                                - Math.atan2(lastY - m[1], lastX - m[0])), m[0], m[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Also stored on the down event, so the first move measures from the point where the
        // finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
