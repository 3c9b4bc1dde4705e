/*
 * Shows a countdown of days, hours, minutes and seconds, ticking once a second by posting itself
 * to its own message queue. setTimes splits a millisecond span into the four fields, and start
 * begins the tick chain. Each run lowers the time by one second and shows it as
 * day:hour:minute:second. When the fields reach zero, the listener given to start is told and
 * isRun is cleared, so the next run only removes callbacks and the chain ends. getCurTime turns
 * the remaining fields back into milliseconds.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerTextView extends TextView implements Runnable {
    private int second, minute, hour, day;
    private long curTime;
    private boolean isRun = false;
    private OnTimerStopLisener lisener;

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Borrows like subtraction. At 0 seconds, one minute is taken and second becomes 60, so the
     * final decrement leaves 59. For example, 1:0:0:0 becomes 0:23:59:59. When every field is
     * already zero, it only clears isRun.
     */
    private void countdown() {
        if (second == 0) {
            if (minute == 0) {
                if (hour == 0) {
                    if (day == 0) {
                        isRun = false;
                        return;
                    }
                    day--;
                    hour = 23;
                } else {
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
     * Parses "h:m:s" into milliseconds. For example, "1:02:03" gives 3600 + 120 + 3 = 3723
     * seconds, returned as 3723000, and hours may exceed 23. With fewer than two colons, substring
     * throws; a non-numeric part throws NumberFormatException.
     */
    public long formatTurnSecond(String time) {
        long  second=0;

            // 取得小时
        int m= time.indexOf(":");
        String hour = time.substring(0,m);
        String time2=time.substring(m+1);
        int n = time2.indexOf(":");
        String minute=time2.substring(0,n);
        String second2 = time2.substring(n+1);
        second = Integer.parseInt(hour) *60* 60 + Integer.parseInt(minute) *
                60 + Integer.parseInt(second2);
        second = second * 1000;
        return second;
    }

    public long getCurTime() {
        // The days count into the hours of the result; the fields stay as they are.
        curTime=formatTurnSecond((hour+day*24)+":"+minute+":"+second);
        return curTime;
    }

    public boolean isRun() {
        return isRun;
    }

    @Override
    public void run() {
        // After stop, one tick that was already posted may still arrive. It lands in the else
        // branch and only removes callbacks.
        if (isRun) {
            countdown();
            this.setText(showTime());
            postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
        }
    }

    public void setTimes(long time) {
        // Drops the sub-second remainder. For example, 90061500 ms is 90061 s, which gives day 1,
        // hour 1, minute 1 and second 1.
        second = (int) (time / 1000) % 60;
        minute = (int) (time / 1000 / 60 % 60);
        hour = (int) (time / 1000 / 3600 % 24);
        day = (int) (time / 1000 / 3600 / 24);
    }

    public String showTime() {
        // Fields are not zero-padded, so one minute and five seconds shows as 0:0:1:5.
        String time = day + ":" + hour + ":" + minute + ":" + second;
        // Reaching zero or any negative field calls the listener, if start() was given one, and
        // then stops the timer.
        if (day < 0 || hour < 0 || minute < 0 || second < 0 || (day == 0 && hour == 0 && minute == 0 && second == 0)) {
            if (lisener != null) lisener.stopLisener();
            stop();
        }
        return time;
    }

    /**
     * A null listener keeps any earlier one. Calling start() while already running drops the
     * pending tick, so one tick chain runs.
     */
    public void start(OnTimerStopLisener lisener) {
        if (lisener != null) {
            this.lisener = lisener;
        }
        removeCallbacks(this);
        isRun = true;
        run();
    }

    public void stop() {
        isRun = false;
    }


    public interface OnTimerStopLisener {
        public void stopLisener();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context) {
        super(context);
    }
}
