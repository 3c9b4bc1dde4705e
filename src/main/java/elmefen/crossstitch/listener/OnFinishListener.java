/*
 * Callbacks for progress by index, start, and finish with a success flag.
 */
package elmefen.crossstitch.listener;

public interface OnFinishListener {
    void onProgressIn(int index);
    void onVideoMakeStart();

    void onVideoMakeFinish(boolean videoMakeSuccess);
}
