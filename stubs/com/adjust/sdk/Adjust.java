// Stand-in for Adjust attribution (com.adjust.sdk.Adjust): records nothing.
package com.adjust.sdk;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
    }
}
