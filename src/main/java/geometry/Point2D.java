package geometry;

/**
 * A mutable point in pixels.
 */
public class Point2D {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
