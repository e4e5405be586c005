/*
 * Keeps two bitmaps: the untouched original, and an editable copy that is shown and changed by
 * touches. Before each touch edits the copy, a full copy of it is pushed onto a bounded undo stack
 * and the redo list is cleared. Undo and redo swap snapshots through restore, which repaints the
 * copy in place. Touch points are mapped from view to picture pixels through the inverse image
 * matrix and shifted up by the offset, so the edit and the cursor sit above the finger.
 */
package evrarix.couplephotosuit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The erase screen's image view. It edits a copy of the picture it is given: mode 1 erases
 * strokes, 2 erases the connected pixels of a similar colour, 4 restores the original pixels; 0
 * and 5 only show it. Each stroke or auto touch is one undo step.
 */
public class EraseImageView extends ImageView {
    /**
     * Snapshots beyond this count are dropped from the oldest end, so at most ten steps can be
     * undone.
     */
    private static final int MAX_UNDO = 10;

    private Bitmap original;
    private Bitmap edited;
    private int mode;
    private boolean eraseEnabled;
    /**
     * The radius is in view pixels; pictureRadius converts it for drawing on the picture.
     */
    private int radius = 10;
    private int offset;
    /**
     * The largest allowed difference in each of red, green and blue for the flood erase, on a 0 to
     * 255 scale.
     */
    private int threshold = 10;
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] lastPoint;
    private float cursorX, cursorY;
    private boolean touching;

    public EraseImageView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (Paint paint : new Paint[]{erasePaint, restorePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        // The view always displays the copy, so drawing on it changes the screen. Undo history is
        // reset because old snapshots belong to another picture. A null bitmap throws here.
        edited = bm.copy(Bitmap.Config.ARGB_8888, true);
        // The restore paint's shader samples the original at picture coordinates, so a restore
        // stroke paints back the original pixels wherever it passes.
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        undoSteps.clear();
        redoSteps.clear();
        super.setImageBitmap(edited);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraseEnabled(boolean eraseEnabled) {
        this.eraseEnabled = eraseEnabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The edited picture at its own size; erased parts are transparent.
     */
    public Bitmap getFinalBitmap() {
        return edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void undo() {
        if (!undoSteps.isEmpty()) {
            // The current state goes onto the redo list before the popped snapshot is drawn, so
            // redo can come back to it.
            redoSteps.add(edited.copy(Bitmap.Config.ARGB_8888, false));
            restore(undoSteps.pop());
        }
    }

    public void redo() {
        if (!redoSteps.isEmpty()) {
            // Redo saves the current state first so that the redo can itself be undone.
            saveStep();
            restore(redoSteps.remove(redoSteps.size() - 1));
        }
    }

    private void saveStep() {
        undoSteps.push(edited.copy(Bitmap.Config.ARGB_8888, false));
        if (undoSteps.size() > MAX_UNDO) {
            undoSteps.removeLast();
        }
    }

    private void restore(Bitmap step) {
        Canvas canvas = new Canvas(edited);
        // Clearing first matters: drawing a snapshot that has transparent areas over the copy
        // would otherwise keep pixels the snapshot had erased.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(step, 0, 0, null);
        invalidate();
    }

    /**
     * Maps a point of this view, {@code offset} pixels above the finger, to picture pixels.
     */
    private float[] toPicture(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Padding is removed before inverting because the image matrix maps the picture into the
        // content area, not onto the view's own origin.
        float[] point = {x - getPaddingLeft(), y - offset - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    private float pictureRadius() {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // mapRadius scales a length: with the picture shown at half size, a 10 pixel radius
        // becomes 20 picture pixels.
        return inverse.mapRadius(radius);
    }

    private void stroke(float[] from, float[] to) {
        Paint paint = mode == 4 ? restorePaint : erasePaint;
        paint.setStrokeWidth(2 * pictureRadius());
        // Nudging the end point makes the zero-length line on touch down still draw a round dot,
        // because a line from a point to itself may draw nothing.
        new Canvas(edited).drawLine(from[0], from[1], to[0] + 0.01f, to[1], paint);
    }

    /**
     * Erases the pixels joined to the touched one whose colour lies within the threshold of it.
     */
    private void autoErase(int x, int y) {
        int width = edited.getWidth();
        int height = edited.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        edited.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[y * width + x];
        if (Color.alpha(target) == 0) {
            return;
        }
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        // Pixels are cleared as they are queued, so each is enqueued only once and the fill ends.
        pixels[y * width + x] = Color.TRANSPARENT;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            int px = index % width;
            int py = index / width;
            // -1 marks a neighbour past the edge, so the ends of a row do not wrap into the next
            // row.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                // Colours are always compared with the first touched pixel, not with the current
                // neighbour, so the fill does not drift along gradients. Alpha only matters in
                // that clear pixels stop the fill.
                if (next >= 0 && Color.alpha(pixels[next]) != 0 && isSimilar(pixels[next], target)) {
                    pixels[next] = Color.TRANSPARENT;
                    queue.add(next);
                }
            }
        }
        edited.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isSimilar(int color, int target) {
        // With a threshold of 10, a target of (200,100,50) joins (208,95,60) but not (211,100,50).
        return Math.abs(Color.red(color) - Color.red(target)) <= threshold
                && Math.abs(Color.green(color) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when erasing is disabled, or in other modes, leaves the touch to other
        // handlers.
        if (!eraseEnabled || (mode != 1 && mode != 2 && mode != 4) || edited == null) {
            return false;
        }
        float[] point = toPicture(event.getX(), event.getY());
        cursorX = event.getX();
        cursorY = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One snapshot is taken per gesture, on touch down, so a whole stroke or one flood
                // fill undoes in one step.
                saveStep();
                redoSteps.clear();
                touching = true;
                // Auto mode acts only on touch down; later moves only update the cursor.
                if (mode == 2) {
                    autoErase((int) point[0], (int) point[1]);
                } else {
                    stroke(point, point);
                }
                lastPoint = point;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode != 2) {
                    stroke(lastPoint, point);
                }
                lastPoint = point;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            // The cursor marks the point that is edited, offset above the finger.
            canvas.drawCircle(cursorX, cursorY, mode == 2 ? 8 : radius, cursorPaint);
        }
    }
}
