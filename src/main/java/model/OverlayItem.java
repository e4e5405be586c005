package model;

// A thumbnail for the selector and the overlay texture it stands for.
public class OverlayItem extends FrameItem {

    public OverlayItem(int thumbResId, int overlayResId) {
        super(thumbResId, overlayResId);
    }

    public int getOverlayResId() {
        return getImageResId();
    }
}
