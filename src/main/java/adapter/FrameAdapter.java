/*
 * Adapts a list of FrameItem, or of any subtype of it, to ImageView thumbnails, each showing the
 * item's thumbnail resource id, and uses positions as item ids. The wildcard list type lets
 * subclasses pass lists of their own FrameItem subtypes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import evrarix.couplephotosuit.R;
import model.FrameItem;

// Frame thumbnails for the horizontal frame list.
public class FrameAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<? extends FrameItem> items;

    public FrameAdapter(Context context, ArrayList<? extends FrameItem> items) {
        this.context = context;
        this.items = items;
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
        // The inflated layout's root must be an ImageView, as the cast assumes. A recycled view is
        // reused and only its image is reset.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
        thumb.setImageResource(items.get(position).getThumbResId());
        return thumb;
    }
}
