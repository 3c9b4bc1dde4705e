/*
 * Constant key names grouped under rate_ctrl: type, two counts, star and exe.
 */
package com.synotix.ui.bean;

public interface RateContrlRes {
    String RATE_CONTROLL_PARAMS = "rate_ctrl";
    String TYPE = "type";
    String TIMES = "times";
    String TIMES_HATE = "times_hate";
    String STAR = "star";
    String EXE = "exe";
}
