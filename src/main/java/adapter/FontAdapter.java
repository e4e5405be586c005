/*
 * Lists font asset paths in a RecyclerView, with each row a TextView showing the path's file name
 * set in that very typeface. A tap passes the row's full asset path, looked up at click time, to
 * the registered OnFontClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evrarix.couplephotosuit.R;

// Each font asset's file name drawn in that font; a tap reports the asset path.
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    public interface OnFontClickListener {
        void onFontClick(View view, String font);
    }

    private String[] fonts;
    private Context context;
    private OnFontClickListener listener;

    public FontAdapter(String[] fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String font = fonts[position];
        TextView name = (TextView) holder.itemView;
        // lastIndexOf returns -1 when there is no slash, so adding 1 gives 0 and the whole string
        // is shown; "fonts/a.ttf" shows "a.ttf".
        name.setText(font.substring(font.lastIndexOf('/') + 1));
        // The font is loaded from the assets again each time a row is bound, and a path with no
        // matching asset fails here.
        name.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same stale-position guard as the colour list applies: taps at NO_POSITION
                // are dropped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onFontClick(view, fonts[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
