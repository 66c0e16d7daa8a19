/*
 * Single-method callback that asks its implementer to refresh a download button.
 */
package unnamed;

public interface DragDropListener {
    void updateDownloadButton();
}
