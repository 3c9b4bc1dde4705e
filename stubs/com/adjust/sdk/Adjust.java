// Stand-in for Adjust attribution (com.adjust.sdk.Adjust): sends nothing, logs each event it is given.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    /** Writes "Event tracked: <token>" to the log under the tag "Adjust". */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "Event tracked: " + event.eventToken);
    }
}
