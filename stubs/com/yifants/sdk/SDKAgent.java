// Stand-in for the yifants ad and remote-config SDK (com.yifants.sdk.SDKAgent): shows no ads, reads its config from system properties.
package com.yifants.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.yifants.ads.model.AdBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plain ad service: the lifecycle calls and switches keep what they are told and show nothing;
 * a video "plays" at once and rewards; the remote config is the Java system property
 * {@code online.<key>}; the EU flag, country and check switch are the properties
 * {@code sdk.isEu}, {@code sdk.geo} and {@code sdk.checkCtrl}, else what an SDK that got no
 * config knows (-1 unknown, "", false).
 */
public class SDKAgent {
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();
    private static AdListener sAdListener;
    private static boolean sAutoShowPolicy = true;
    private static boolean sTransparentNavBar;
    private static boolean sHomeShowInterstitial = true;
    private static Boolean sPolicyResult;
    private static boolean sAdsLoaded;

    public static void autoShowPolicy(boolean show) {
        sAutoShowPolicy = show;
    }

    public static void setTransparentNavBar(boolean transparent) {
        sTransparentNavBar = transparent;
    }

    public static void setHomeShowInterstitial(boolean show) {
        sHomeShowInterstitial = show;
    }

    public static void setPolicyResult(boolean agree) {
        sPolicyResult = agree;
    }

    public static void onCreate(Activity activity) {
        synchronized (sActivities) {
            sActivities.add(new WeakReference<>(activity));
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        synchronized (sActivities) {
            for (Iterator<WeakReference<Activity>> it = sActivities.iterator(); it.hasNext(); ) {
                Activity a = it.next().get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    }

    public static void onLoadAds(Activity activity) {
        sAdsLoaded = true;
    }

    /** The remote config value of this key: the system property online.key, else "". */
    public static String getOnlineParam(String key) {
        return System.getProperty("online." + key, "");
    }

    /** -1 unknown, 0 not in the EU, 1 in the EU. */
    public static int isEu() {
        try {
            return Integer.parseInt(System.getProperty("sdk.isEu", "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getGeo() {
        return System.getProperty("sdk.geo", "");
    }

    public static boolean getCheckCtrl() {
        return Boolean.parseBoolean(System.getProperty("sdk.checkCtrl", "false"));
    }

    public static void setAdListener(AdListener listener) {
        sAdListener = listener;
    }

    public static boolean hasBanner(String placement) {
        return true;
    }

    public static boolean hasVideo(String placement) {
        return true;
    }

    public static void showBanner(Activity activity) {
    }

    public static void hideBanner(Activity activity) {
    }

    public static void showInterstitial(String placement) {
    }

    /**
     * Plays nothing: the listener current when the main looper gets to it (callers set theirs right
     * after this call) is told the video was watched and closed.
     */
    public static void showVideo(final String placement) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = sAdListener;
                if (listener != null) {
                    AdBase ad = new AdBase("video", placement);
                    listener.onRewarded(ad);
                    listener.onAdClosed(ad);
                }
            }
        });
    }

    /** A plain two-button dialog: Exit calls onExit, No (or cancelling it) calls onNo. */
    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onNo();
                    }
                })
                .show();
    }

    /** Ends the app's activities: those it was told of in onCreate, and the task of the given one. */
    public static void exit(Context context) {
        List<Activity> open = new ArrayList<>();
        synchronized (sActivities) {
            for (WeakReference<Activity> ref : sActivities) {
                Activity a = ref.get();
                if (a != null) {
                    open.add(a);
                }
            }
            sActivities.clear();
        }
        for (Activity a : open) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }
}
