/*
 * Declares one callback, finishEditing, taking and returning nothing.
 */
package listener;

public interface EditStateListener {
    void finishEditing();
}
