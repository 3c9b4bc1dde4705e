/*
 * Singleton that fills an UpdateBugParams with the app id, app version, device model, OS release
 * and device id. It serializes the result with Gson and sends the same JSON both by email and to a
 * remote function endpoint through BasePlatform.
 */
package com.synotix.ui;

import android.content.Context;
import android.os.Build;

import com.synotix.ui.bean.UpdateBugParams;
import com.synotix.ui.utils.AarL;
import com.google.gson.Gson;

public class BSBugReportManager {
    private static final String REPORT_UPDATEBUG = "https://functions.example/reportUpdateBug";


    private static class Holder {
        public static final BSBugReportManager INSTANCE = new BSBugReportManager();
    }

    public static BSBugReportManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null params object is logged and dropped. Otherwise the caller's object is changed in
     * place, so any app and device fields it already had are overwritten.
     */
    public void reportUpdateBug(UpdateBugParams updateBugParams, String email, String appId, Context context) {
        if (updateBugParams == null) {
            AarL.e("reportUpdateBug updateBugParams == null");
            return;
        }
        updateBugParams.setAppId(appId);
        updateBugParams.setAppVersionName(BasePlatform.getAppVersionName(context));
        updateBugParams.setDeviceModel(Build.MODEL);
        updateBugParams.setDeviceVersion(Build.VERSION.RELEASE);
        updateBugParams.setDeviceId(BasePlatform.getDeviceId());
        String data = new Gson().toJson(updateBugParams);
        BasePlatform.sendReportBugEmail(context, email, appId, data);
        BasePlatform.sendReportBugFirebase(context, REPORT_UPDATEBUG, data);
    }


    private BSBugReportManager() {
    }
}
