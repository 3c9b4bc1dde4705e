package elmefen.crossstitch.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import elmefen.crossstitch.bean.GetWeeklyDataResponse;
import elmefen.crossstitch.listener.DailyCheckResultListener;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.network.NetApi;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synotix.ui.BasePlatform;
import com.synotix.ui.listener.OnGetNetTimeListener;
import com.synotix.ui.net.OkHttpUtil;
import com.synotix.ui.utils.SpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The weekly sets from the game's server: the list (NetApi.FUNCTION_GET_CROSS_WEEKLY) and each
 * set's zip from storage. Listeners are called off the main thread.
 */
public class WeeklyDataManager {

    /**
     * weeklyData gets the server's list (empty when it has no more sets), weeklyNull a reply
     * without a list, weeklyError no reply.
     */
    public interface WeeklyDataListener {
        void weeklyData(List<WeeklyBean> weeklyBeans);

        void weeklyNull();

        void weeklyError();
    }

    /**
     * Gets the weekly JSON text ({"weekly":[...]}) of a downloaded set. Not called when the
     * download fails.
     */
    public interface JsonDataListener {
        void jsonData(String data);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mDownloading = new HashSet<>();

    private static class Holder {
        public static final WeeklyDataManager INSTANCE = new WeeklyDataManager();
    }

    public static WeeklyDataManager getInstance() {
        return Holder.INSTANCE;
    }

    private WeeklyDataManager() {
    }

    /**
     * The sets at positions start..end of the server's list, newest first, 1-based.
     */
    public void getWeekly(int start, int end, WeeklyDataListener listener) {
        postWeekly(start, end, listener);
    }

    /**
     * The set running now: positions 0..0 ask the server for the set whose time has not ended.
     */
    public void getWeeklyByTime(Context context, int start, int end, WeeklyDataListener listener) {
        if (!BasePlatform.isNetworkConnected(context)) {
            listener.weeklyError();
            return;
        }
        postWeekly(start, end, listener);
    }

    /**
     * Body {userName, userPwd, startPos, endPos}; reply GetWeeklyDataResponse.
     */
    private void postWeekly(int start, int end, final WeeklyDataListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("userName", NetApi.USER_NAME);
        params.addProperty("userPwd", NetApi.USER_PWD);
        params.addProperty("startPos", start);
        params.addProperty("endPos", end);
        OkHttpUtil.doPost(NetApi.FUNCTION_GET_CROSS_WEEKLY, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.weeklyError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                GetWeeklyDataResponse data = null;
                try {
                    if (response.isSuccessful()) {
                        data = new Gson().fromJson(response.body().string(), GetWeeklyDataResponse.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    listener.weeklyError();
                } else if (data.getDataList() == null) {
                    listener.weeklyNull();
                } else {
                    listener.weeklyData(data.getDataList());
                }
            }
        }, params.toString());
    }

    /**
     * Fetches the network time again, so that the countdown of the next weekly set is counted from
     * it (MainActivity.updateWeekCountTime reads DailyUpdateManager's current time).
     */
    public void resetTimer(Context context, final DailyCheckResultListener listener) {
        if (!BasePlatform.isNetworkConnected(context)) {
            listener.onNetError();
            return;
        }
        BasePlatform.getPostmanTime(new OnGetNetTimeListener() {
            @Override
            public void onGetNetTime(String nettime) {
                if (TextUtils.isEmpty(nettime)) {
                    listener.onNetError();
                    return;
                }
                SpUtil.putString(DailyUpdateManager.CURRENT_NETTIME, nettime);
                listener.onCheckSuccess();
            }
        });
    }

    /**
     * Downloads storage object <weeklyFileId>.zip into Constant.WEEKLY_PATH_ZIP, unpacks it into
     * Constant.DOWNLOAD_PATH_UNZIP (its pictures and <weeklyFileId>.json) and hands on the JSON.
     * A set already being downloaded is not asked for twice.
     */
    public void downZipData(Context context, final String weeklyFileId, final JsonDataListener listener) {
        if (TextUtils.isEmpty(weeklyFileId) || !BasePlatform.isNetworkConnected(context)) {
            return;
        }
        synchronized (mDownloading) {
            if (!mDownloading.add(weeklyFileId)) {
                return;
            }
        }
        final File zip = new File(Constant.WEEKLY_PATH_ZIP, weeklyFileId + ".zip");
        zip.getParentFile().mkdirs();
        FirebaseStorage.getInstance().getReference().child(weeklyFileId + ".zip").getFile(zip)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String json = null;
                                try {
                                    ZipUtil.UnZipWithoutCompare(zip.getPath(), Constant.DOWNLOAD_PATH_UNZIP);
                                    json = FileUtil.isJsonFile(weeklyFileId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                zip.delete();
                                finishDownload(weeklyFileId);
                                if (!TextUtils.isEmpty(json)) {
                                    listener.jsonData(json);
                                }
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        zip.delete();
                        finishDownload(weeklyFileId);
                    }
                });
    }

    private void finishDownload(String weeklyFileId) {
        synchronized (mDownloading) {
            mDownloading.remove(weeklyFileId);
        }
    }
}
