/*
 * Adds update-progress details to the error-report fields inherited from BugReportParams. These
 * are two current indexes, the sizes of imageDb and dailyDb, the first and last entry of each as
 * strings, and a remaining-time string. Lists of these entries arrive in GetUpdateBugListResponse.
 */
package com.synotix.ui.bean;

/**
 * 报错的数据
 */
public class UpdateBugParams extends BugReportParams {
  /**
   * The index and size fields default to 0, so an unset value cannot be told apart from a real 0.
   */
  private int currentNewIndex;
  private int currentDailyIndex;
  private int imageDbSize;
  private int dailyDbSize;
  /**
   * Kept as text; no unit or format is imposed here.
   */
  private String updateRemainTime;
  /**
   * The first and last entries are stored as given and are null until set.
   */
  private String imageDbFirst;
  private String imageDbLast;
  private String dailyDbFirst;
  private String dailyDbLast;

  public int getCurrentDailyIndex() {
    return currentDailyIndex;
  }

  public int getCurrentNewIndex() {
    return currentNewIndex;
  }

  public String getDailyDbFirst() {
    return dailyDbFirst;
  }

  public String getDailyDbLast() {
    return dailyDbLast;
  }

  public int getDailyDbSize() {
    return dailyDbSize;
  }

  public String getImageDbFirst() {
    return imageDbFirst;
  }

  public String getImageDbLast() {
    return imageDbLast;
  }

  public int getImageDbSize() {
    return imageDbSize;
  }

  public String getUpdateRemainTime() {
    return updateRemainTime;
  }

  public void setCurrentDailyIndex(int currentDailyIndex) {
    this.currentDailyIndex = currentDailyIndex;
  }

  public void setCurrentNewIndex(int currentNewIndex) {
    this.currentNewIndex = currentNewIndex;
  }

  public void setDailyDbFirst(String dailyDbFirst) {
    this.dailyDbFirst = dailyDbFirst;
  }

  public void setDailyDbLast(String dailyDbLast) {
    this.dailyDbLast = dailyDbLast;
  }

  public void setDailyDbSize(int dailyDbSize) {
    this.dailyDbSize = dailyDbSize;
  }

  public void setImageDbFirst(String imageDbFirst) {
    this.imageDbFirst = imageDbFirst;
  }

  public void setImageDbLast(String imageDbLast) {
    this.imageDbLast = imageDbLast;
  }

  public void setImageDbSize(int imageDbSize) {
    this.imageDbSize = imageDbSize;
  }

  public void setUpdateRemainTime(String updateRemainTime) {
    this.updateRemainTime = updateRemainTime;
  }

  /**
   * Prints only the fields declared here. Inherited device and app fields are left out, so a
   * printed list does not show which device sent each entry.
   */
  @Override
  public String toString() {
    return "UpdateBugParams{" +
            "currentNewIndex=" + currentNewIndex +
            ", currentDailyIndex=" + currentDailyIndex +
            ", imageDbSize=" + imageDbSize +
            ", dailyDbSize=" + dailyDbSize +
            ", updateRemainTime='" + updateRemainTime + '\'' +
            ", imageDbFirst='" + imageDbFirst + '\'' +
            ", imageDbLast='" + imageDbLast + '\'' +
            ", dailyDbFirst='" + dailyDbFirst + '\'' +
            ", dailyDbLast='" + dailyDbLast + '\'' +
            '}';
  }
}
