/*
 * Callbacks for checkUpdate and resetTimer: no usable network time, or success.
 */
package elmefen.crossstitch.listener;

public interface DailyCheckResultListener {
    void onNetError();

    void onCheckSuccess();
}
