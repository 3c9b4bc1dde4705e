/*
 * Plain holder for the device and app identity strings sent with an error report, with a getter
 * and setter for each and no validation.
 */
package com.synotix.ui.bean;

/**
 * 报错的数据
 */
public class BugReportParams {
  private String deviceModel; // 手机型号
  private String appVersionName; // 应用版本名称
  private String deviceVersion; // 手机系统版本
  private String appId; // 应用包名
  private String deviceId; // 手机id

  /**
   * With no constructor or defaults, every getter returns null until its setter is called, and
   * values are returned as stored.
   */
  public String getAppId() {
    return appId;
  }

  public String getAppVersionName() {
    return appVersionName;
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

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppVersionName(String appVersionName) {
    this.appVersionName = appVersionName;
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
}
