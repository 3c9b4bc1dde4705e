/*
 * Builds weighted-random lists of in-app ad recommendations from online parameters read through
 * SDKAgent, and opens an ad when it is clicked. Both list builders read op_ctrl and give each
 * listed app a weight range laid end to end. sortRmdApp then draws the apps one by one into a
 * random order that favours heavier weights, and each drawn name becomes an RmdAd built from its
 * own op_info_ parameter. getInnerRmdList filters through getRmdAd, while newGetInnerRmdList
 * filters through getNewRmdAd with click limits and package rules. clickInnerRmdAd dispatches on
 * the action URL scheme and, for named ads, saves the jump time and name in SpUtil.
 */
package com.synotix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.synotix.ui.bean.RmdAd;
import com.synotix.ui.bean.RmdApp;
import com.synotix.ui.database.AarDbManager;
import com.synotix.ui.utils.AarL;
import com.synotix.ui.utils.SpUtil;
import com.yifants.sdk.SDKAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 广告推荐管理
 *
 */

public class BSInnerRmdManager {

    /**
     * Written together with GOTO_AD_NAME by clickInnerRmdAd after it opens a web or store link,
     * and only for an ad that carries a name; of the two builders here, only getNewRmdAd sets one.
     */
    public static final String GOTO_AD_STARTTIME="goto_ad_starttime";//跳转广告时间
    public static final String GOTO_AD_NAME="goto_ad_name";//跳转广告名称

    public static BSInnerRmdManager getInstance() {
        return BSInnerRmdManager.Holder.INSTANCE;
    }

    private BSInnerRmdManager() {

    }

    /**
     * Guards only the check-and-set of isGeting; the list itself is built outside the lock.
     */
    private final Object mObject = new Object();
    /**
     * Checked and set inside the lock, so only one caller builds the list at a time; every exit
     * path has to reset it or the method returns null forever.
     */
    private volatile boolean isGeting = false;


    /**
     * Lock and busy flag of newGetInnerRmdList, kept apart from those of getInnerRmdList so a call
     * of one never turns away a call of the other; the same reset rule holds for isNewGeting.
     */
    private final Object mNewObject = new Object();
    private volatile boolean isNewGeting = false;


    /**
     * The next app's range starts where the last range in the list ends, or at 0 for the first
     * app, so ranges follow each other without gaps.
     */
    private int getAppWeightStart(List<RmdApp> appList) {
        if (appList == null || appList.size() == 0) {
            return 0;
        }
        return appList.get(appList.size() - 1).getWeightEnd();
    }

    /**
     * The end is the previous end plus this app's weight: weights 4 then 6 give [0,4) and [4,10),
     * and a weight of 0 gives an empty range that no pick can hit.
     */
    private int getAppWeightEnd(List<RmdApp> appList, int weight) {
        if (appList == null || appList.size() == 0) {
            return weight + 0;
        }
        return appList.get(appList.size() - 1).getWeightEnd() + weight;
    }


    /**
     * Sum of all weights, used as the bound of Random.nextInt, which throws unless the bound is
     * positive. An empty list or a non-positive sum falls back to 1, and if every weight is 0 the
     * pick of 0 lands in no range, so nothing is drawn.
     */
    private int getRandomMax(List<RmdApp> appList) {
        if (appList == null || appList.size() == 0) {
            return 1;
        }
        int count = 0;
        for (RmdApp r : appList) {
            count = count + r.getWeight();
        }
        if (count > 0) {
            return count;
        }
        return 1;
    }


    /**
     * 获取推荐广告
     */
    private RmdAd getRmdAd(Context context, String adName) {
        if (TextUtils.isEmpty(adName)) {
            return null;
        }

        // Each app has its own online parameter named op_info_ plus its name; a missing or empty
        // parsed map drops the app.
        String onlineParam = SDKAgent.getOnlineParam("op_info_" + adName);
        AarL.e("getRmdAd onlineParam=" + onlineParam);
        Map<String, String> map = BasePlatform.parseParams(onlineParam);
        if (map == null || map.size() == 0) {
            return null;
        }

        String pkgName = map.get("package");
        // An app whose package is already installed is not recommended; without a package entry
        // this check is skipped.
        if (!TextUtils.isEmpty(pkgName)) {
            if (BasePlatform.hasInstall(context, pkgName)) {
                return null;
            }
        }

        String actionUrl = map.get("action");
        // A missing action passes and is stored as null, but a present one must use one of the
        // four schemes that clickInnerRmdAd opens.
        if (actionUrl != null) {
            if (!actionUrl.startsWith("http://")
                    && !actionUrl.startsWith("https://")
                    && !actionUrl.startsWith("market://")
                    && !actionUrl.startsWith("fbgroup://")) {
                return null;
            }
        }


        // adName is left unset here, unlike in getNewRmdAd.
        RmdAd rmdAd = new RmdAd();
        rmdAd.setPkgName(map.get("package"));
        rmdAd.setImgUrl(map.get("img"));
        rmdAd.setActionUrl(actionUrl);

        return rmdAd;
    }


    /**
     * Same op_info_ lookup as getRmdAd, but with other filters applied in this order: click limit,
     * pkg_in, pkg_out, then a required action. The package field is not checked for installation,
     * and the ad keeps its name so clicks on it can be recorded.
     */
    private RmdAd getNewRmdAd(Context context, String adName) {
        if (TextUtils.isEmpty(adName)) {
            return null;
        }
        String onlineParam = SDKAgent.getOnlineParam("op_info_" + adName);
        AarL.e("getNewRmdAd onlineParam=" + onlineParam);
        Map<String, String> map = BasePlatform.parseParams(onlineParam);
        if (map == null || map.size() == 0) {
            return null;
        }


        //是否超过次数了
        boolean timesBreak = isTimesBreak(map, context, adName);
        if (timesBreak) {
            AarL.e("getNewRmdAd isTimesBreak");
            return null;
        }


        //pkg_in-----start
        boolean pkgInBreak = isPkgInBreak(map, context);
        if(pkgInBreak){
            AarL.e("getNewRmdAd isPkgInBreak");
            return null;
        }
        //pkg_in 结束

        //pkg_out 开始
        boolean pkgOutBreak = isPkgOutBreak(map, context);
        if(pkgOutBreak){
            AarL.e("getNewRmdAd isPkgOutBreak");
            return null;
        }
        //pkg_out 结束


        String actionUrl = map.get("action");
        // Unlike in getRmdAd, an absent or empty action drops the ad.
        if(TextUtils.isEmpty(actionUrl)){
            AarL.e("getNewRmdAd actionUrl null");
            return null;
        }

        if (actionUrl != null) {
            if (!actionUrl.startsWith("http://")
                    && !actionUrl.startsWith("https://")
                    && !actionUrl.startsWith("market://")
                    && !actionUrl.startsWith("fbgroup://")) {
                return null;
            }
        }


        RmdAd rmdAd = new RmdAd();
        rmdAd.setAdName(adName);
        rmdAd.setPkgName(map.get("package"));
        rmdAd.setImgUrl(map.get("img"));
        rmdAd.setActionUrl(actionUrl);
        return rmdAd;

    }


    /**
     * Returns true, meaning skip the ad, when any package in the comma-separated pkg_in list is
     * not installed; with pkg_in=a,b and only a installed, the result is true. An absent list or
     * an exception means show, and entries are not trimmed.
     */
    private boolean isPkgInBreak(Map<String, String> map,Context context){
        String pkgIn = map.get("pkg_in");
        if(TextUtils.isEmpty(pkgIn)){
            return false;
        }

        //都安装了，才显示
        try {
            boolean isInstall = true;//默认都安装了
            String[] split = pkgIn.split(",");
            if(split!=null&&split.length!=0){
                for (String aSplit : split) {
                    boolean hasInstall = BasePlatform.hasInstall(context, aSplit);
                    if (!hasInstall) {
                        isInstall = false;
                        break;
                    }
                }
            }
            return !isInstall;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }



    }


    /**
     * Returns true, meaning skip, as soon as one package in pkg_out is installed; with pkg_out=a,b
     * and b installed, the result is true. An absent list or an exception means show.
     */
    private boolean isPkgOutBreak(Map<String, String> map,Context context){

        //没有安装才显示

        String pkgOut = map.get("pkg_out");
        if(TextUtils.isEmpty(pkgOut)){
            return false;
        }
        try {
            boolean isInstall=false;//默认都没有安装的
            String[] split = pkgOut.split(",");
            if(split!=null&&split.length!=0){
                for (String aSplit : split) {
                    boolean hasInstall = BasePlatform.hasInstall(context, aSplit);
                    if (hasInstall) {
                        isInstall = true;
                        break;
                    }
                }
            }
            return isInstall;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }



    }


    /**
     * Compares the click count stored by AarDbManager for this ad with the times parameter. The ad
     * is dropped only when clicks exceed the limit, so times=3 still shows it after 3 clicks and
     * drops it after 4; no limit, or any exception, keeps the ad.
     */
    private boolean isTimesBreak(Map<String, String> map, Context context, String adName) {

        try {

            AarL.e("isTimesBreak 开始计算次数");
            int clickTimes = AarDbManager.getInstance(context).queryInnerAdClick(adName);

            String serverTime = map.get("times");
            AarL.e("isTimesBreak time=" + clickTimes + "，serverTime=" + serverTime);
            if (TextUtils.isEmpty(serverTime)) {
                return false;
            }


            int maxTimes = BasePlatform.string2Int(serverTime);
            if (maxTimes < clickTimes) {
                //已经超过点击次数了
                AarL.e("已经超过可点击次数了");
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }








    /**
     * 广告排序
     * 并填充taget
     */
    private void sortRmdApp(Random random, List<RmdApp> src, List<RmdApp> taget, int count) {


        // Ends the recursion once every app has been drawn; src is consumed, so on return it holds
        // only apps that were never drawn.
        if (src == null || src.size() == 0) {
            return;
        }

        // Caps the recursion at 100 calls, which is what ends it when the remaining apps have zero
        // weight and can never be picked; those apps never reach taget.
        if (count >= 100) {
            return;
        }

        // With ranges [0,3), [3,8), [8,10), pick=5 selects the second app; it is removed and the
        // third becomes [3,5).
        int pick = random.nextInt(getRandomMax(src));


        int finPosition = -1;

        int len = src.size();
        for (int i = 0; i < len; i++) {
            RmdApp r = src.get(i);
            if (r.getWeightStart() <= pick && pick < r.getWeightEnd()) {
                finPosition = i;
                break;
            }
        }

        if (finPosition != -1) {
            RmdApp rm = src.get(finPosition);

            // A fresh copy goes into taget, holding the ranges as they were when drawn; the
            // shifting below changes only the apps still in src.
            RmdApp c = new RmdApp();
            c.setAppName(rm.getAppName());
            c.setWeight(rm.getWeight());
            c.setWeightStart(rm.getWeightStart());
            c.setWeightEnd(rm.getWeightEnd());

            taget.add(c);


            // Apps after the removed one move down by its weight, so the ranges stay contiguous
            // from 0 and their total matches the next getRandomMax bound.
            for (int j = finPosition + 1; j < src.size(); j++) {
                src.get(j).setWeightStart(src.get(j).getWeightStart() - rm.getWeight());
                src.get(j).setWeightEnd(src.get(j).getWeightEnd() - rm.getWeight());
            }

            src.remove(rm);
        }
        count = count + 1;
        sortRmdApp(random, src, taget, count);

    }


    private static class Holder {
        public static final BSInnerRmdManager INSTANCE = new BSInnerRmdManager();
    }


    /**
     * Returns null when another call is still running, when exe is 0, when there are no app names,
     * or on any exception; otherwise it returns a list, possibly empty, in weighted random order.
     */
    public List<RmdAd> getInnerRmdList(Context context) {


        synchronized (mObject) {
            if (isGeting) {
                return null;
            }
            isGeting = true;
        }

        long startTime = System.currentTimeMillis();
        try {

            // op_ctrl carries exe, a comma-separated apps list and, for each app, its weight under
            // a key equal to the app name.
            String onlineParam = SDKAgent.getOnlineParam("op_ctrl");


            Log.e("hecp", "getInnerRmdList onlineParam=" + onlineParam);

            Map<String, String> map = BasePlatform.parseParams(onlineParam);


            String exe = map.get("exe");
            if ("0".equals(exe)) {
                //没有推荐了
                isGeting = false;
                return null;
            }


            String apps = map.get("apps");
            String[] appName = null;
            // A missing apps entry makes split throw, and the catch leaves appName null, which
            // returns null below. An empty apps string splits into one empty name, which is
            // skipped, giving an empty list.
            try {
                appName = apps.split(",");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (appName == null || appName.length == 0) {
                isGeting = false;
                return null;

            }




            //加权随机取列表
            List<RmdApp> appList = new ArrayList<>();
            for (String anAppName : appName) {
                if (!TextUtils.isEmpty(anAppName)) {
                    RmdApp r = new RmdApp();
                    r.setAppName(anAppName);
                    // With apps=a,b and a=3, b=7 in op_ctrl, a gets [0,3) and b gets [3,10).
                    int weight = BasePlatform.string2Int(map.get(anAppName));
                    r.setWeight(weight);
                    r.setWeightStart(getAppWeightStart(appList));
                    r.setWeightEnd(getAppWeightEnd(appList, weight));
                    appList.add(r);
                }
            }




            for (RmdApp r : appList) {
                AarL.e(r.toString());
            }
            List<RmdApp> rmdAppList = new ArrayList<>();
            Random random = new Random();

            sortRmdApp(random, appList, rmdAppList, 0);




            List<RmdAd> rmdAdList = new ArrayList<>();
            // Keeps the draw order; apps whose own parameters fail getRmdAd's checks are left out.
            for (RmdApp c : rmdAppList) {
                RmdAd rmdAd = getRmdAd(context, c.getAppName());
                if (rmdAd != null) {
                    rmdAdList.add(rmdAd);
                }
            }


            AarL.e(System.currentTimeMillis() - startTime + "ms");

            isGeting = false;

            return rmdAdList;


        } catch (Exception e) {
            e.printStackTrace();
            isGeting = false;
            return null;
        }


    }


    /**
     * Same flow as getInnerRmdList over the same op_ctrl parameter, but each ad is built with
     * getNewRmdAd, so click limits and the pkg_in and pkg_out rules apply.
     */
    public List<RmdAd> newGetInnerRmdList(Context context) {

        synchronized (mNewObject) {
            if (isNewGeting) {
                return null;
            }
            isNewGeting = true;
        }


        long startTime = System.currentTimeMillis();
        try {

            String onlineParam = SDKAgent.getOnlineParam("op_ctrl");


            Log.e("hecp", "getInnerRmdList onlineParam=" + onlineParam);

            Map<String, String> map = BasePlatform.parseParams(onlineParam);


            String exe = map.get("exe");
            if ("0".equals(exe)) {
                //没有推荐了
                isNewGeting = false;
                return null;
            }


            String apps = map.get("apps");
            String[] appName = null;
            try {
                appName = apps.split(",");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (appName == null || appName.length == 0) {
                isNewGeting = false;
                return null;

            }

            //加权随机取列表
            List<RmdApp> appList = new ArrayList<>();
            for (String anAppName : appName) {
                if (!TextUtils.isEmpty(anAppName)) {
                    RmdApp r = new RmdApp();
                    r.setAppName(anAppName);
                    int weight = BasePlatform.string2Int(map.get(anAppName));
                    r.setWeight(weight);
                    r.setWeightStart(getAppWeightStart(appList));
                    r.setWeightEnd(getAppWeightEnd(appList, weight));
                    appList.add(r);
                }
            }

            AarL.e("原始数据如下：");
            for (RmdApp r : appList) {
                AarL.e(r.toString());
            }
            List<RmdApp> rmdAppList = new ArrayList<>();
            Random random = new Random();

            sortRmdApp(random, appList, rmdAppList, 0);

            AarL.e("分类完毕 appList=" + rmdAppList.size());

            List<RmdAd> rmdAdList = new ArrayList<>();
            for (RmdApp c : rmdAppList) {
                AarL.e("c=" + c.toString());
                RmdAd rmdAd = getNewRmdAd(context, c.getAppName());
                if (rmdAd != null) {
                    rmdAdList.add(rmdAd);
                }
            }


            AarL.e(System.currentTimeMillis() - startTime + "ms");

            isNewGeting = false;

            return rmdAdList;


        } catch (Exception e) {
            e.printStackTrace();
            isNewGeting = false;
            return null;
        }

    }


    /**
     * Opens the ad by the scheme of its action URL; null ads, empty URLs and other schemes do
     * nothing.
     */
    public void clickInnerRmdAd(Context context, RmdAd rmdAd) {

        if (rmdAd == null) {
            return;
        }

        AarL.e("clickInnerRmdAd rmdAd=" + rmdAd);

        String url = rmdAd.getActionUrl();//跳转链接
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            AarL.e("clickInnerRmdAd 跳网页");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if(!TextUtils.isEmpty(rmdAd.getAdName())){
                //跳转链接
                SpUtil.putLong(GOTO_AD_STARTTIME, System.currentTimeMillis());
                SpUtil.putString(GOTO_AD_NAME, rmdAd.getAdName());
            }

        } else if (url.startsWith("market://")) {
            try {

                // Referrer parameters appended to the store URL, percent-encoded so they stay one
                // query value: utm_source is this app's package and utm_campaign is FlowAd.
                String refer = "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_campaign%3DFlowAd";
                if (BasePlatform.isGooglePlayEnable(context)) {
                    //打开google play
                    AarL.e("跳google play 商店");
                    String http = "https://play.google.com/store/apps/details?id=" + url.substring(9) + refer;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(http));
                    // Pins the intent to the component of the com.android.vending launch intent.
                    // If getLaunchIntentForPackage returns null this throws, and the catch below
                    // swallows it, so nothing is opened or recorded.
                    intent.setComponent(context.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    //跳转链接
                    if(!TextUtils.isEmpty(rmdAd.getAdName())){
                        SpUtil.putLong(GOTO_AD_STARTTIME, System.currentTimeMillis());
                        SpUtil.putString(GOTO_AD_NAME, rmdAd.getAdName());
                    }

                } else {

                    // 跳转google play
                    AarL.e("跳Google play 网页");
                    String http = "https://play.google.com/store/apps/details?id=" + url.substring(9) + refer;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(http));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    //跳转链接
                    if(!TextUtils.isEmpty(rmdAd.getAdName())){
                        SpUtil.putLong(GOTO_AD_STARTTIME, System.currentTimeMillis());
                        SpUtil.putString(GOTO_AD_NAME, rmdAd.getAdName());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("fbgroup://")){
            BasePlatform.goFBGroup(context,url.substring(10),rmdAd.getAdName(),System.currentTimeMillis());
        }
    }


}
