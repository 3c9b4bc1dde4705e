/*
 * Carries a result string, an int code and a list of weekly items; getDataList returns the stored
 * list as is, so it is null when none was set.
 */
package elmefen.crossstitch.bean;

import elmefen.crossstitch.model.WeeklyBean;

import java.util.ArrayList;

public class GetWeeklyDataResponse {

    private String result;
    private ArrayList<WeeklyBean> dataList;
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}



	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ArrayList<WeeklyBean> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<WeeklyBean> dataList) {
		this.dataList = dataList;
	}
}
