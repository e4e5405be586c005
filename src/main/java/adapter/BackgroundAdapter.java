package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.FrameItem;

// Background thumbnails; shown the same way as the frame thumbnails.
public class BackgroundAdapter extends FrameAdapter {

    public BackgroundAdapter(Context context, ArrayList<FrameItem> items) {
        super(context, items);
    }
}
