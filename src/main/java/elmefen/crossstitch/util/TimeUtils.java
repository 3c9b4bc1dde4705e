package elmefen.crossstitch.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The device's current time in epoch milliseconds.
     */
    public static long getCurrentTimeM() {
        return System.currentTimeMillis();
    }

    /**
     * The device's current time in epoch milliseconds, in whole seconds.
     */
    public static long standardToTime() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /**
     * The local calendar day of a timestamp, as "yyyy-MM-dd".
     */
    public static String stampToDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }
}
