/*
 * Formats and parses dates in the device's default time zone, as "yyyy-MM-dd HH:mm:ss" strings, as
 * "yyyy-MM-dd" days, and as a DateBean of zero-padded fields. The parsing methods return 0 on a
 * ParseException. Each call builds its own SimpleDateFormat, because instances of that class are
 * not thread-safe.
 */
package com.synotix.ui.utils;

import com.synotix.ui.bean.DateBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Pads single digits to two characters: 7 gives "07" and 12 gives "12".
     */
    public static String addZero(int value) {
        return value < 10 ? ("0" + value) : ("" + value);
    }

    public static String getCurrentTime() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return df.format(now);
    }

    /**
     * Returns milliseconds for a "yyyy-MM-dd HH:mm:ss" string, or 0 when the string does not
     * parse.
     */
    public static long getTimeStamp(String time) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = 0;
        try {
            timeStamp = df.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * The local calendar day of a timestamp, as "yyyy-MM-dd".
     */
    public static String ms2DateOnlyDay(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /**
     * Local midnight that starts a "yyyy-MM-dd" day, in milliseconds; 0 when parsing fails.
     */
    public static long Date2ms(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static DateBean time2Date(long time) {
        Date date = new Date();
        date.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateBean dateBean = new DateBean();
        dateBean.setYear("" + calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added and January's 0 becomes "01".
        dateBean.setMonth(addZero((calendar.get(Calendar.MONTH) + 1)));
        dateBean.setDay(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        dateBean.setHour(addZero(calendar.get(Calendar.HOUR_OF_DAY)));
        dateBean.setMinute(addZero(calendar.get(Calendar.MINUTE)));
        dateBean.setSecond(addZero(calendar.get(Calendar.SECOND)));
        return dateBean;
    }

}
