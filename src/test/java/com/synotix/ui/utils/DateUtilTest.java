package com.synotix.ui.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {

    @Test
    public void signDayRunsFromLocalMidnightToTheNext() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, 12, 22, 15, 30);
        long signedAt = calendar.getTimeInMillis();
        calendar.set(2024, Calendar.JUNE, 12, 0, 0, 0);
        long midnight = calendar.getTimeInMillis();

        assertEquals("2024-06-12", DateUtil.ms2DateOnlyDay(signedAt));
        assertEquals(midnight, DateUtil.Date2ms("2024-06-12"));
        // MainActivity.doSign: the time from the sign to the next midnight, when signing opens again.
        long untilNextDay = DateUtil.Date2ms(DateUtil.ms2DateOnlyDay(signedAt)) + 86400000 - signedAt;
        assertEquals(((1 * 60 + 44) * 60 + 30) * 1000L, untilNextDay);
        // A sign just after midnight belongs to that day, not the one before.
        assertEquals("2024-06-12", DateUtil.ms2DateOnlyDay(midnight + 1000));
    }
}
