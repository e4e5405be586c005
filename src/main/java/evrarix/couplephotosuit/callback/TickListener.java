/*
 * Callback that receives a tick count as a long.
 */
package evrarix.couplephotosuit.callback;

public interface TickListener {
    void onTick(long tick);
}
