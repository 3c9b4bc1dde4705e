/*
 * Constant key names grouped under rate_ctrl_rwd: times, text, cta, again, exe and country_out.
 */
package com.synotix.ui.bean;

public interface RateRewardRes {
    String RATE_REWARD_PARAMS = "rate_ctrl_rwd";
    String TIMES = "times";
    String TEXT = "text";
    String CTA = "cta";
    String AGAIN = "again";
    String EXE = "exe";
    String COUNTRY_OUT = "country_out";
}
