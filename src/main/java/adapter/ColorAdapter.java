/*
 * Feeds a RecyclerView one swatch per colour string, filling each item's whole background with the
 * parsed colour. The activity registers an OnColorClickListener. A tap looks up the holder's
 * current adapter position and passes the listener the string at that position, not the one bound
 * earlier.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evrarix.couplephotosuit.R;

// One colour swatch per #rrggbb entry; a tap reports that entry.
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    public interface OnColorClickListener {
        void onColorClick(View view, String color);
    }

    private String[] colors;
    private Context context;
    private OnColorClickListener listener;

    public ColorAdapter(String[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so every
        // entry must be in a form it accepts, such as #rrggbb.
        holder.itemView.setBackgroundColor(Color.parseColor(colors[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because the bound position can go stale.
                // NO_POSITION means the item is being removed or is not laid out yet, and the tap
                // is then ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onColorClick(view, colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
