/*
 * Decides whether interstitial ads may appear at each screen of the app. Every entry point first
 * checks the stored vip_type preference, and all but worksAd also check remove_ad. Most then ask
 * judgeShowAd, which reads remote settings through SDKAgent.getOnlineParam and compares stored
 * timestamps against intervals in seconds via getAdShow. judgeShowAd writes the ad_time stamp when
 * it approves a throttled placement, so asking it also uses up that placement's interval.
 */
package elmefen.crossstitch.util;

import com.synotix.ui.BasePlatform;
import com.synotix.ui.utils.SpUtil;
import com.yifants.sdk.SDKAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 广告工具类
 */

public class AdUtil {

    /**
     * Ads are on only when vip_type is not 1 and remove_ad is false. Nothing is shown here; the
     * decision is only handed to the SDK as a flag.
     */
    public static void HomeAd(){
        if(SpUtil.getInt("vip_type",0)!=1&&!SpUtil.getBoolean("remove_ad",false)) {
            SDKAgent.setHomeShowInterstitial(true);
        }else{
            SDKAgent.setHomeShowInterstitial(false);
        }
    }

    //完成界面的插屏广告
    public static void finishAd() {
        if(SpUtil.getInt("vip_type",0)!=1&&!SpUtil.getBoolean("remove_ad",false)){
            if(judgeShowAd("n_finish")){
                SDKAgent.showInterstitial("n_finish");
            }
        }
    }

    //按时间间隔展示广告
    public static boolean getAdShow(long nowTime,int time){
        // Compares elapsed milliseconds since nowTime against time seconds. For example, a nowTime
        // exactly one minute old with time 60 gives 60000 >= 60000, so the result is true. A
        // stored time of 0, -1 or 1 makes the elapsed time huge, so an unset timestamp reads as
        // long expired.
        return (System.currentTimeMillis() - nowTime) >= (time*1000);
    }

    //判断奖励视频是否已过间隔时间
    public static boolean isColorVideoRewardStatus(){
        // The interval comes from the interval_time key of the ad_ctrl_video online parameter. A
        // missing or non-numeric value keeps the 60-second default, because the parse exception is
        // swallowed.
        String result = SDKAgent.getOnlineParam("ad_ctrl_video");
        //间隔时间
        Map<String,String> map = BasePlatform.parseParams(result);
        String reward_time = map.get("interval_time");
        int time =60;
        try {
            time =Integer.parseInt(reward_time);
        }catch (Exception e){}
        // The last reward time is only read here and never updated. The default 0 means an unset
        // value passes the check.
        long nowTime = SpUtil.getLong("color_video_reward_time", 0L);
        if (getAdShow(nowTime, time)){
            return true;
        }
        return false;
    }

    //判断广告是否展示
    public static boolean judgeShowAd(String type){

        // The flag starts false, so a null parameter map, or an install still inside the new_delay
        // window, yields no ad.
        boolean isShow = false;
        String adCtrl_ = SDKAgent.getOnlineParam("ad_ctrl");
        Map<String,String> map = BasePlatform.parseParams(adCtrl_);

        if (map!=null){
            String interval_time_ =map.get("interval_time");
            String interval_node_=map.get("interval_node");
            String new_delay_ = map.get("new_delay");

            String interval_time,interval_node,new_delay;

            // Blank values fall back to 10 seconds between throttled ads, no throttled placements,
            // and a 300-second grace period after first open. A non-numeric value makes
            // Integer.parseInt below throw NumberFormatException.
            interval_time = (interval_time_==null||"".equals(interval_time_))? "10" : interval_time_;
            interval_node = (interval_node_==null||"".equals(interval_node_)) ? "" :  interval_node_;
            new_delay = (new_delay_==null||"".equals(new_delay_))? "300" : new_delay_;

            long nowTime = SpUtil.getLong("first_open_app",-1);

            if (getAdShow(nowTime,Integer.parseInt(new_delay))){
                List<String> list;
                try{
                    // interval_node is a comma-separated list of placement names. An empty string
                    // splits into one empty entry, so no real type matches it.
                    String[] writes = interval_node.split(",");
                    list = Arrays.asList(writes);
                }catch (Exception e){
                    list = new ArrayList<String>();
                    e.printStackTrace();
                }
                // Listed placements are throttled by the shared ad_time stamp, while unlisted ones
                // show whenever the grace period is over. Example with interval_node "n_play" and
                // interval_time 10: the first n_play call stores the current time and returns
                // true, a call 5 s later returns false, and a call 12 s later returns true.
                if (list.contains(type)){
                    long adTime = SpUtil.getLong("ad_time",1);
                    if (getAdShow(adTime,Integer.parseInt(interval_time))){
                        // The stamp is set only on approval, so refused calls do not push back the
                        // next allowed time. All listed placements share this one stamp.
                        SpUtil.putLong("ad_time",System.currentTimeMillis());
                        isShow = true;
                    }
                }else{
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    //生成作品界面的插屏广告
    public static void worksAd() {
        // Only vip_type is checked here, not remove_ad.
        if(SpUtil.getInt("vip_type",0)!=1){
            if(judgeShowAd("n_works")){
                SDKAgent.showInterstitial("n_works");
            }
        }
    }

    //游戏界面的插屏广告
    public static void playAd(){
        if(SpUtil.getInt("vip_type",0)!=1&&!SpUtil.getBoolean("remove_ad",false)){
            if(judgeShowAd("n_play")){
                SDKAgent.showInterstitial("n_play");
            }
        }
    }

    //开屏广告
    public static void splashAd(){
        if(SpUtil.getInt("vip_type",0)!=1&&!SpUtil.getBoolean("remove_ad",false)) {
            // The splash uses the "home" placement and bypasses judgeShowAd, so neither the grace
            // period nor the interval applies.
            SDKAgent.showInterstitial("home");
        }
    }

}
