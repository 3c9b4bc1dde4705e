/*
 * Counts visible activities in the shared Cache singleton's refCount: each start adds one and each
 * stop subtracts one, so the count is back at zero once every started activity has stopped. The
 * other lifecycle callbacks do nothing. The static handler is created once and shared by all
 * instances of the listener.
 */
package elmefen.crossstitch.listener;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import elmefen.crossstitch.util.Cache;

import com.yifants.sdk.SDKAgent;

/**
 * ActivityLifecycleCallbacks were added in API level 14.
 */
@TargetApi(14)
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private static final class InternalHandler extends Handler {

    }

    private static final InternalHandler MHANDLER = new InternalHandler();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android delivers lifecycle callbacks on the main thread, so this increment and the
        // decrement in onActivityStopped run in order without a lock.
        Cache.getInstance().refCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Cache.getInstance().refCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // Exits the SDK once no activity has been started for five minutes.
    private void clearBackgroundProcess(final Context context) {
        if (Cache.getInstance().refCount == 0) {
            MHANDLER.removeCallbacksAndMessages(null);
            MHANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Cache.getInstance().refCount == 0) {
                        SDKAgent.exit(context);
                    }
                }
            }, 5 * 60 * 1000);
        }
    }
}
