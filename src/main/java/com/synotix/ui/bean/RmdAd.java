/*
 * Holds one ad entry: a display name, a package name, an image URL and an action URL, all plain
 * strings with accessors. The toString quotes each of them.
 */
package com.synotix.ui.bean;

public class RmdAd {
    private String adName;
    private String pkgName;
    /**
     * No URL format check is made; any string, including null, is stored as given.
     */
    private String imgUrl;
    private String actionUrl;

    public String getActionUrl() {
        return actionUrl;
    }

    public String getAdName() {
        return adName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String toString() {
        return "RmdAd{" +
                "adName='" + adName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                '}';
    }
}
