package shared;

import android.graphics.Bitmap;

/**
 * Hands the picture between the main screen and the erase screen.
 */
public class BitmapHolder {
    public static Bitmap image;
    // True when the picture being prepared goes to the left slot.
    public static boolean addToLeft;
}
