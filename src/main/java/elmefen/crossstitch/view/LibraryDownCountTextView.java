package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synotix.ui.utils.DateUtil;

public class LibraryDownCountTextView extends TextView implements Runnable{
	private int day;
	private int hour;
	private int minute;
	private int second;
	private boolean isRun =false;
	private long curTime;
	public OnTimerStopLisener lisener;

	public LibraryDownCountTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public LibraryDownCountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LibraryDownCountTextView(Context context) {
		super(context);
	}

	private void countdown(){
		if (second == 0) {
			if (minute == 0) {
				if (hour == 0) {
					if (day == 0) {
						// Reaching zero clears isRun, so run stops posting.
						isRun = false;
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
	public boolean getRun(){
		return isRun;
	}
	public int[] getTime(){
		return new int[]{day,hour,minute,second};
	}
	public boolean isRun(){
		return isRun;
	}

	@Override
	public void run() {
		// Each tick re-posts itself only while isRun holds. A tick that finds it cleared by stop
		// removes pending callbacks and notifies the listener.
		if (isRun) {
			countdown();
			setText(showTime());
			if (isRun) postDelayed(this, 1000);
		} else {
            removeCallbacks(this);
			if (lisener!=null){
				lisener.stopLisener();
			}
		}

	}
	public void setOnTimerStopLisener(OnTimerStopLisener listener){
		this.lisener = listener;
	}
	public void setTimes(long times) {
		// Non-positive times notify here, end any running countdown and start none.
		if (times <= 0){
			if (lisener!=null){
				lisener.stopLisener();
			}
			removeCallbacks(this);
			stop();
			return;
		}
		// Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. Hour is kept in the
		// range 0 to 23.
		second = (int) (times / 1000) % 60;
		minute = (int) (times / (1000 * 60) % 60);
		hour = (int) (times / (1000 * 60 * 60) % 24);
		day = (int) (times / (1000 * 60 * 60 * 24));
		start();

	}
	public String  showTime() {
		StringBuilder sb = new StringBuilder();
		// Above one day only the day count is shown. Exactly one day is shown as hours plus 24.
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
		// Side effect of formatting: at zero the listener is called here and isRun is cleared, so
		// no further tick is posted.
		if (day <= 0 && hour <= 0 && minute <= 0 && second <= 0) {
			if (lisener!=null){
				lisener.stopLisener();
			}
			stop();
		}
		return sb.toString();
	}

	/**
	 * Must set isRun before run, or run would take the stop branch at once.
	 */
	public void start() {
		// A tick still pending from an earlier start is dropped, so only one loop runs.
		removeCallbacks(this);
		isRun = true;
		run();
	}

	public void stop() {
		isRun = false;
	}
	public interface OnTimerStopLisener{
		public void stopLisener();
	}
}
