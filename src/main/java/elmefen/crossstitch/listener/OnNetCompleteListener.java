/*
 * Callbacks that deliver a loaded GetImageListResult or signal that loading failed.
 */
package elmefen.crossstitch.listener;

public interface OnNetCompleteListener {
    void onLoadDataComplete(GetImageListResult result);

    void onLoadDataFail();
}
