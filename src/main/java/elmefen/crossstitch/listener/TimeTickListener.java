/*
 * Single callback that receives the current time as a string.
 */
package elmefen.crossstitch.listener;

public interface TimeTickListener {
    public void setCurrentTime(String time);
}
