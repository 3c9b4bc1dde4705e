/*
 * Response wrapper pairing a numeric code and a result string with a list of DownloadInfo records,
 * read and written through plain accessors.
 */
package com.synotix.ui.bean;

import java.util.List;

public class GetRecordDownloadResponse {
  private int code;
  private String result;
  private List<DownloadInfo> dataList;

  public int getCode() {
    return code;
  }

  public List<DownloadInfo> getDataList() {
    return dataList;
  }

  public String getResult() {
    return result;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setDataList(List<DownloadInfo> dataList) {
    this.dataList = dataList;
  }

  public void setResult(String result) {
    this.result = result;
  }

  /**
   * The list prints through its own toString, and a null list prints as null.
   */
  @Override
  public String toString() {
    return "GetRecordDownloadResponse{" +
            "code=" + code +
            ", result='" + result + '\'' +
            ", dataList=" + dataList +
            '}';
  }
}
