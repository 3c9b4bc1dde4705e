/*
 * Singleton that calls three remote function endpoints through OkHttpUtil.doPost, sending
 * Gson-encoded bodies. doRecordDownload builds a DownloadInfo from app, device and network
 * details, waits for BasePlatform.getPostmanTime to supply a timestamp, and only then posts it.
 * getBugReportList and getRecordDownload post an app id. They pass the reply text to a two-thread
 * pool, which parses it and writes its data list as JSON into a per-app file under convertdata on
 * external storage. Failures are only logged and are never returned to the caller.
 */
package com.synotix.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.synotix.ui.bean.DownloadInfo;
import com.synotix.ui.bean.GetRecordDownloadResponse;
import com.synotix.ui.bean.GetUpdateBugListParams;
import com.synotix.ui.bean.GetUpdateBugListResponse;
import com.synotix.ui.listener.OnGetNetTimeListener;
import com.synotix.ui.net.OkHttpUtil;
import com.synotix.ui.utils.AarL;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BSDownloadRecordManager {
    private static final String RECORD_URL = "https://functions.example/recordDownloadInfo";
    private static final String GET_UPDATEBUG = "https://functions.example/getUpdateBugList";
    private static final String GET_RECORD = "https://functions.example/getDownloadInfo";
    /**
     * Fixed account name and password copied into every DownloadInfo record.
     */
    private static final String USER_NAME = "admin";
    private static final String USER_PWD = "<USER_PWD>";
    /**
     * Two worker threads shared by both fetch methods, which keeps JSON parsing and file writes
     * off the OkHttp callback thread; the pool is created with the singleton.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(2);

    private static class Holder {
        public static final BSDownloadRecordManager INSTANCE = new BSDownloadRecordManager();
    }

    public static BSDownloadRecordManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * isSuccess is stored as given. Nothing is posted until the network-time callback fires, so
     * the record is never sent if getPostmanTime does not call back.
     */
    public void doRecordDownload(Context context, String appId, String fileName, int isSuccess) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(fileName);
        downloadInfo.setIsSuccess(isSuccess);
        downloadInfo.setAppId(appId);
        downloadInfo.setAppVersion(BasePlatform.getAppVersionName(context));
        downloadInfo.setDeviceModel(Build.MODEL);
        downloadInfo.setDeviceVersion(Build.VERSION.RELEASE);
        downloadInfo.setDeviceId(BasePlatform.getDeviceId());
        downloadInfo.setUserName(USER_NAME);
        downloadInfo.setUserPwd(USER_PWD);
        downloadInfo.setCountryCode(BasePlatform.getCountryCode());
        downloadInfo.setNetType(BasePlatform.getNetType(context));

        // The download time comes from the callback's string, not the device clock, and it is the
        // last field set before serialization.
        BasePlatform.getPostmanTime(new OnGetNetTimeListener() {
            @Override
            public void onGetNetTime(String result) {
                if (downloadInfo == null) {
                    return;
                }
                downloadInfo.setDownloadTime(result);
                // The response body is read only to log it; the outcome never reaches the caller.
                OkHttpUtil.doPost(RECORD_URL, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AarL.e("doRecordDownload onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            AarL.e("doRecordDownload onResponse=" + response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Gson().toJson(downloadInfo));
            }
        });
    }


    private BSDownloadRecordManager() {
    }

    /**
     * Both fetch methods use GetUpdateBugListParams as the request body, with only appId set.
     */
    public void getBugReportList(String appId) {
        GetUpdateBugListParams params = new GetUpdateBugListParams();
        params.setAppId(appId);
        OkHttpUtil.doPost(GET_UPDATEBUG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AarL.e("getBugReportList onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the callback thread, because an OkHttp body can be
                // consumed only once; the resulting string is then captured by the worker task.
                String result = response.body().string();
                AarL.e("getBugReportList onResponse=" + result);
                executors.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GetUpdateBugListResponse getUpdateBugListResponse = new Gson().fromJson(result, GetUpdateBugListResponse.class);
                            // Makes sure the convertdata directory exists before writing. Any
                            // parse or I/O error, including a reply that parses to null, is
                            // printed and the file is skipped.
                            BasePlatform.createFileDec(Environment.getExternalStorageDirectory() + "/convertdata/");
                            // The file name is bugreport_ plus the app id, so appId abc gives
                            // convertdata/bugreport_abc.txt; only the data list is written,
                            // encoded again as JSON.
                            BasePlatform.writeFileToSDCard(new Gson().toJson(getUpdateBugListResponse.getDataList()), Environment.getExternalStorageDirectory() + "/convertdata/" + "bugreport_" + appId + ".txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, new Gson().toJson(params));

    }

    /**
     * Works like getBugReportList but targets the download-record endpoint and parses a
     * GetRecordDownloadResponse instead.
     */
    public void getRecordDownload(String appId) {
        GetUpdateBugListParams params = new GetUpdateBugListParams();
        params.setAppId(appId);
        OkHttpUtil.doPost(GET_RECORD, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AarL.e("getRecordDownload onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                AarL.e("getRecordDownload onResponse=" + result);
                executors.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GetRecordDownloadResponse getRecordDownloadResponse = new Gson().fromJson(result, GetRecordDownloadResponse.class);
                            BasePlatform.createFileDec(Environment.getExternalStorageDirectory() + "/convertdata/");
                            // Written to download_ plus the app id in the same directory, so the
                            // two exports for one app never overwrite each other.
                            BasePlatform.writeFileToSDCard(new Gson().toJson(getRecordDownloadResponse.getDataList()), Environment.getExternalStorageDirectory() + "/convertdata/" + "download_" + appId + ".txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Gson().toJson(params));
    }
}
