/*
 * Gathers static helpers that share no state: copying, creating and deleting files, reading text
 * files, package and network queries, parsing and formatting time strings, and launching email,
 * store and group-page intents. Most methods catch their own exceptions, print them, and return a
 * fallback such as 0, -1, "" or null. Several helpers build on one another. moveDataFromSd chains
 * copySdcardFile, createFileDec, deleteFiles and deleteFile. getDbs and getSharePreferences copy
 * through copySdcardFile and then broadcast a media scan. getTimeHMS joins getHour, getMinute and
 * getSecond, and sendEmail takes its subject from getMailSubject.
 */
package com.synotix.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.synotix.ui.bean.GmtTime;
import com.synotix.ui.listener.OnGetNetTimeListener;
import com.synotix.ui.net.OkHttpUtil;
import com.synotix.ui.utils.AarL;
import com.synotix.ui.utils.BaseJiami;
import com.synotix.ui.utils.PermissionReqUtil;
import com.synotix.ui.utils.SpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
  * 公共平台类，提供：判断网络状况，转发，邮件客户端邮件发送、评价。
  */
final public class BasePlatform {

    /**
     * 返回插件版本标识，方便调试
     * @return 版本标识
     */
    public static String getAdPluginVersion() {
        // Returns a fixed label; nothing in this class reads it.
        return "aar-release-2018-07-16 23:59:59";
    }

    /**
     * 构造方法私有。
     */
    private BasePlatform() {
    }

    /**
     * bitmap转化成文件。
     * @param bitmap bitmap
     * @param file file
     */
    public static void bitmap2File(Bitmap bitmap, String file) {
        // Any existing file is deleted first, so the new PNG fully replaces it. The quality value
        // of 100 has no effect because PNG is lossless.
        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制文件。 参数为源文件 目的文件。
     * @param sourcefile sourcefile
     * @param targetfile targetfile
     * @return int
     */
    public static int copySdcardFile(String sourcefile, String targetfile) {
        try {
            // Copies in 1 KB chunks until read signals end of stream. An existing target is
            // truncated and overwritten. Returns 0 on success and -1 on any exception, such as a
            // missing source or a source that is a directory; moveDataFromSd relies on that -1.
            FileInputStream in = new FileInputStream(sourcefile);
            FileOutputStream out = new FileOutputStream(targetfile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 创建文件。
     * 参数1：目录
     * 参数2：文件名。
     * @param path path
     * @param fileName fileName
     */
    public static void createFile(String path, String fileName) {
        try {
            // Only the directory named by path is created. fileName is used as given and not
            // joined to path, so the file lands in that directory only when fileName already
            // contains it.
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件夹。
     * @param dir dir
     */
    public static void createFileDec(String dir) {
        try {
            // mkdirs also creates any missing parent folders. A path that already exists as a
            // plain file is left untouched.
            File filePath = new File(dir);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件。
     * @param filePath filePath
     */
    public static void deleteFile(String filePath) {
        try {
            // File.delete removes a file but only an empty directory. This is why moveDataFromSd
            // empties the folder with deleteFiles before calling this.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹下的所有文件。
     * @param filePath filePath
     */
    public static void deleteFiles(String filePath) {
        try {
            // Deletes files at every depth but never the subfolders themselves, so empty folders
            // remain. listFiles returns null for a missing, non-directory or unreadable path, and
            // that case ends quietly.
            File file = new File(filePath);
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFiles(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dip2px
     * @param context cxt
     * @param dpValue dp
     * @return int
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取App版本号。
     * @param mContext mContext
     * @return int
     */
    public static int getAppVersion(Context mContext) {
        // Stays 0 when the package lookup throws, so 0 also means the lookup failed.
        int versionCode = 0;
        PackageInfo pinfos;
        try {
            pinfos = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pinfos.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same lookup as getAppVersion but reads the version name, which stays "" when the lookup
     * throws.
     */
    public static String getAppVersionName(Context mContext) {
        String versionName = "";
        PackageInfo pinfos;
        try {
            pinfos = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pinfos.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the default locale's region code, which can be an empty string when the locale has
     * no country. "UNKNOWN" comes only from an exception.
     */
    public static String getCountryCode() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * Copies one of this app's database files into the haha folder under its external files
     * directory, then asks the media scanner to index the copy. Request code 1001 is passed to the
     * permission helper. The method returns early when that helper reports no permission or when
     * no database of that name exists.
     */
    public static void getDbs(Context mContext, String filename) {
        if (!PermissionReqUtil.hasPermisssion(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001)) {
            AarL.e("getDbs 权限不足");
            return;
        }

        File file = mContext.getDatabasePath(filename);
        if (file == null || !file.exists()) {
            return;
        }

        // The copies go to a fixed folder in this app's own external files directory, not to
        // shared storage.
        File saveFile = new File(mContext.getExternalFilesDir(null) + "/haha/");
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        AarL.e("file：" + file.getAbsolutePath());

        // The copy result is not checked, so the scan broadcast below is sent whether or not the
        // copy succeeded.
        copySdcardFile(file.getAbsolutePath(), mContext.getExternalFilesDir(null) + "/haha/" + filename);

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // This path is built the same way as the copy target above; the two must stay in step for
        // the scan to point at the copy.
        File toFile = new File(mContext.getExternalFilesDir(null) + "/haha/" + filename);
        intent.setData(Uri.fromFile(toFile));
        mContext.sendBroadcast(intent);
    }

    /**
     * 获取设备id
     * @return String
     */
    public static String getDeviceId() {
        // Builds "device_" followed by 13 digits, one per Build field, each digit being that
        // field's length mod 10 (0 when null). For example, a 7-character BRAND adds 7 and a
        // 12-character USER adds 2. Devices whose fields have matching lengths produce the same
        // id.
        String BOARD = Build.BOARD;
        String BRAND = Build.BRAND;
        String CPU_ABI = Build.CPU_ABI;
        String DEVICE = Build.DEVICE;
        String DISPLAY = Build.DISPLAY;
        String HOST = Build.HOST;
        String ID = Build.ID;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String TAGS = Build.TAGS;
        String TYPE = Build.TYPE;
        String USER = Build.USER;

        return "device_" + (BOARD == null ? 0 : BOARD.length() % 10)
                + (BRAND == null ? 0 : BRAND.length() % 10) + (CPU_ABI == null ? 0 : CPU_ABI.length() % 10)
                + (DEVICE == null ? 0 : DEVICE.length() % 10) + (DISPLAY == null ? 0 : DISPLAY.length() % 10)
                + (HOST == null ? 0 : HOST.length() % 10) + (ID == null ? 0 : ID.length() % 10)
                + (MANUFACTURER == null ? 0 : MANUFACTURER.length() % 10)
                + (MODEL == null ? 0 : MODEL.length() % 10) + (PRODUCT == null ? 0 : PRODUCT.length() % 10)
                + (TAGS == null ? 0 : TAGS.length() % 10) + (TYPE == null ? 0 : TYPE.length() % 10)
                + (USER == null ? 0 : USER.length() % 10);
    }

    /**
     * Tokens are taken by position after splitting on single spaces: 0 goes to weekDay, 1 to day,
     * 2 to month, 3 to year and 4 to time. Null input or fewer than five tokens throws inside the
     * try. The object is then reset to null, so a half-filled GmtTime is never returned.
     */
    public static GmtTime getGmtTime(String timeStr) {
        GmtTime gmtTime = null;
        try {
            gmtTime = new GmtTime();
            /**
             * time==Thu Dec 08 00:00:18 GMT 2011
             */
            String[] arr = timeStr.split(" ");
            gmtTime.setDay(arr[1]);
            gmtTime.setMonth(arr[2]);
            gmtTime.setWeekDay(arr[0]);
            gmtTime.setYear(arr[3]);
            gmtTime.setTime(arr[4]);

        } catch (Exception e) {
            e.printStackTrace();
            gmtTime = null;
        }
        return gmtTime;
    }

    /**
     * Whole hours from a count of seconds, zero-padded below 10. For example, 7451 / 60 / 60 = 2,
     * giving "02h ". Values of 100 or more print in full with no cap.
     */
    private static String getHour(int total) {
        String hour = total / 60 / 60 + "";
        hour = (total / 60 / 60 < 10 ? "0" + hour : hour) + "h ";

        return hour;
    }

    /**
     * Joins a fixed prefix, the version name, the device model and the OS release; version 1.2 on
     * release 9 gives "...-V1.2-Feedback <model>-9". A failed lookup is swallowed without printing
     * and leaves the version part empty.
     */
    public static String getMailSubject(Context mContext) {
        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return "InDraw-V" + versionName + "-Feedback " + Build.MODEL + "-" + Build.VERSION.RELEASE;

    }

    /**
     * Minutes within the current hour. For example, 7451 / 60 = 124 and 124 % 60 = 4, giving "04m
     * ".
     */
    private static String getMinute(int total) {
        String minute = total / 60 % 60 + "";
        minute = (total / 60 % 60 < 10 ? "0" + minute : minute) + "m ";
        return minute;
    }

    /**
     * 获取当前网络状态。
     * @param c c
     * @return String String
     */
    public static String getNetType(Context c) {
        // Wi-Fi is checked before mobile, so Wi-Fi wins when both are available. isAvailable
        // reports that a network could be used, not that it is connected. "UNKNOWN" results only
        // from an exception, such as a null manager.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mWifi != null && mWifi.isAvailable()) {
                return "WIFI";
            } else if (mMobile != null && mMobile.isAvailable()) {
                return "MOBILE";
            } else {
                return "NONE";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * 获取网络中对应的当前时间。
     * @param listener listener
     */
    public static void getPostmanTime(final OnGetNetTimeListener listener) {
        // The listener receives the raw response body on success and "" on a request failure. If
        // reading the body throws, the listener is never called. The listener must be non-null,
        // because both callbacks call it directly.
        OkHttpUtil.doGetNetTime("https://postman-echo.com/time/now", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AarL.e("getPostmanTime onFailure");
                listener.onGetNetTime("");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AarL.e("getPostmanTime onResponse");
                String time = response.body().string();
                AarL.e("time=" + time);
                listener.onGetNetTime(time);
            }
        });
    }

    /**
     * Milliseconds left until midnight for an "HH:mm:ss" time of day. For example, "22:30:15" is
     * 81000000 + 15000 = 81015000 ms elapsed, leaving 86400000 - 81015000 = 5385000. Passed to
     * getTimeHMS, that gives "01h 29m 45s". Malformed input throws, since nothing here catches.
     */
    public static long getRemainingTime(String timeStr) {
        long dayMillis = 24 * 60 * 60 * 1000;
        long wasteTime = 0;
        String[] arr = timeStr.split(":");
        int hour = Integer.parseInt(arr[0]);
        int minute = Integer.parseInt(arr[1]);
        int second = Integer.parseInt(arr[2]);
        wasteTime = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
        return dayMillis - wasteTime;
    }

    /**
     * Seconds within the minute. For example, 7451 % 60 = 11, giving "11s" with no trailing space
     * because this part ends the string.
     */
    private static String getSecond(int total) {
        String second = total % 60 + "";
        second = (total % 60 < 10 ? "0" + second : second) + "s";
        return second;
    }

    /**
     * 复制sp文件到sd卡目录下
     * @param mContext cxt
     */
    public static void getSharePreferences(Context mContext) {
        // Copies every file in this app's shared-preferences folder into the haha folder and
        // requests a media scan for each copy. The source path is hard-coded under /data/user/0
        // rather than taken from the context. When listing fails, the method returns after the
        // target folder has been made. The success log is written whatever the copy returned.
        if (!PermissionReqUtil.hasPermisssion(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001)) {
            AarL.e("getSharePreferences 权限不足");
            return;
        }

        String path = "/data/user/0/" + mContext.getPackageName() + "/shared_prefs";
        File file = new File(path);
        File[] files = file.listFiles();

        File saveFile = new File(mContext.getExternalFilesDir(null) + "/haha/");
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        if (files == null) {
            return;
        }

        for (File f : files) {
            copySdcardFile(f.getAbsolutePath(), mContext.getExternalFilesDir(null) + "/haha/" + f.getName());

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File toFile = new File(mContext.getExternalFilesDir(null) + "/haha/" + f.getName());
            intent.setData(Uri.fromFile(toFile));
            mContext.sendBroadcast(intent);

            AarL.e("file：" + f.getAbsolutePath() + "复制成功");

        }
    }

    /**
     * 根据剩余时间求出时分秒时间 比如：还剩  02h 04m 11s
     * @param ms ms
     * @return String
     */
    public static String getTimeHMS(long ms) {
        // Truncates to whole seconds before splitting, so 7451999 ms and 7451000 ms both give "02h
        // 04m 11s". The int cast holds values up to about 24,800 days.
        int total = (int) (ms / 1000);
        return getHour(total) + getMinute(total) + getSecond(total);
    }

    /**
     * Returns only the first line, without its terminator. An empty file or any failure returns
     * "".
     */
    public static String getTxtContent(File f) {
        try {
            InputStream instream = new FileInputStream(f);
            InputStreamReader input = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(input);
            String line = "";
            StringBuilder sBuilder = new StringBuilder("");
            line = buffreader.readLine();// 读取第一行
            if (line != null) {
                sBuilder.append(line);// 把第一行加到StringBuilder中
            }
            return sBuilder.toString();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return "";
    }

    /**
     * 打开facebook群组或者浏览器
     * @param FBgroupID FBgroupID
     * @param adName adName
     * @param adstarttime adstarttime
     */
    public static void goFBGroup(Context mContext, String FBgroupID,String adName,long adstarttime) {
        // Opens the group in the Facebook app when getApplicationInfo finds it and reports it
        // enabled. The ad name and start time are saved only when adName is non-empty, and only
        // after startActivity returns without throwing.
        AarL.e("FBID=" + FBgroupID);
        try {
            ApplicationInfo facebook = mContext.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            // 判断 facebook 是否可用
            if (facebook.enabled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + FBgroupID));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                if (!TextUtils.isEmpty(adName)) {
                    SpUtil.putLong("goto_ad_starttime", adstarttime);
                    SpUtil.putString("goto_ad_name",adName);
                }

            }
        } catch (Exception e) {
            // Reached when the app is not installed, since getApplicationInfo then throws, or when
            // starting the app link fails. The group page is then opened in a browser instead, and
            // failures here are ignored.
            try {
                Uri uri = Uri.parse("https://www.facebook.com/groups/" + FBgroupID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                if (!TextUtils.isEmpty(adName)) {
                    SpUtil.putLong("goto_ad_starttime", adstarttime);
                    SpUtil.putString("goto_ad_name",adName);
                }
            } catch (Exception e1) {
            }
        }

    }

    /**
     * 判断应用是否已经安装。
     * @param mContext  mContext
     * @param pkgName pkgName
     * @return boolean
     */
    public static boolean hasInstall(Context mContext, String pkgName) {
        // Any exception, including the one thrown for an absent package, is read as not installed.
        // On newer Android versions, package visibility rules can hide installed packages from
        // this lookup.
        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断机器是否可以打开Google Play。
     * @param context context
     * @return boolean
     */
    public static boolean isGooglePlayEnable(Context context) {
        // 判断是否安装了GooglePlay
        PackageInfo googlePackageInfo = null;
        // Checks only that the store package exists, not whether it is enabled or usable.
        try {
            googlePackageInfo = context.getPackageManager().getPackageInfo(
                    "com.android.vending", 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return googlePackageInfo != null;
    }

    /**
     * Returns true only when the active network is both available and connected, and false when
     * there is no active network. An exception, such as missing permission or a null manager,
     * returns true, so sendReportBugFirebase still attempts its post.
     */
    public static boolean isNetworkConnected(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet
                return activeNetwork.isAvailable() && activeNetwork.isConnected();

            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }

    }

    /**
     * Accepts an existing regular file whose name ends in ".txt" and starts with neither prefix.
     * The comparison is case-sensitive, so "a.TXT" is rejected. A null prefix makes startsWith
     * throw.
     */
    public static boolean isRightDotFile(File file, String mPrefix, String mGooglePlayPrefix) {
        if (file != null && file.isFile() && file.exists()) {
            String name = file.getName();
            if (name.endsWith(".txt") && !name.startsWith(mPrefix) && !name.startsWith(mGooglePlayPrefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将sd卡中的数据转移的私有目录
     * @param path
     */
    public static void moveDataFromSd(String path) {
        // path is appended directly to both the external storage root and the app's files
        // directory, so it needs a leading and a trailing separator. For example, "/data/" gives
        // the files directory plus "/data/", and each target is that plus the file name.
        try {
            File sdDir = new File(Environment.getExternalStorageDirectory() + path);
            if (sdDir.exists() && sdDir.isDirectory()) {
                //一、复制文件到新的路径
                //获取目录下所有文件
                File[] files = sdDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                String dstPath = BSApplication.getContext().getFilesDir() + path;
                createFileDec(dstPath);
                boolean copied = true;
                for (File file : files) {
                    String des = dstPath + file.getName();
                    String src = file.getAbsolutePath();
                    // A failed copy, such as that of a subdirectory, keeps the source folder as it
                    // is, so no data whose copy failed is deleted.
                    copied &= copySdcardFile(src, des) == 0;
                }
                if (!copied) {
                    return;
                }
                //二、删除原路径的文件
                deleteFiles(sdDir.getAbsolutePath());
                //三，最后在删除原有文件夹
                deleteFile(sdDir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "{key=value}" groups from left to right: "{a=1}{b = 2}" yields a→1 and b→2. Keys and
     * values are trimmed, and the split is at the first '=', so "{k=x=y}" gives k→"x=y". Groups
     * with no '=', or with '=' first, are skipped, and a repeated key keeps its last value. A
     * missing '}' stops the loop. A '}' before the next '{' throws inside the try, and the pairs
     * read so far are returned.
     */
    public static Map<String, String> parseParams(String str) {
        Map<String, String> paramMap = new HashMap<String, String>();
        if (str == null || "".equals(str.trim())) {
            return paramMap;
        }
        try {
            str = str.trim();
            int firstIndex = -1;
            int lastIndex = 0;
            while ((firstIndex = str.indexOf('{')) >= 0) {
                lastIndex = str.indexOf('}');
                if (lastIndex > 0) {
                    String param = str.substring(firstIndex + 1, lastIndex);
                    if (param.indexOf("=") > 0) {
                        int pos = param.indexOf("=");
                        paramMap.put(param.substring(0, pos).trim(), param.substring(pos + 1).trim());
                    }
                    str = str.substring(lastIndex + 1);
                } else {
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    /**
     * 评价。
     * @param mContext mContext
     */
    public static void rate(Context mContext) {
        // Opens this package's store listing. When the store app is installed, its launch
        // component is set on the intent so the link opens there. If that app has no launch
        // intent, the null result throws, the exception is caught, and nothing opens.
        try {
            String pkgName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).packageName;
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if(BasePlatform.isGooglePlayEnable(mContext)){
                goToMarket.setComponent(mContext.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());
            }
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(goToMarket);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件的所有行，以&连接
     */
    public static String readDotTxtContent(File f) {
        // Every line, the last included, is followed by '&'. For example, lines "a" and "b" give
        // "a&b&", and an empty file gives "".
        try {
            InputStream instream = new FileInputStream(f);
            InputStreamReader input = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(input);
            String line = "";
            StringBuilder sBuilder = new StringBuilder("");
            while ((line = buffreader.readLine()) != null) {
                sBuilder.append(line);
                sBuilder.append("&");
            }
            return sBuilder.toString();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return "";
    }

    /**
     * Appends '\n' after each line, so CRLF endings come back as LF and a last line without a
     * terminator gains one. Text is decoded with the platform default charset. On a failure
     * partway through, the lines read so far are returned.
     */
    public static String readFileData(String fileName) {
        String result = "";
        File file = new File(fileName);
        try {
            FileInputStream fin = new FileInputStream(file);

            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                result = result + (line + "\n");
            }
            fin.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发送邮件。
     * 参数1：收件人。
     * @param context context
     * @param address address
     * @param cc cc
     */
    public static void sendEmail(Context context, String address, String cc) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. cc is wrapped in a
        // one-element array because EXTRA_CC takes a String array. If no app handles the intent,
        // the failure is printed and ignored.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + address;
            Uri uri = Uri.parse(uriText);
            emailIntent.setData(uri);
            if (!TextUtils.isEmpty(cc)) {
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cc});
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getMailSubject(context));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送报错邮件。
     * 参数1：收件人。
     * @param context context
     * @param address address
     * @param appName appName
     * @param bug bug
     */
    public static void sendReportBugEmail(Context context, String address, String appName, String bug) {
        // The body is the bug text passed through BaseJiami.encryptString and wrapped as
        // "data:{...}". The subject is the app name followed by " - Bug Report".
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + address;
            Uri uri = Uri.parse(uriText);
            emailIntent.setData(uri);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " - Bug Report");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "data:{" + BaseJiami.encryptString(bug) + "}");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送报错到firebase。
     * 参数1：url地址。
     * @param context context
     * @param url url
     * @param param bug
     */
    public static void sendReportBugFirebase(Context context, String url, String param) {
        // Returns without sending when url is empty or isNetworkConnected reports offline.
        // Otherwise it posts param through OkHttpUtil.doPost and only logs the outcome, so callers
        // get no result. The context is used only for the connectivity check.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isNetworkConnected(context)) {
            return;
        }
        OkHttpUtil.doPost(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AarL.e("onFailure");

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    AarL.e("onResponse=" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, param);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so a real 0 and a failure look
     * the same. parseInt accepts a leading '+' or '-' but not surrounding spaces.
     */
    public static int string2Int(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * 将字符串加密成MD5字符串
     */
    public static String stringToMd5(String content) {
        // Hex-encodes the 16-byte MD5 digest of the UTF-8 bytes as 32 lowercase characters. b &
        // 0xFF maps signed bytes into 0..255, and values below 0x10 get a leading '0' so each byte
        // takes two characters; for example, 0x0A becomes "0a". Null content throws inside the try
        // and returns "".
        AarL.e("content=" + content);
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                int i = b & 0xFF;
                if (i < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(i));
            }
            String md5Result = hex.toString();
            AarL.e("md5Result=" + md5Result);
            return md5Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将内容写入目录
     *
     * @param content  需要写入文件的内容
     * @param filePath 目录
     */
    public static void writeFileToSDCard(String content, String filePath) {
        // The file is deleted and recreated so the new content fully replaces the old. getBytes
        // uses the platform default charset. Parent folders are not created, so a missing folder
        // makes createNewFile throw and nothing is written.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = content.getBytes();
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
