/*
 * Lays out all of the adapter's views in one row, starting at minus the scroll offset. Each view
 * is measured at its layout width, or at the width it asks for, and at the full height. A
 * GestureDetector turns drags into scrollBy, which shifts the existing children without a new
 * layout, and turns taps into item clicks. Any adapter change removes all children so the next
 * layout rebuilds them; no views are recycled.
 */
package evrarix.couplephotosuit.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows the adapter's items in one row that scrolls sideways with the finger; a tap on an item
 * calls the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scrollOffset;
    private int contentWidth;
    private final GestureDetector gestureDetector;
    /**
     * Fired by setAdapter and by the adapter's data-change notifications. The next onLayout then
     * finds no children and asks the adapter for every view again.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, or the detector would receive none of the
                // gesture's later events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are created in adapter order, so child index i is adapter position
                    // i. Only x is checked because every child fills the full height.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void scrollBy(int dx) {
        // The offset is clamped between 0 and contentWidth minus the view width: with 800 pixels
        // of content in a view 300 wide, offsets run from 0 to 500. When the content is narrower
        // than the view, the upper bound is negative and max makes it 0.
        int offset = Math.max(0, Math.min(scrollOffset + dx, contentWidth - getWidth()));
        for (int i = 0; i < getChildCount(); i++) {
            // Moving each child by the old offset minus the new one keeps the layout in step with
            // scrollOffset without calling onLayout.
            getChildAt(i).offsetLeftAndRight(scrollOffset - offset);
        }
        scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Children are rebuilt only when the count differs, which the observer forces by removing
        // them all.
        if (getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        int x = -scrollOffset;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A width of 0 or less, such as WRAP_CONTENT or MATCH_PARENT, lets the child take its
            // own measured width.
            int width = child.getLayoutParams().width;
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // x ends at the right edge of the last child, so adding the offset back gives the full
        // content width used for clamping.
        contentWidth = x + scrollOffset;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must not be null. The observer call then rebuilds the row for the new
        // adapter.
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Selection is not supported; the call is ignored.
     */
    @Override
    public void setSelection(int position) {
    }
}
