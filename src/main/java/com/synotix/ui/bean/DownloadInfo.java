/*
 * Records one file download attempt: device, app, country and network details, plus the file name,
 * the time and an outcome flag. It extends AuthParams, so it carries whatever that type holds as
 * well. This class adds only plain fields with getters and setters and no checks. Lists of these
 * records arrive in GetRecordDownloadResponse.
 */
package com.synotix.ui.bean;

public class DownloadInfo extends AuthParams {
    private String deviceId; // 设备id
    private String appId; // packageName
    private String appVersion; // 应用版本
    private String deviceModel; // 手机型号
    private String deviceVersion; // 系统版本
    private String countryCode; // 国家码
    private String fileName; // 下载的文件名
    private String netType; // 网络状态
    /**
     * Stored as text; no time format is imposed here.
     */
    private String downloadTime; // 下载时间
    /**
     * Only an int; nothing here limits it to 1 or 0, and a new instance starts at 0.
     */
    private int isSuccess; // 是否成功   1是 0 否

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public String getNetType() {
        return netType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }
}
