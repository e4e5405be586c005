/*
 * Gives a ListAdapter over drawable resource ids, with one ImageView thumbnail each, and
 * highlights the entry whose position equals selectedPosition. setSelectedPosition only stores the
 * index and the highlight is applied only in getView, so the list must redraw its views for the
 * highlight to move.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import evrarix.couplephotosuit.R;

// Effect thumbnails; the selected one gets a coloured background.
public class EffectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> items;
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public EffectAdapter(Context context, ArrayList<Integer> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; both its image and its background are reset below,
        // so content from another position never shows.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
        thumb.setImageResource(items.get(position));
        thumb.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.editor_accent) : Color.TRANSPARENT);
        return thumb;
    }
}
