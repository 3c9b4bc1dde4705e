// Stand-in for the yifants ad SDK's ad description (com.yifants.ads.model.AdBase).
package com.yifants.ads.model;

/**
 * The ad that a listener callback is about: its kind ("banner", "video", "interstitial") and its
 * placement name.
 */
public class AdBase {
    public String type;
    public String name;

    public AdBase(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
