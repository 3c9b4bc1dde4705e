/*
 * Wraps the weekly item list; getWeekly returns it as set, possibly null.
 */
package elmefen.crossstitch.bean;

import elmefen.crossstitch.model.WeeklyBean;

import java.util.ArrayList;

public class Weekly {
	private ArrayList<WeeklyBean> weekly;

	public ArrayList<WeeklyBean> getWeekly() {
		return weekly;
	}

	public void setWeekly(ArrayList<WeeklyBean> weekly) {
		this.weekly = weekly;
	}
}
