package model;

// A thumbnail for the selector and the full-size image it stands for.
public class FrameItem {

    private int thumbResId;
    private int imageResId;

    public FrameItem(int thumbResId, int imageResId) {
        this.thumbResId = thumbResId;
        this.imageResId = imageResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
