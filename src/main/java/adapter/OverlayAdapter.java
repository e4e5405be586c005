package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.OverlayItem;

// Overlay texture thumbnails, shown like the frame thumbnails; position 0 is the "no overlay" entry.
public class OverlayAdapter extends FrameAdapter {

    public OverlayAdapter(Context context, ArrayList<OverlayItem> items) {
        super(context, items);
    }
}
