package adapter;

import android.content.Context;

import java.util.ArrayList;

// Sticker drawables shown as their own thumbnails, like the effect thumbnails; none is marked.
public class StickerAdapter extends EffectAdapter {

    public StickerAdapter(Context context, ArrayList<Integer> items) {
        super(context, items);
    }
}
