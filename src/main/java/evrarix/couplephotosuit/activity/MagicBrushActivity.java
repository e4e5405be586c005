/*
 * Lets the user draw glowing strokes over the editor's shared composed picture. onCreate hands a
 * mutable copy to a BrushView, which fits the copy into the view with a centring matrix, maps
 * touches back into picture coordinates with its inverse, and commits each finished stroke into
 * the copy. Done writes the copy back to EditVCPSActivity.composedBitmap and returns RESULT_OK, so
 * leaving any other way discards the strokes.
 */
package evrarix.couplephotosuit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import evrarix.couplephotosuit.R;

// Paints glowing finger strokes onto a copy of the editor's composed picture.
public class MagicBrushActivity extends BaseActivity {

    private BrushView brushView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_brush);

        // The copy is mutable so a Canvas can draw on it. composedBitmap must already be set, or
        // the copy call fails with a NullPointerException.
        brushView = new BrushView(this, EditVCPSActivity.composedBitmap.copy(Bitmap.Config.ARGB_8888, true));
        ((FrameLayout) findViewById(R.id.flBrush)).addView(brushView);

        ImageView doneButton = findViewById(R.id.ivDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited copy replaces the shared picture only here.
                EditVCPSActivity.composedBitmap = brushView.bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Shows the picture fitted and centred; a stroke is drawn on screen while the finger moves
    // and onto the picture when it lifts.
    static class BrushView extends View {

        /**
         * Package-visible so the activity can take the painted picture back.
         */
        Bitmap bitmap;
        private Canvas bitmapCanvas;
        private Matrix matrix = new Matrix();
        private Matrix inverse = new Matrix();
        private Path path = new Path();
        private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BrushView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            bitmapCanvas = new Canvas(bitmap);
            // Blur mask filters need software drawing on screen.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Stroke width scales with the picture's longer side, with a floor of 6 picture
            // pixels. A 1600 x 1200 picture gives 1600 / 80 = 20, so the glow is 40 wide with a
            // blur radius of 20 and the white core is 10 wide.
            float width = Math.max(6f, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 80f);
            glowPaint.setColor(Color.MAGENTA);
            glowPaint.setStrokeWidth(width * 2);
            glowPaint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL));
            corePaint.setColor(Color.WHITE);
            corePaint.setStrokeWidth(width / 2);
            for (Paint p : new Paint[]{glowPaint, corePaint}) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setStrokeJoin(Paint.Join.ROUND);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole picture inside the view, keeping its aspect ratio and centring it.
            // The inverse is kept for mapping touches back.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing through the matrix lines up the picture and the live path on screen, since
            // both are in picture coordinates.
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The glow is drawn first, then the thin white core on top of it.
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, corePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Strokes are kept in picture coordinates.
            float[] p = {event.getX(), event.getY()};
            // Until onSizeChanged has run, both matrices are identity, so points pass through
            // unchanged.
            inverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(p[0], p[1]);
                    // The finished stroke is burned into the bitmap with the same two paints and
                    // the path is then cleared, so the stroke stays visible only through the
                    // bitmap.
                    bitmapCanvas.drawPath(path, glowPaint);
                    bitmapCanvas.drawPath(path, corePaint);
                    path.reset();
                    break;
                // A cancelled stroke is dropped without touching the picture.
                case MotionEvent.ACTION_CANCEL:
                    path.reset();
                    break;
            }
            invalidate();
            return true;
        }
    }
}
