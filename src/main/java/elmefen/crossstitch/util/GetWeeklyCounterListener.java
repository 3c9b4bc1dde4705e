package elmefen.crossstitch.util;

/**
 * Supplies the time left on the weekly countdown, in ms; 0 or less when none is running.
 */
public interface GetWeeklyCounterListener {
    long onGetWeeklyCounterTime();
}
