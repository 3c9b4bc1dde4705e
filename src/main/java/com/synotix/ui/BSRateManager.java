/*
 * Decides whether a rating prompt should appear at a given usage count, and acts on the star
 * rating the user picks in it. getCtlRate and getRwdRate read a remote parameter string through
 * SDKAgent and turn it into a map with BasePlatform.parseParams. They answer through a
 * GetRateDialogListener with either a RateDialogDetail or null, where null means no prompt. The
 * stored RATE_TYPE value steers the choice: RATE_NONE uses the normal count list, RATE_BAD
 * switches to the Filter prompt, and any other stored value gets null. clickRateStar asks
 * getCtlRate again for the star threshold, then routes to clickGoodRate or clickBadRate;
 * clickBadRate stores RATE_BAD for later queries.
 */
package com.synotix.ui;

import android.content.Context;
import android.text.TextUtils;

import com.synotix.ui.bean.RateDialogDetail;
import com.synotix.ui.listener.GetRateDialogListener;
import com.synotix.ui.utils.AarL;
import com.synotix.ui.utils.SpUtil;
import com.yifants.sdk.SDKAgent;

import java.util.Map;

/**
 * 应用评分管理类
 */
public class BSRateManager {

    /**
     * Counts reward prompts handed out by getRwdRate in this process; it lives only in memory, not
     * in SpUtil, so it starts again at 0 in a new process.
     */
    private int mRewardCounter = 0;
    /**
     * 跳转评分的时间
     */
    public static final String GOTO_RATE_STARTTIME = "goto_rate_starttime";
    /**
     * sp中的key
     */
    public static final String RATE_TYPE = "USER_RATE_TYPE";
    public static final String KEY_RATE_RESULT = "key_rate_result";
    public static final String KEY_RATE_TIME = "key_rate_time";
    /**
     * 广播中的action
     */
    public static final String ACTION_USER_RATE_MESSAGE = "USER_RATE_MESSAGE";
    /**
     * 评分成功，评分失败
     */
    public static final String RATE_RESULT_SUCCESS = "RATE_RESULT_SUCCESS";
    public static final String RATE_RESULT_FAILURE = "RATE_RESULT_FAILURE";
    /**
     * 评分好
     */
    public static final int RATE_GOOD = 1;
    /**
     * 评分不好
     */
    public static final int RATE_BAD = 2;
    /**
     * 未评分
     */
    public static final int RATE_NONE = 0;
    /**
     * 评分等待秒数
     */
    private int rateSecond = 3;

    /**
     * 点击稍后时的次数，该次数不再弹评分，默认-99，表示没有
     **/
    private int laterValue = -99;


    public static final int REQUEST_CODE_RATE = 9999;

    /**
     * 评分的引导类型
     */
    public enum RateType {
        /**
         * The "type" online parameter is used as an index into values(), so this order is part of
         * the contract: 0 is RWD, 1 Requst, 2 Collect and 3 Filter. Reordering or inserting
         * constants changes which type a remote value selects.
         */
        RWD,
        Requst,
        Collect,
        Filter
    }

    /**
     * Holding the instance in a nested class defers its creation until the first getInstance call,
     * when the JVM initialises Holder exactly once.
     */
    private static class Holder {
        public static final BSRateManager INSTANCE = new BSRateManager();
    }


    private BSRateManager() {

    }

    public static BSRateManager getInstance() {
        return BSRateManager.Holder.INSTANCE;
    }


    /**
     * 点击星数评分，好评或者差评
     */
    public void clickRateStar(final Context activity, int rateStar, int times, final String myEmail) {
        AarL.e("clickRateStar Input param   times=" + times);
        // The star threshold comes from the same lookup that decides whether a prompt is shown, so
        // if getCtlRate yields null for this count (prompts disabled, count not listed, rate type
        // neither none nor bad, or laterValue matches), the tap does nothing.
        getCtlRate(times, new GetRateDialogListener() {
            @Override
            public void getRateDialogListener(RateDialogDetail rateDialogDetail) {
                if (rateDialogDetail == null) {
                    return;
                }

                String star = rateDialogDetail.getStar();
                if (TextUtils.isEmpty(star)) {
                    return;
                }
                try {
                    // The threshold is inclusive: with star "4", a rating of 4 or 5 counts as good
                    // and 3 or lower as bad; a non-numeric star throws, is caught below and
                    // nothing happens.
                    int starLimit = Integer.parseInt(star);
                    if (rateStar >= starLimit) {
                        //好评
                        clickGoodRate(activity);
                    } else {
                        //差评
                        clickBadRate(activity, myEmail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * 点击后稍后提示
     */
    public void clickLater(int times) {
        AarL.e("clickLater Input param   times=" + times);
        // Only the most recent "later" count is remembered; getCtlRate returns null when asked for
        // exactly this count, and getCtlRate sets it back to -99 once it produces a prompt.
        this.laterValue = times;

    }


    /**
     * 点击了差评后
     */
    public void clickBadRate(final Context activity, final String email) {
        // Persisting RATE_BAD makes later getCtlRate calls match against times_hate instead of
        // times, and makes both lookups return the Filter type.
        SpUtil.putInt(BSRateManager.RATE_TYPE, RATE_BAD);

        BasePlatform.sendEmail(activity, email, null);
    }


    /**
     * 点击了好评后
     */
    public void clickGoodRate(final Context activity) {
        BasePlatform.rate(activity);
        // RATE_TYPE is not written on this path; only the time the rating screen was opened is
        // stored, under GOTO_RATE_STARTTIME.
        SpUtil.putLong(BSRateManager.GOTO_RATE_STARTTIME, System.currentTimeMillis());
    }

    /**
     * Every early exit and the fallthrough after the catch call the listener with null, so callers
     * should read null as "show nothing".
     */
    public void getCtlRate(int times, GetRateDialogListener listener) {
        AarL.e("getCtlRate Input param   times=" + times);
        try {
            if (laterValue == times) {
                listener.getRateDialogListener(null);
                return;
            }
            String timesStr = times + "";
            // A key missing from the parsed map comes back as null; calling split on it throws,
            // which is caught below and leaves the array null, so no count can match.
            String onlineParam = SDKAgent.getOnlineParam("rate_ctrl");
            AarL.e("onlineParam=" + onlineParam);
            Map<String, String> stringStringMap = BasePlatform.parseParams(onlineParam);
            String exe = stringStringMap.get("exe");
            // Any exe value other than "0", including a missing one, leaves prompts enabled.
            if ("0".equals(exe)) {
                listener.getRateDialogListener(null);
                return;
            }
            int rateType = SpUtil.getInt(RATE_TYPE, RATE_NONE);
            AarL.e("rateType=" + rateType);
            String[] timesArray = null;
            try {
                timesArray = stringStringMap.get("times").split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] hateTimesArray = null;
            try {
                hateTimesArray = stringStringMap.get("times_hate").split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            RateDialogDetail rateDialogDetail = null;
            if (rateType == RATE_NONE) {
                if (timesArray != null) {
                    for (String s : timesArray) {
                        // Counts are compared as strings, so times 6 matches an entry "6" but not
                        // " 6" or "06"; with times "3,6" only the third and sixth counts get a
                        // prompt.
                        if (timesStr.equals(s)) {
                            rateDialogDetail = new RateDialogDetail();
                            // Producing a prompt clears the "later" marker so that count is no
                            // longer suppressed.
                            laterValue=-99;
                            // A type value that is not a number or lies outside 0..3 throws here,
                            // and the outer catch then reports null.
                            rateDialogDetail.setType(RateType.values()[Integer.parseInt(stringStringMap.get("type"))]);
                            rateDialogDetail.setStar(stringStringMap.get("star"));
                            break;
                        }
                    }
                }
                listener.getRateDialogListener(rateDialogDetail);
                return;
            } else if (rateType == RATE_BAD) {
                if (hateTimesArray != null) {
                    for (String s : hateTimesArray) {
                        if (timesStr.equals(s)) {
                            rateDialogDetail = new RateDialogDetail();
                            laterValue=-99;
                            rateDialogDetail.setStar(stringStringMap.get("star"));
                            rateDialogDetail.setType(RateType.Filter);
                            break;
                        }
                    }
                }
                listener.getRateDialogListener(rateDialogDetail);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the stored rate type is neither RATE_NONE nor RATE_BAD (for example
        // RATE_GOOD), or when anything above threw.
        listener.getRateDialogListener(null);
    }

    /**
     * Decides reward-linked prompts from the separate rate_ctrl_rwd parameter set; unlike
     * getCtlRate it ignores laterValue and keeps its own in-process quota.
     */
    public void getRwdRate(int times, GetRateDialogListener listener) {
        AarL.e("getRwdRate Input param   times=" + times);
        try {
            // A true result from SDKAgent.getCheckCtrl suppresses reward prompts before any
            // parameter is read.
            if (SDKAgent.getCheckCtrl()) {
                listener.getRateDialogListener(null);
                return;
            }
            String timesStr = times + "";
            String onlineParam = SDKAgent.getOnlineParam("rate_ctrl_rwd");
            AarL.e("onlineParam=" + onlineParam);
            Map<String, String> stringStringMap = BasePlatform.parseParams(onlineParam);
            String exe = stringStringMap.get("exe");
            if ("0".equals(exe)) {
                listener.getRateDialogListener(null);
                return;
            }
            int rateType = SpUtil.getInt(RATE_TYPE, RATE_NONE);
            AarL.e("rateType=" + rateType);
            String[] timesArray = null;
            try {
                timesArray = stringStringMap.get("times").split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] countryOut = null;
            try {
                countryOut = stringStringMap.get("country_out").split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean inCountry = false;
            // A user whose SDKAgent.getGeo value equals any entry of country_out never gets a
            // reward prompt; a null geo never matches.
            String geo = SDKAgent.getGeo();
            if (countryOut != null) {
                for (String s : countryOut) {
                    if (geo != null && geo.equals(s)) {
                        inCountry = true;
                        break;
                    }
                }
            }

            if (inCountry) {
                listener.getRateDialogListener(null);
                return;
            }
            // The "again" key is required: if it is missing or not a number, parseInt throws and
            // the catch reports null, so no reward prompt can appear.
            int rwdAgain = Integer.parseInt(stringStringMap.get("again"));

            // The quota check runs before matching and the counter rises after each match, so
            // "again" = 2 allows three prompts: counter values 0, 1 and 2 pass, and at 3 the check
            // returns null.
            if (mRewardCounter > rwdAgain) {
                listener.getRateDialogListener(null);
                return;
            }

            RateDialogDetail rateDialogDetail = null;
            // Both branches match against the same times list; a user who rated badly gets the
            // Filter type, while the RATE_NONE prompt leaves the type unset.
            if (rateType == RATE_NONE) {
                if (timesArray != null) {
                    for (String s : timesArray) {
                        if (timesStr.equals(s)) {
                            rateDialogDetail = new RateDialogDetail();
                            rateDialogDetail.setAgain(stringStringMap.get("again"));
                            rateDialogDetail.setCta(stringStringMap.get("cta"));
                            rateDialogDetail.setTitle(stringStringMap.get("text"));
                            mRewardCounter++;
                            break;
                        }
                    }
                }

                listener.getRateDialogListener(rateDialogDetail);
                return;
            } else if (rateType == RATE_BAD) {
                if (timesArray != null) {
                    for (String s : timesArray) {
                        if (timesStr.equals(s)) {
                            rateDialogDetail = new RateDialogDetail();
                            rateDialogDetail.setAgain(stringStringMap.get("again"));
                            rateDialogDetail.setCta(stringStringMap.get("cta"));
                            rateDialogDetail.setTitle(stringStringMap.get("text"));
                            rateDialogDetail.setType(RateType.Filter);
                            mRewardCounter++;
                            break;
                        }
                    }
                }


                listener.getRateDialogListener(rateDialogDetail);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.getRateDialogListener(null);
    }

    public int getRateSecond() {
        return rateSecond;
    }

    public void setRateSecond(int rateSecond) {
        this.rateSecond = rateSecond;
    }

}
