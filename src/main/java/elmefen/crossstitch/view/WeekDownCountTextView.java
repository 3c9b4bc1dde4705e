package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synotix.ui.utils.DateUtil;

public class WeekDownCountTextView extends TextView implements Runnable {
    private int day;
    private int hour;// 时
    private int minute;// 分
    private int second;// 秒
    private long curTime;
    private boolean isRun = false;

    public WeekDownCountTextView(Context context) {
        super(context);
    }

    public WeekDownCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeekDownCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTimerStopListener {
        void stopListener();
    }

    /**
     * Moves the clock back by one second, borrowing from minute, hour and day in turn. From
     * 0:00:00 with zero days it stops the run and does not change the fields.
     */
    private void countdown() {
        if (second == 0) {
            if (minute == 0) {
                if (hour == 0) {
                    if (day == 0) {
                        isRun = false;
                        return;
                    } else {
                        day--;
                        hour = 23;
                    }
                } else {
                    hour--;
                }
                minute = 59;
            } else {
                minute--;
            }
            // Set to 60 so that the decrement below leaves 59.
            second = 60;
        }
        --second;
    }

    public LibraryDownCountTextView.OnTimerStopLisener listener;

    /**
     * 转换秒 06:05:07
     *
     * @param timeStr
     * @return
     */
    public long formatTurnSecond(String timeStr) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        int first_index = timeStr.indexOf(":");
        String strHour = timeStr.substring(0, first_index);
        int second_index = timeStr.indexOf(":", first_index + 1);
        String strMinute = timeStr.substring(first_index + 1, second_index);
        String strSecond = timeStr.substring(second_index + 1);
        hour = Integer.parseInt(strHour);
        minute = Integer.parseInt(strMinute);
        second = Integer.parseInt(strSecond);
        // For example "06:05:07" gives (7 + 300 + 21600) * 1000 = 21907000 ms. The input must
        // contain two colons, otherwise substring throws.
        return (second + minute * 60 + hour * 60 * 60) * 1000L;
    }

    public long getCurTime() {
        // The days count into the hours of the result; the fields stay as they are.
        curTime = formatTurnSecond(String.valueOf(hour + day * 24) + ":" + String.valueOf(minute) + ":" + String.valueOf(second));
        return curTime;
    }

    public int[] getTime() {
        return new int[]{day,hour, minute, second};
    }

    /**
     * @return the isRun
     */
    public boolean getRun() {
        return isRun;
    }

    /**
     * @return the isRun
     */
    public boolean isRun() {
        return isRun;
    }

    @Override
    public void run() {
        if (isRun) {
            countdown();
            setText(showTime());
            // Re-posts itself every second until countdown(), showTime() or stop() clears isRun.
            if (isRun) postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
            if (listener != null)
                listener.stopLisener();
        }
    }

    public void setOnTimerStopListener(LibraryDownCountTextView.OnTimerStopLisener listener) {
        this.listener = listener;
    }

    /**
     * 通过毫秒设置时间
     *
     * @param times
     */
    public void setTimes(long times) {
        // Zero or negative input notifies the listener, ends any running countdown and starts
        // none.
        if (times <= 0) {
            if (listener != null)
                listener.stopLisener();
            removeCallbacks(this);
            stop();
            return;
        }
        // For example 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
        second = (int) (times / 1000) % 60;
        minute = (int) (times / (1000 * 60) % 60);
        hour = (int) (times / (1000 * 60 * 60) % 24);
        day = (int) (times / (1000 * 60 * 60 * 24));
        start();
    }

    /**
     * 显示时间
     *
     * @return 倒计时时间 格式 00:00:00
     */
    public String showTime() {
        StringBuilder sb = new StringBuilder();
        // More than one day shows only the day count. Exactly one day is folded into the hours,
        // for example 1 day plus 3 hours shows "27".
        if (day > 1) {


            sb.append(day);
            sb.append(day > 1? "days" : "day");

        } else {

            sb.append(DateUtil.addZero(day == 1 ? hour + 24 : hour));
            sb.append(":");
            sb.append(DateUtil.addZero(minute));
            sb.append(":");
            sb.append(DateUtil.addZero(second));
        }
        // When the count reaches zero the listener runs and isRun is cleared, so run() posts no
        // further tick.
        if (day <= 0 && hour <= 0 && minute <= 0 && second <= 0) {
            if (listener != null)
                listener.stopLisener();
            stop();
        }
        return sb.toString();
    }

    public void start() {
        // A tick still pending from an earlier start is dropped, so only one loop runs.
        removeCallbacks(this);
        isRun = true;
        run();
    }

    public void stop() {
        isRun = false;
    }
}
