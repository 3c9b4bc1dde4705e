// Stand-in for the yifants ad SDK's ad listener (com.yifants.sdk.AdListener).
package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

/**
 * Told what happens to the ads; the SDK holds one at a time (SDKAgent.setAdListener).
 */
public abstract class AdListener {
    public abstract void onAdLoadSucceeded(AdBase adBase);

    public abstract void onAdError(AdBase adBase, String msg, Exception e);

    public abstract void onAdNoFound(AdBase adBase);

    /** A rewarded video was watched to its end. */
    public void onRewarded(AdBase adBase) {
    }

    /** The ad was closed. */
    public void onAdClosed(AdBase adBase) {
    }
}
