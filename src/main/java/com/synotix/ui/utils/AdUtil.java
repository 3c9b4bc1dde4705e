/*
 * Decides whether interstitial ads and the rating prompt may appear, using online parameters
 * fetched through SDKAgent and timestamps kept in SpUtil. parseParams turns each parameter string
 * into key/value pairs, and missing keys get defaults. getAdShow is the shared time test: it
 * compares a stored millisecond timestamp against a delay in seconds. playAd, worksAd and finishAd
 * skip users whose VIP_TYPE is 1 and then ask judgeShowAd, which also records the showing time
 * that throttles later calls.
 */
package com.synotix.ui.utils;

import com.yifants.sdk.SDKAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtil {

    /**
     * Preference key read by evaluate; an unset value counts as true.
     */
    public static final String MAIN_RATE_SHOW = "main_rate";

    public static final String COLOR_VIDEO_REWARD_TIME = "color_video_reward_time";
    // 首次打开APP的时间
    public static final String FIRST_OPEN_APP = "first_open_app";

    /**
     * Preference key holding the millisecond time of the last throttled interstitial; every node
     * that judgeShowAd throttles shares this one value.
     */
    public static final String AD_TIME = "ad_time";

    public static final String VIP_TYPE = "vip_type"; //vip类型： 1：avip

    private AdUtil() {
    }

    /**
     * 评分管控（原生评分——插屏）
     */
    public static boolean evaluate() {
        // Defaults to true, so a missing or unparseable control leaves the interstitial path in
        // place.
        boolean isAd = true;

        if (!SDKAgent.getCheckCtrl()) {
            String rate_req = SDKAgent.getOnlineParam("rate_ctrl_req");
            Map<String, String> map = AdUtil.parseParams(rate_req);
            String exe = map.get("exe");//1：原生、外跳、不弹破图  2：原生评分引导去外跳
            int i_exe = 0;
            try {
                // A missing or non-numeric exe leaves i_exe at 0, which keeps isAd true.
                i_exe = Integer.parseInt(exe);
            } catch (Exception e) {

            }
            // evaluate returns false only when exe is 1 or 2 and the main_rate preference is unset
            // or true.
            if ((i_exe == 1 || i_exe == 2) && SpUtil.getBoolean(AdUtil.MAIN_RATE_SHOW, true)) {
                isAd = false;
            }
        }

        return isAd;
    }

    public static boolean isColorVideoRewardStatus() {
        String ad_video = SDKAgent.getOnlineParam("ad_ctrl_video");
        Map<String, String> map_video = AdUtil.parseParams(ad_video);
        String interval_time = map_video.get("interval_time");
        // Fallback of 60 seconds when interval_time is absent or not an integer.
        int delayTime = 60;
        try {
            delayTime = Integer.parseInt(interval_time);
        } catch (Exception e) {
            // int转换失败
        }
        // An unset timestamp reads as 0, so the interval has long passed and the reward is
        // available; nothing in this class writes this key.
        long beforeTime = SpUtil.getLong(AdUtil.COLOR_VIDEO_REWARD_TIME, 0L);
        if (getAdShow(beforeTime, delayTime)) {//时间已经过了，那么就可以看视频获得广告免费时长
            return true;
        }
        return false;
    }

    /***
     *  判断时间是否生效
     */
    public static boolean judgeNewTime() {
        boolean isNewShow = true;
        String ad_ctrl = SDKAgent.getOnlineParam("ad_ctrl");
        Map<String, String> map = AdUtil.parseParams(ad_ctrl);
        // parseParams never returns null, so this branch always runs.
        if (map != null) {
            String new_delay = map.get("new_delay");
            if (new_delay == null || "".equals(new_delay)) {
                new_delay = "300";
            }
            // The default of -1 makes an unrecorded first-open time count as elapsed.
            long beforeTime = SpUtil.getLong(AdUtil.FIRST_OPEN_APP, -1);
            // Unlike evaluate, this does not catch a non-numeric new_delay, and Integer.parseInt
            // throws NumberFormatException.
            isNewShow = AdUtil.getAdShow(beforeTime, Integer.parseInt(new_delay));
        }
        return isNewShow;
    }

    /***
     *  判断该节点的广告是否要显示了
     */
    public static boolean judgeShowAd(String adNode) {
        boolean isAd = false;
        String ad_ctrl = SDKAgent.getOnlineParam("ad_ctrl");
        Map<String, String> map = AdUtil.parseParams(ad_ctrl);
        if (map != null) {
            String interval_time = map.get("interval_time");
            String interval_node = map.get("interval_node");
            String new_delay = map.get("new_delay");
            // Defaults are 10 seconds between throttled ads and 300 seconds after first open.
            if (interval_time == null || "".equals(interval_time)) {
                interval_time = "10";
            }
            if (interval_node == null || "".equals(interval_node)) {
                interval_node = "";
            }
            if (new_delay == null || "".equals(new_delay)) {
                new_delay = "300";
            }
            long beforeTime = SpUtil.getLong(AdUtil.FIRST_OPEN_APP, -1);
            // judgeShowAd returns false until new_delay seconds have passed since the first-open
            // time.
            boolean isNewShow = AdUtil.getAdShow(beforeTime, Integer.parseInt(new_delay));
            if (isNewShow) {
                boolean isHasShow = true;
                List<String> listString;
                try {
                    // An empty interval_node splits to a single empty string, so no named node
                    // matches and none is throttled.
                    listString = Arrays.asList(interval_node.split(","));
                } catch (Exception e) {
                    listString = new ArrayList<>();
                    e.printStackTrace();
                }
                // Only nodes listed in interval_node share the AD_TIME cooldown; unlisted nodes
                // pass straight through. Example with interval_node "n_play,n_works" and
                // interval_time 10: n_play passes at t and stamps AD_TIME, n_works is refused at
                // t+4 s, and either node passes again from t+10 s.
                if (listString.contains(adNode)) {
                    long before = SpUtil.getLong(AdUtil.AD_TIME, 1);
                    isHasShow = AdUtil.getAdShow(before, Integer.parseInt(interval_time));
                    if (isHasShow) {
                        // The stamp is written as soon as the check passes, before the caller
                        // shows anything.
                        SpUtil.putLong(AdUtil.AD_TIME, System.currentTimeMillis());
                    } else {
                        //不要使用
                        isAd = false;
                    }
                }
                if (isHasShow) {
                    isAd = true;
                }
            }
        }
        return isAd;
    }

    /**
     * Returns true when at least timeDelay seconds have passed since timeMillis, and the boundary
     * itself counts as passed. Example: timeMillis 1000, timeDelay 10 and now 11000 give interval
     * 10000 >= 10000, so true. timeDelay * 1000 is computed in int before widening, so it stays
     * exact only up to 2147483 seconds.
     */
    public static boolean getAdShow(long timeMillis, int timeDelay) {
        long msTime = System.currentTimeMillis();
        long interval = msTime - timeMillis;
        long scale = timeDelay * 1000;
        if (interval >= scale) {
            //当前时间距上次显示已经超过设定的时间
            return true;
        } else {
            // 当前时间距上次显示不足设定的时间
            return false;
        }
    }

    /**
     * Reads pairs written as {key=value}: "{exe=1} {interval_time=30}" gives exe→1 and
     * interval_time→30. Text outside braces is ignored and keys and values are trimmed. A value
     * keeps any later '='. A pair with no '=' or an empty key is skipped, and a repeated key keeps
     * its last value. Null or blank input gives an empty map.
     */
    public static Map<String, String> parseParams(String str) {
        Map<String, String> map = new HashMap<>();
        if (str == null || "".equals(str.trim())) {
            return map;
        }
        str = str.trim();
        int start;

        while ((start = str.indexOf('{')) >= 0) {
            int end = str.indexOf('}');
            // Stops when no '}' remains or a '}' comes before the next '{', and the rest of the
            // string is dropped.
            if (end < start) break;
            String param = str.substring(start + 1, end);
            if (param.indexOf("=") > 0) {
                int idx = param.indexOf("=");
                String key = param.substring(0, idx).trim();
                String value = param.substring(idx + 1).trim();
                map.put(key, value);
            }
            str = str.substring(end + 1);
        }

        return map;
    }

    /**
     * Shows the n_play interstitial unless the user has VIP_TYPE 1 or judgeShowAd refuses; worksAd
     * and finishAd follow the same pattern with their own node names.
     */
    public static void playAd() {
        if (SpUtil.getInt(VIP_TYPE, 0) == 1) {//1：avip
            return;
        }
        if (judgeShowAd("n_play")) {
            SDKAgent.showInterstitial("n_play");
        }
    }

    /**
     * 主页的插屏广告开关
     */
    public static void HomeAd(){
        // Sets the SDK's home interstitial flag from VIP_TYPE as it stands at the time of this
        // call.
        if (SpUtil.getInt(VIP_TYPE, 0) == 1) {//1：avip
            SDKAgent.setHomeShowInterstitial(false);
        } else {
            SDKAgent.setHomeShowInterstitial(true);
        }
    }

    public static void worksAd() {
        if (SpUtil.getInt(VIP_TYPE, 0) == 1) {//1：avip
            return;
        }
        if (judgeShowAd("n_works")) {
            SDKAgent.showInterstitial("n_works");
        }
    }

    public static void finishAd() {
        if (SpUtil.getInt(VIP_TYPE, 0) == 1) {//1：avip
            return;
        }
        if (judgeShowAd("n_finish")) {
            SDKAgent.showInterstitial("n_finish");
        }
    }

    /**
     * Unlike the other nodes, the home interstitial skips judgeShowAd, so neither the first-open
     * delay nor the AD_TIME cooldown applies and no stamp is written.
     */
    public static void splashAd() {
        if (SpUtil.getInt(VIP_TYPE, 0) == 1) {//1：avip
            return;
        }
        SDKAgent.showInterstitial("home");
    }

}
