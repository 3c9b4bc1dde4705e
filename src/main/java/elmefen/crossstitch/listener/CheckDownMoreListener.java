/*
 * Outcome callbacks for checkDownMore: no network, a failed download or import, or success.
 */
package elmefen.crossstitch.listener;

public interface CheckDownMoreListener {
    void onNetError();

    void onDownFail();

    void onDownSuccess();
}
