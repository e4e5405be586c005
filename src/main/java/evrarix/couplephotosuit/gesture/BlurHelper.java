package evrarix.couplephotosuit.gesture;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java over the pixel array.
 */
public class BlurHelper {

    /**
     * Returns a blurred copy; the window is 2 * radius + 1 pixels wide, so a bigger radius blurs
     * more. The input is not modified.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int n = w * h;
        int[] pixels = new int[n];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Colours are premultiplied by alpha so clear pixels add no colour to their neighbours.
        int[][] channels = new int[4][n];
        for (int i = 0; i < n; i++) {
            int a = pixels[i] >>> 24;
            channels[0][i] = a;
            channels[1][i] = (pixels[i] >> 16 & 0xFF) * a;
            channels[2][i] = (pixels[i] >> 8 & 0xFF) * a;
            channels[3][i] = (pixels[i] & 0xFF) * a;
        }
        int[] tmp = new int[n];
        for (int[] channel : channels) {
            // Rows, then columns.
            boxPass(channel, tmp, h, w, radius, 1, w);
            boxPass(tmp, channel, w, h, radius, w, 1);
        }
        for (int i = 0; i < n; i++) {
            int a = channels[0][i];
            pixels[i] = a == 0 ? 0 : a << 24 | unpremultiply(channels[1][i], a) << 16
                    | unpremultiply(channels[2][i], a) << 8 | unpremultiply(channels[3][i], a);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int unpremultiply(int value, int alpha) {
        return Math.min(255, (value + alpha / 2) / alpha);
    }

    /**
     * Averages each line over a sliding window; edge pixels repeat past the ends.
     */
    private static void boxPass(int[] in, int[] out, int lines, int length, int radius,
                                int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sum = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += in[start + Math.min(Math.max(k, 0), length - 1) * step];
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum + size / 2) / size;
                sum += in[start + Math.min(i + radius + 1, length - 1) * step]
                        - in[start + Math.max(i - radius, 0) * step];
            }
        }
    }
}
