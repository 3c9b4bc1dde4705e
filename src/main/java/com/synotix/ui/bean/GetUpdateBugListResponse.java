/*
 * Response wrapper pairing a numeric code and a result string with a list of UpdateBugParams
 * entries, read and written through plain accessors.
 */
package com.synotix.ui.bean;

import java.util.List;

public class GetUpdateBugListResponse {
  private int code;
  private String result;
  private List<UpdateBugParams> dataList;

  public int getCode() {
    return code;
  }

  public List<UpdateBugParams> getDataList() {
    return dataList;
  }

  public String getResult() {
    return result;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setDataList(List<UpdateBugParams> dataList) {
    this.dataList = dataList;
  }

  public void setResult(String result) {
    this.result = result;
  }

  /**
   * The list prints each entry through UpdateBugParams.toString, and a null list prints as null.
   */
  @Override
  public String toString() {
    return "GetUpdateBugListResponse{" +
            "code=" + code +
            ", result='" + result + '\'' +
            ", dataList=" + dataList +
            '}';
  }
}
