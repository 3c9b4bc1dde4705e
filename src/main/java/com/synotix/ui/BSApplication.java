package com.synotix.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Base application of the helper library: holds the application context for the library's
 * preferences and files, tracks the activity in front, and starts the library's tracking.
 */
public class BSApplication extends Application {

    /**
     * The activity in front, for dialogs and activity starts; the application itself while no
     * activity is there.
     */
    public static Context mContext;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        mContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mContext = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mContext == activity) {
                    mContext = sContext;
                }
            }
        });
        BSTrackManager.getInstance().init(this);
    }
}
