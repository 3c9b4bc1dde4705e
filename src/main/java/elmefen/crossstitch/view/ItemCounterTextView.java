/*
 * Shows a day/hour/minute/second countdown in a TextView that ticks once a second. setTimes splits
 * a millisecond count into the four fields and calls start. start runs run at once. Each run
 * decrements, redraws and posts itself again after 1000 ms. At zero the pending tick is removed
 * and the listener, typed from LibraryDownCountTextView, is called.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synotix.ui.utils.DateUtil;

public class ItemCounterTextView extends TextView implements Runnable{
	private int day;
	private int hour;
	private int minute;
	private int second;
	private long curTime;
	public LibraryDownCountTextView.OnTimerStopLisener lisener;

	public ItemCounterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ItemCounterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemCounterTextView(Context context) {
		super(context);
	}

	/**
	 * Borrows like subtraction from the seconds upward. Setting second to 60 makes the final
	 * decrement land on 59. When all four fields are zero it changes nothing.
	 */
	private void countdown(){
		if (second == 0) {
			if (minute == 0) {
				if (hour == 0) {
					if (day == 0) {
						return;
					}else {
						day--;
						hour = 23;
					}
				}else {
					hour--;
				}
				minute = 59;
			} else {
				minute--;
			}
			second = 60;
		}
		second--;
	}
	/**
	 * Expects "h:m:s" and returns milliseconds. Example: "25:01:05" gives (90000+60+5)*1000 =
	 * 90065000.
	 */
	public long formatTurnSecond(String str){
		String hour = str.substring(0,str.indexOf(":"));
		String minute = str.substring(str.indexOf(":")+1,str.indexOf(":",str.indexOf(":")+1));
		String second = str.substring(str.indexOf(":",str.indexOf(":")+1)+1);
		return (long)(Integer.parseInt(hour)*60*60+Integer.parseInt(minute)*60+Integer.parseInt(second))*1000;
	}
	public long getCurTime(){
		// The days count into the hours of the result; the fields stay as they are.
		curTime = formatTurnSecond((hour+day*24) + ":" + minute + ":" + second);
		return curTime;
	}
	public int[] getTime(){
		return new int[]{day,hour,minute,second};
	}

	@Override
	public void run() {
		// Dropping any pending tick first keeps a single loop alive even when start is called
		// again.
		removeCallbacks(this);
		countdown();
		setText(showTime());
		postDelayed(this, 1000);
		// At zero the next tick is dropped again, so the listener is called once.
		if (day <= 0 && hour <= 0 && minute <= 0 && second <= 0) {
			removeCallbacks(this);
			if (lisener!=null){
				lisener.stopLisener();
			}
		}

	}
	public void setOnTimerStopLisener(LibraryDownCountTextView.OnTimerStopLisener listener){
		this.lisener = listener;
	}
	public void setTimes(long times) {
		// Example: 90061000 ms gives second 1, minute 1, hour 1 and day 1.
		second = (int) (times / 1000) % 60;
		minute = (int) (times / (1000 * 60) % 60);
		hour = (int) (times / (1000 * 60 * 60) % 24);
		day = (int) (times / (1000 * 60 * 60 * 24));
		start();

	}
	public String showTime() {
		StringBuilder sb = new StringBuilder();
		// More than one day shows only the day count followed by "days". At exactly one day that
		// day is folded into the hours, so day 1 and hour 3 shows 27 hours.
		if (day > 1){
			sb.append(day);
			sb.append(day>1?"days":"day");
		} else {
			sb.append(DateUtil.addZero(day == 1 ? hour + 24 : hour));
			sb.append(":");
			sb.append(DateUtil.addZero(minute));
			sb.append(":");
			sb.append(DateUtil.addZero(second));
		}
		return sb.toString();
	}
	/**
	 * The first tick decrements before anything is drawn. With setTimes(5000), second is already 4
	 * at the first setText.
	 */
	public void start() {
		run();
	}

	public interface OnTimerStopLisener{
		public void stopLisener();
	}
}
