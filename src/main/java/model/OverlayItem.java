package model;

// A thumbnail for the selector and the overlay texture it stands for.
public class OverlayItem {

    private int thumbResId;
    private int overlayResId;

    public OverlayItem(int thumbResId, int overlayResId) {
        this.thumbResId = thumbResId;
        this.overlayResId = overlayResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getOverlayResId() {
        return overlayResId;
    }
}
