/*
 * Single callback that receives a network time as a string.
 */
package elmefen.crossstitch.listener;

public interface OnGetNetTimeListener {
    public void onGetNetTime(String netTime);
}
