/*
 * Tracks the daily cycle and pulls extra daily pattern packs into the local database. checkUpdate
 * and resetTimer fetch the network time through BasePlatform and store it in preferences via
 * SpUtil, together with a remaining-time value. checkUpdate also calls MenuUtil.changeNewFlag when
 * the calendar day differs from the stored one. checkDownMore downloads the next numbered zip from
 * Firebase Storage, and its success listener passes it to unZipData. unZipData unzips and imports
 * the pack on a new thread and reports back on the main thread. Boolean flags on the singleton
 * keep each operation from overlapping with itself.
 */
package elmefen.crossstitch.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.bean.ConfigBean;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.MenuUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.ZipUtil;

import com.synotix.ui.BSApplication;
import com.synotix.ui.BasePlatform;
import com.synotix.ui.bean.GmtTime;
import com.synotix.ui.listener.OnGetNetTimeListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

public class DailyUpdateManager {
    public final static String DAILY_CHECK_LAST_UPDATETIME = "daily_check_last_updatetime";
    public final static String CURRENT_NETTIME = "current_net_time";
    public final static String DAILY_CHECK_REMAINING_TIME = "daily_check_remain_time";
    /**
     * Stored as the remaining time by waitingForNet to mark that no time could be fetched.
     */
    public final static long NET_ERROR_REMAINING_TIME = -999L;
    /**
     * Stored under CURRENT_NETTIME by waitingForNet; isNoNet compares against it, and a successful
     * checkUpdate overwrites it.
     */
    public final static String WAITING_FOR_RESETTIME_CODE = "-99999";
    public final static int FLAG_PICTURE_ISLOCAL = 999;
    /**
     * Computed once when the class loads, so the application instance must already exist by then;
     * downloaded zips are saved here.
     */
    public final static String DAILY_PATH_ZIP = CrossStitchApplication.getInstance().getFilesDir() + "/CrossStitchqxdailyzip/";
    /**
     * Preference key for the number of the next pack to fetch; it starts at 1 and grows by one per
     * imported pack.
     */
    public final static String HAS_DOWNLOADED_DAILY_ZIPID = "has_downloaded_daily_zipid";
    public final static String DOWNLOAD_PATH_UNZIP = CrossStitchApplication.getInstance().getFilesDir() + "/.CrossStitchqxdownloadunzip/";
    /**
     * Each flag below is paired with the lock object after it and is read under that lock, so a
     * call made while its operation runs returns without any callback.
     */
    private boolean isChecking = false;
    private final Object mCheckLock = new Object();
    /**
     * Package-private because the download failure listener clears it; it stays true from
     * checkDownMore until the download fails or unZipData delivers its result.
     */
    boolean isDowning = false;
    private final Object mDownLock = new Object();
    private boolean isResetTime = false;
    private final Object mResetLock = new Object();
    private final Object netObject = new Object();
    private boolean isQuerying = false;

    private CompositeDisposable mDispose = new CompositeDisposable();

    /**
     * Lazy holder: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        public static final DailyUpdateManager INSTANCE = new DailyUpdateManager();
    }

    public static DailyUpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    private DailyUpdateManager() {
    }

    /**
     * Stores nettime as the last update, together with its remaining time, on every path. A first
     * run with no stored time returns early, and a change of calendar day also calls
     * MenuUtil.changeNewFlag.
     */
    private void dailyUpdate(String nettime) {
        String lastTime = SpUtil.getString(DAILY_CHECK_LAST_UPDATETIME, "");
        GmtTime lastGmtTime = BasePlatform.getGmtTime(lastTime);
        GmtTime newGmtTime = BasePlatform.getGmtTime(nettime);
        if (TextUtils.isEmpty(lastTime)) {
            SpUtil.putLong(DAILY_CHECK_REMAINING_TIME, BasePlatform.getRemainingTime(newGmtTime.getTime()));
            SpUtil.putString(DAILY_CHECK_LAST_UPDATETIME, nettime);
            return;
        }
        // Only year, month and day form the key, so two times on the same day match whatever the
        // hour.
        String last = lastGmtTime.getYear() + lastGmtTime.getMonth() + lastGmtTime.getDay();
        String newTime = newGmtTime.getYear() + newGmtTime.getMonth() + newGmtTime.getDay();
        if (!newTime.equals(last)) {
            SpUtil.putLong(DAILY_CHECK_REMAINING_TIME, BasePlatform.getRemainingTime(newGmtTime.getTime()));
            SpUtil.putString(DAILY_CHECK_LAST_UPDATETIME, nettime);
            MenuUtil.changeNewFlag();
        } else {
            SpUtil.putLong(DAILY_CHECK_REMAINING_TIME, BasePlatform.getRemainingTime(newGmtTime.getTime()));
            SpUtil.putString(DAILY_CHECK_LAST_UPDATETIME, nettime);
        }
    }

    /**
     * Fetches the network time. On failure it stores the no-net markers and then calls onNetError.
     * On success it updates the daily state and calls onCheckSuccess.
     */
    public void checkUpdate(final Context context, final DailyCheckResultListener listener) {
        synchronized (mCheckLock) {
            if (isChecking) {
                return;
            }
        }
        isChecking = true;
        // With no connection the request is never sent; the flag is cleared first so a later call
        // can retry.
        if (!BasePlatform.isNetworkConnected(context)) {
            isChecking = false;
            waitingForNet();
            listener.onNetError();
            return;
        }
        BasePlatform.getPostmanTime(new OnGetNetTimeListener() {
            @Override
            public void onGetNetTime(String nettime) {
                // An empty time from the server is handled the same as no network.
                if (TextUtils.isEmpty(nettime)) {
                    isChecking = false;
                    waitingForNet();
                    listener.onNetError();
                    return;
                }
                dailyUpdate(nettime);
                // Saving the real time replaces any WAITING_FOR_RESETTIME_CODE marker, so isNoNet
                // turns false.
                SpUtil.putString(CURRENT_NETTIME, nettime);
                // Cleared before the callback so the listener may start another check.
                isChecking = false;
                listener.onCheckSuccess();
            }
        });
    }

    /**
     * Starts checkDownMore only when the CrossStitch table has rows and the need_reinsert_xxx
     * preference is non-zero; the download outcome is ignored.
     */
    public void checkDownWhenNetChange(final Context context) {
        synchronized (netObject) {
            if (isQuerying)
                return;
        }
        isQuerying = true;
        try {
            // Any exception from the query is caught below, which also releases the flag.
            List<CrossStitch> list = CrossStitchApplication.getInstance()
                    .getDaoSession().getCrossStitchDao().queryBuilder().build().list();
            boolean empty = list.size() <= 0;
            boolean noReinsert = SpUtil.getInt("need_reinsert_xxx", 0) == 0;
            if (empty || noReinsert) {
                isQuerying = false;
                return;
            }
            isQuerying = false;
            checkDownMore(context, new CheckDownMoreListener() {
                @Override
                public void onNetError() {

                }

                @Override
                public void onDownFail() {

                }

                @Override
                public void onDownSuccess() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isQuerying = false;
        }

    }

    /**
     * Fetches the next daily pack, daily_00<id>.zip, from storage into DAILY_PATH_ZIP, one download
     * at a time. The listeners record the download, and on success unZipData inserts the pack.
     */
    public void checkDownMore(final Context context, final CheckDownMoreListener listener) {
        synchronized (mDownLock) {
            if (isDowning) {
                return;
            }
            // Set inside the lock, so of two concurrent callers only one gets past.
            isDowning = true;
        }
        // The flag is released before reporting, or every later call would return at once.
        if (!BasePlatform.isNetworkConnected(context)) {
            isDowning = false;
            listener.onNetError();
            return;
        }
        // The default of 1 makes the first pack daily_001.zip; a stored 12 gives daily_0012.zip,
        // because the prefix is fixed rather than padded.
        int index = SpUtil.getInt(HAS_DOWNLOADED_DAILY_ZIPID, 1);
        String fileName = "daily_00" + index + ".zip";
        File zip = new File(DAILY_PATH_ZIP, fileName);
        // Creates DAILY_PATH_ZIP if needed so that getFile can write the zip.
        zip.getParentFile().mkdirs();
        // Both listeners get the same index, so the recorded name matches the requested file.
        DailyDownloadSuccessListener success = new DailyDownloadSuccessListener();
        success.context = context;
        success.index = index;
        success.listener = listener;
        success.zipPath = zip.getPath();
        success.manager = this;
        DailyDownloadFailListener fail = new DailyDownloadFailListener();
        fail.context = context;
        fail.index = index;
        fail.listener = listener;
        fail.manager = this;
        // Downloads the object of that name from the root of the default storage bucket straight
        // into the local file.
        FirebaseStorage.getInstance().getReference().child(fileName).getFile(zip)
                .addOnSuccessListener(success).addOnFailureListener(fail);
    }

    /**
     * Runs extraction and import on a new thread, then delivers 0 or -1 to the consumer on the
     * main thread, which clears isDowning and reports to the listener.
     */
    final void unZipData(final CheckDownMoreListener listener, final String zippath) {
        mDispose.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) {
                try {
                    ZipUtil.UnZipWithoutCompare(zippath, DOWNLOAD_PATH_UNZIP);
                    // Reads the counter again instead of using the downloaded index, so the json
                    // name matches the zip only while the counter is unchanged since
                    // checkDownMore.
                    int downid = SpUtil.getInt(HAS_DOWNLOADED_DAILY_ZIPID, 1);
                    String filepath = DOWNLOAD_PATH_UNZIP + "daily_00" + downid + ".json";
                    readJsonData(filepath);
                    // The counter advances only after readJsonData returns, so an exception leaves
                    // the same pack number for the next call.
                    SpUtil.putInt(HAS_DOWNLOADED_DAILY_ZIPID, downid + 1);
                    SpUtil.putInt("could_update_newdata_xxx", 0);
                    Intent intent = new Intent("elmefen.crossstitch_update_data_enough");
                    LocalBroadcastManager.getInstance(BSApplication.getContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while unzipping, parsing or inserting becomes -1.
                    return -1;
                }
                return 0;
            }
        }).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (integer == -1) {
                            isDowning = false;
                            listener.onDownFail();
                        } else {
                            isDowning = false;
                            listener.onDownSuccess();
                        }
                    }
                }));
    }

    /**
     * Parses the pack's JSON and inserts one CrossStitch row per entry of its daily list, starting
     * from index 1: a list of five entries yields four rows.
     */
    private void readJsonData(String path) {
        String str = readFileData(path);
        Gson gson = new Gson();
        ConfigBean configBean = gson.fromJson(str, ConfigBean.class);
        for (int i = 1; i < configBean.getDaily().size(); i++) {
            Random random = new Random();
            int RANDOM_MAX = 100000;
            int extend = random.nextInt(RANDOM_MAX);
            String urlname = configBean.getDaily().get(i).getName();
            String category = configBean.getDaily().get(i).getCategory();
            CrossStitch crossStitch = new CrossStitch();

            crossStitch.setCategory(category);
            crossStitch.setIsNew(0);
            crossStitch.setExtend(extend);
            crossStitch.setName(urlname);
            // A null id lets the DAO assign the key on insert.
            crossStitch.setId(null);
            crossStitch.setPSize(configBean.getDaily().get(i).getpSize());
            // Size must look like "40x30", giving width 40 and height 30; a value without x, or
            // with non-numbers, throws, and unZipData turns that into -1.
            String[] size = configBean.getDaily().get(i).getSize().split("x");
            crossStitch.setWidth(Integer.parseInt(size[0]));
            crossStitch.setHeight(Integer.parseInt(size[1]));
            crossStitch.setIsWeek(0);
            crossStitch.setNoAssert(1);
            crossStitch.setPrices(configBean.getDaily().get(i).getPrice());
            CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao()
                    .insert(crossStitch);
        }
    }

    /**
     * Returns the file's lines, each followed by a newline. A directory gives an empty string, and
     * so does a missing or unreadable file, because the IOException is swallowed; Gson then
     * returns null and readJsonData fails.
     */
    public String readFileData(String path) {
        File f = new File(path);
        if (f.isDirectory()) {
            return "";
        }
        String result = "";
        try {
            FileInputStream fs = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fs);
            BufferedReader br = new BufferedReader(isr);
            String data = "";
            while ((data = br.readLine()) != null) {
                result += data + "\n";
            }
            fs.close();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Like checkUpdate, but stores the remaining time and last-update time with no day comparison.
     * It never calls changeNewFlag or writes CURRENT_NETTIME, and it does not store the no-net
     * markers on failure.
     */
    public void resetTimer(final Context context, final DailyCheckResultListener listener) {
        synchronized (mResetLock) {
            if (isResetTime) {
                return;
            }
        }
        isResetTime = true;
        if (!BasePlatform.isNetworkConnected(context)) {
            isResetTime = false;
            listener.onNetError();
            return;
        }
        BasePlatform.getPostmanTime(new OnGetNetTimeListener() {
            @Override
            public void onGetNetTime(String nettime) {
                if (TextUtils.isEmpty(nettime)) {
                    isResetTime = false;
                    listener.onNetError();
                    return;
                }
                isResetTime = false;
                GmtTime gmtTime = BasePlatform.getGmtTime(nettime);
                SpUtil.putLong(DAILY_CHECK_REMAINING_TIME, BasePlatform.getRemainingTime(gmtTime.getTime()));
                SpUtil.putString(DAILY_CHECK_LAST_UPDATETIME, nettime);
                listener.onCheckSuccess();
            }
        });
    }

    /**
     * True only while the marker from waitingForNet is stored, that is, after a failed checkUpdate
     * and before a successful one.
     */
    public boolean isNoNet() {
        return WAITING_FOR_RESETTIME_CODE.equals(getCurrentTime());
    }

    public String getCurrentTime() {
        return SpUtil.getString(CURRENT_NETTIME, "");
    }

    public long getRemainingTime() {
        // Constant.DAY_1 is returned until a value has been stored.
        return SpUtil.getLong(DAILY_CHECK_REMAINING_TIME, Constant.DAY_1);
    }

    /**
     * After this, isNoNet returns true and getRemainingTime returns -999.
     */
    public void waitingForNet() {
        SpUtil.putString(CURRENT_NETTIME, WAITING_FOR_RESETTIME_CODE);
        SpUtil.putLong(DAILY_CHECK_REMAINING_TIME, NET_ERROR_REMAINING_TIME);
    }
}
