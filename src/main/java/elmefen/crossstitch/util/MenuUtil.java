/*
 * Static helpers shared by the app's screens. They cover preference flags, activity-state and
 * screen-metric queries, and intents for sharing, rating, mail and the Facebook group. They also
 * pick image sizes from the memory class, send media-scanner and local-broadcast notices, copy
 * files, parse month names and check for updates against an online parameter. When no Context is
 * passed in, calls use CrossStitchApplication.getInstance(). Many methods catch every exception
 * and then print it, show a short "fail" toast or return a default, so callers usually get no
 * error back.
 */
package elmefen.crossstitch.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.VersionBean;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;

import com.synotix.ui.BasePlatform;
import com.synotix.ui.utils.SpUtil;
import com.umeng.analytics.MobclickAgent;
import com.yifants.sdk.SDKAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

public class MenuUtil {
    /**
     * Lowercase English month names, with index 0 for January; swapMonth matches its input against
     * them by prefix.
     */
    public static String[] MONTH_NAME = new String[]{
            "january",
            "february",
            "march",
            "april",
            "may",
            "june",
            "july",
            "august",
            "september",
            "october",
            "november",
            "december"
    };

    /**
     * Sets the integer preference alarm_has_new_data to 1; changeWeekFlag does the same for
     * alarm_has_new_weekdata. Neither method resets them.
     */
    public static void changeNewFlag() {
        SpUtil.putInt("alarm_has_new_data", 1);
    }

    public static void changeWeekFlag() {
        SpUtil.putInt("alarm_has_new_weekdata", 1);
    }


    /**
     * Treats null, a finishing activity, or a destroyed activity as gone; the destroyed check runs
     * only on API 17 and later, where isDestroyed exists. Any non-null Context that is not an
     * Activity throws ClassCastException.
     */
    public static boolean isActivityDestroy(Context activity) {
        if (activity == null) {
            return true;
        }
        if (((Activity) activity).isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) activity).isDestroyed()) {
            return true;
        }
        return false;
    }
    
    /**
     * Logical density factor from the application's display metrics, for example 2.0 on an xhdpi
     * screen.
     */
    public static float getDensity(){
    	DisplayMetrics dm = CrossStitchApplication.getInstance().getResources().getDisplayMetrics();
    	return dm.density;
    }
    
  //获取图片的宽高
    public static int[] getImageWidth(Context context) {
        // The two values depend on the app memory class in megabytes: up to 48 gives {150, 90}, up
        // to 96 gives {300, 90}, and anything larger keeps {500, 100}. For example, a 64 MB class
        // yields {300, 90}. getAppMemory returns 100 on failure, which selects the default.
        int[] ret = {500, 100};
        int memory = getAppMemory(context);
        if (memory <= 48) {
            ret[0] = 150;
            ret[1] = 90;
        } else if (memory <= 96) {
            ret[0] = 300;
            ret[1] = 90;
        }
        return ret;
    }
    
    /**
     * Pixel width from the application's display metrics; getHeight reads heightPixels the same
     * way.
     */
    public static int getWidth(){
    	DisplayMetrics dm = CrossStitchApplication.getInstance().getResources().getDisplayMetrics();
    	return dm.widthPixels;
    }
    	
    public static int getHeight(){
    	DisplayMetrics dm = CrossStitchApplication.getInstance().getResources().getDisplayMetrics();
    	return dm.heightPixels;
    }
    /**
     * Opens the Facebook group link only when the package com.facebook.katana is installed and
     * enabled; if it is installed but disabled, nothing happens. If the lookup or the launch
     * throws, it retries with the group page string resource. If that also fails, it shows a short
     * "fail" toast.
     */
    public static void diy() {
        try {
            ApplicationInfo localApplicationInfo = CrossStitchApplication.getInstance().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (localApplicationInfo.enabled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CrossStitchApplication.getInstance().getResources().getString(R.string._facebook_group)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CrossStitchApplication.getInstance().startActivity(intent);
            }
        } catch (Exception ex) {
            try {
                Uri uri = Uri.parse(CrossStitchApplication.getInstance().getResources().getString(R.string._facebook_group_page));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CrossStitchApplication.getInstance().startActivity(intent);
            } catch (Exception ex1) {
                Toast.makeText(CrossStitchApplication.getInstance(), "fail", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发分享超链接消息
     *
     * @param mContext
     */
    public static void shareText(Context mContext) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");
        // The store link is written out here and does not depend on the running package name,
        // unlike the link built in rate().
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Everyone can  easily making a Cross Stitch on mobile!!" + " " + "https://play.google.com/store/apps/details?id=cross.stitch.patterns.coloring.paint.draw.free");

        try {
            mContext.startActivity(Intent.createChooser(sendIntent, "share to"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发分享图片消息
     *
     * @param mContext
     */
    public static void sharePhotoInternal(Context mContext, String str) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "look~~~~");
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(str)));

        try {
            mContext.startActivity(Intent.createChooser(shareIntent, "share to"));
            // The share_picture analytics event is recorded only if startActivity returned without
            // throwing.
            MobclickAgent.onEvent(mContext, mContext.getString(R.string.share_picture));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareVideoInternal(Context mContext, String path) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            mContext.startActivity(Intent.createChooser(shareIntent, "share to"));
            MobclickAgent.onEvent(mContext, mContext.getString(R.string.share_video));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the Play Store page for this app's own package. When isGooglePlayEnable reports the
     * store installed, the intent is pinned to the component of its launch intent. If that launch
     * intent is null, the resulting exception is caught and nothing opens.
     */
    public static void rate(Context ctx) {
        try {
            final String appPackageName = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).packageName; // 获取包名
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isGooglePlayEnable()) {
                intent.setComponent(ctx
                        .getPackageManager()
                        .getLaunchIntentForPackage("com.android.vending")
                        .getComponent());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否安装GooglePlay
     *
     * @return
     */
    public static boolean isGooglePlayEnable() {
        // Returns true only when package info for com.android.vending can be read. A missing
        // package prints the NameNotFoundException and yields false, and any other exception also
        // yields false.
        try {
            PackageInfo pi = null;
            try {
                pi = CrossStitchApplication.getInstance().getPackageManager()
                        .getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return pi != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Any lookup failure counts as not installed.
     */
    public static boolean hasInstall(Context c, String packageName) {
        try {
            c.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a subject of the form CrossStitch-V<versionName>-Feedback <model>-<release>. If the
     * package info cannot be read, the version part is left empty.
     */
    public static String getMailSubject(Context mContext) {
        String version = "";
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception ex) {
        }
        return "CrossStitch-V" + version + "-Feedback " + model + "-" + osVersion;
    }

    /**
     * Opens a mailto: intent addressed to reciver, with the feedback subject and an empty body,
     * and adds a CC only when cc is non-empty. startActivity is not wrapped, so an
     * ActivityNotFoundException reaches the caller.
     */
    public static void sendEmail(String reciver, String cc) {
        Intent localIntent = new Intent(Intent.ACTION_SENDTO);
        localIntent.setData(Uri.parse("mailto:" + reciver));
        if (!TextUtils.isEmpty(cc)) {
            localIntent.putExtra(Intent.EXTRA_CC, cc);
        }
        localIntent.putExtra(Intent.EXTRA_SUBJECT, MenuUtil.getMailSubject(CrossStitchApplication.getInstance()));
        localIntent.putExtra(Intent.EXTRA_TEXT, "");
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CrossStitchApplication.getInstance().startActivity(localIntent);
    }

    /**
     * Same as sendEmail, except the body inserts name between two fixed phrases with no separators
     * around it.
     */
    public static void sendError(String reciver, String cc, String name) {
        Intent localIntent = new Intent(Intent.ACTION_SENDTO);
        localIntent.setData(Uri.parse("mailto:" + reciver));
        if (!TextUtils.isEmpty(cc)) {
            localIntent.putExtra(Intent.EXTRA_CC, cc);
        }
        localIntent.putExtra(Intent.EXTRA_SUBJECT, MenuUtil.getMailSubject(CrossStitchApplication.getInstance()));
        localIntent.putExtra(Intent.EXTRA_TEXT, "Hello, InDraw Develops, I found the picture has some bugs:" + name + "And,");
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CrossStitchApplication.getInstance().startActivity(localIntent);
    }

    /**
     * 视频分享操作
     *
     * @param filepath
     */
    public static void shareVideoInstagramIntent(String filepath) {
        // Any failure, including no Instagram app able to take the intent, shows a short "fail"
        // toast.
        try {
            createInstagramIntent(filepath, "video/*");
        } catch (Exception e) {
            Toast.makeText(CrossStitchApplication.getInstance(), "fail", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void sharePhotoInstagramIntent(String filepath) {
        try {
            createInstagramIntent(filepath, "image/*");
        } catch (Exception e) {
            Toast.makeText(CrossStitchApplication.getInstance(), "fail", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Restricts a send intent to the Instagram package and shows it in a chooser from the
     * application context. Exceptions propagate to the two public wrappers, which turn them into a
     * toast.
     */
    private static void createInstagramIntent(String filepath, String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        Uri uri = Uri.fromFile(new File(filepath));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");

        CrossStitchApplication.getInstance().startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Per-app heap limit in megabytes from ActivityManager.getMemoryClass. If the call fails, 100
     * is returned, which getImageWidth maps to its largest size.
     */
    private static int getAppMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return activityManager.getMemoryClass();
        } catch (Exception e) {
        }
        return 100;
    }

    /**
     * Walks file recursively: each regular file gets a media-scanner broadcast posted to handler,
     * while directories are descended synchronously on the calling thread. A null or missing file
     * ends that branch, and a null listFiles result counts as an empty directory.
     */
    public static void refreshDerectory(android.os.Handler handler, final File file, final Context context) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(file));
                    context.sendBroadcast(mediaScanIntent);
                }
            });
            return;
        }

        File[] arr = file.listFiles();
        for (File f : arr == null ? new File[0] : arr) {
            refreshDerectory(handler, f, context);
        }
    }

    public static boolean isSdImageExist(String name) {
        // Exists only when the unzip download path plus name plus ".png" is an existing file.
        File f = new File(DailyUpdateManager.DOWNLOAD_PATH_UNZIP + name + ".png");
        if (!f.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Copies the file in 1024-byte chunks, overwriting any existing toFile. Returns 0 on success
     * or -1 after printing any exception. The loop ends at the first read that returns 0 or less.
     */
    public static int copySdcardFile(String fromFile, String toFile) {
        try {
            FileInputStream in = new FileInputStream(fromFile);
            FileOutputStream out = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = in.read(bt)) > 0) {
                out.write(bt, 0, c);
            }
            in.close();
            out.close();
            return 0;

        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends an in-process broadcast through LocalBroadcastManager, so receivers of
     * NOTIFY_CHILD_UPDATE_DATA can refresh or remove the item named key. updateSingleDataX sends
     * the same extras under a separate _X action.
     */
    public static void updateSingleData(String key, Context mContext, boolean delte) {
        Intent intent = new Intent("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA");
        intent.putExtra("key_image_name", key);
        intent.putExtra("single_item_delete", delte);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void updateSingleDataX(String key, Context mContext, boolean delte) {
        Intent intent = new Intent("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA_X");
        intent.putExtra("key_image_name", key);
        intent.putExtra("single_item_delete", delte);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Uses the same extras pattern, except key_image_name carries the CrossStitch object itself
     * and from_update adds the refresh string.
     */
    public static void updateCollectionData(CrossStitch crossStitch, Context mContext, boolean delte, String refresh) {
        Intent intent = new Intent("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA");
        intent.putExtra("key_image_name", crossStitch);
        intent.putExtra("single_item_delete", delte);
        intent.putExtra("from_update", refresh);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Returns the 1-based month whose name starts with mon, ignoring case. "Mar" gives 3, and "ju"
     * matches june before july, giving 6. Empty or null input returns 1, and unmatched input also
     * returns 1 because value stays 0.
     */
    public static int swapMonth(String mon) {
        if (TextUtils.isEmpty(mon))
            return 1;
        int value = 0;
        for (int i = 0; i < MONTH_NAME.length; i++) {
            if (MONTH_NAME[i].startsWith(mon.toLowerCase())) {
                value = i;
                break;
            }
        }
        return value + 1;
    }

    /**
     * Fills a VersionBean with the installed versionCode and an update flag taken from the online
     * parameter version_ctrl, which BasePlatform.parseParams splits into the keys version and
     * package. For example, installed 41 with a remote version of 42 and a package value gives
     * update true, while a remote version of 41 gives false.
     */
    public static VersionBean checkVer() {
        VersionBean version = new VersionBean();
        int ver = 0;
        PackageInfo pi = null;
        try {
            pi = CrossStitchApplication.getInstance().getPackageManager().getPackageInfo(CrossStitchApplication.getInstance().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ver = pi.versionCode;
        version.setVersion(ver + "");

        String vers = SDKAgent.getOnlineParam("version_ctrl");
        Map<String, String> kv = BasePlatform.parseParams(vers);
        String configver = kv.get("version");
        String url = kv.get("package");

        // A missing remote version or package means no newer version is known.
        if (TextUtils.isEmpty(configver) || TextUtils.isEmpty(url)) {
            version.setUpdate(false);
        } else {
            try {
                int newver = Integer.parseInt(configver);
                // update is true when the remote version is greater than the installed one. A
                // non-numeric remote version leaves the flag as VersionBean had it.
                version.setUpdate(newver > ver);
            } catch (Exception e) {
            }
        }

        return version;
    }
}
