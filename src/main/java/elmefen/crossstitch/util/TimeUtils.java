package elmefen.crossstitch.util;

import com.synotix.ui.utils.DateUtil;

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
        return DateUtil.ms2DateOnlyDay(ms);
    }
}
