package com.synotix.ui.bean;

/**
 * A local date split into zero-padded parts, e.g. year "2024", month "01", day "09";
 * year + month + day is the per-day key of the login table.
 */
public class DateBean {
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String second;

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }
}
