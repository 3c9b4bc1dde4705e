package com.synotix.ui.bean;

/**
 * The parts of a network time string such as "Thu, 08 Dec 2011 00:00:18 GMT", as
 * BasePlatform.getGmtTime splits it: weekDay "Thu,", day "08", month "Dec", year "2011",
 * time "00:00:18".
 */
public class GmtTime {
    private String weekDay;
    private String day;
    private String month;
    private String year;
    private String time;

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getTime() {
        return time;
    }

    public String getYear() {
        return year;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
