/*
 * Countdown label that posts itself as a Runnable once a second and shows the remaining time as
 * "day:hour:minute:second". setTimes splits a millisecond span into the four fields and calls
 * start; each run decrements the fields with borrowing, updates the text and reposts while isRun
 * is set. Once isRun is cleared, the next run removes the callback and notifies the stop listener.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownTextView extends TextView implements Runnable {

    private int second; // 秒
    private int minute; // 分
    private int hour;   // 时
    private int day;    // 天
    private long curTime;   // 当前时间
    private boolean isRun = false; // 判断定时是否执行完

    public OnTimerStopListener listener;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*更新时间*/
    private void countdown() {

        // Borrows down the fields; 1:0:0:0 becomes 0:23:59:60, and the final decrement gives
        // 0:23:59:59.
        if (second == 0 && minute == 0 &&
                hour == 0) {  // 秒、分、时都为0：执行天减1，然后时、分、秒分别填23、59、60
            // At 0:0:0:0 the countdown ends; run posts no further tick.
            if (day == 0) {  // 天为0时，不再执行Handler操作
                isRun = false;
                return;
            }
            day--;
            hour = 23;
            minute = 59;
            second = 60; // 先减了，后填60
        } else if (second == 0 && minute == 0) { // 秒分都为0,小时减1，分、秒分别填59、60
            hour--;
            minute = 59;
            second = 60; // 先减了，后填60
        } else if (second == 0) { // 秒为0时，分减1，秒填60
            minute--;
            second = 60; // 先减了，后填60
        }
        second--;  // 秒减1
    }

    /**
     * 时间字符串(时:分:秒)转为毫秒
     */
    public long formatTurnSecond(String time) {
        // Expects "h:m:s" with two colons; without them indexOf returns -1 and substring throws.
        int i = time.indexOf(":");
        int j = time.indexOf(":", i + 1);
        int hh = Integer.parseInt(time.substring(0, i));
        int mm = Integer.parseInt(time.substring(i + 1, j));
        int ss = Integer.parseInt(time.substring(j + 1));
        int s = hh * 60 * 60 + mm * 60 + ss;
        return s * 1000L;
    }

    /**
     * 获取当前倒计时时间(毫秒), 天会被计入小时
     */
    public long getCurTime() {
        // The days count into the hours of the result; the fields stay as they are.
        String timeStr = (hour + day * 24) + ":" + minute + ":" + second;
        curTime = formatTurnSecond(timeStr);
        return curTime;
    }

    /**
     * 返回天、时、分、秒
     */
    public int[] getTime() {

        return new int[]{day, hour, minute, second};
    }


    public boolean isRun() {
        return isRun;
    }

    /**
     * 每秒更新一次倒计时
     */
    @Override
    public void run() {
        if (isRun) {

            countdown();// 计算更新秒、分、时的值
            setText(showTime());

            // Reposting every second keeps the loop alive until isRun is cleared.
            if (isRun) postDelayed(this, 1000); // 1秒执行一次
        } else {

            removeCallbacks(this); // 去掉回调

            if (listener != null) {
                listener.stopListener();
            }
        }
    }


    public void setOnTimerStopListener(OnTimerStopListener listener) {
        this.listener = listener;
    }

    //固定倒计时
    public void setTimes(long time) {
        // A non-positive time tells the listener, ends any running countdown and starts none.
        if (time <= 0) {
            if (listener != null) {
                listener.stopListener();
            }
            removeCallbacks(this);
            stop();
            return;
        }
        // 90061000 ms gives 1 second, 1 minute, 1 hour and 1 day.
        second = (int) (time / 1000) % 60;
        minute = (int) (time / (1000 * 60) % 60);
        hour = (int) (time / (1000 * 60 * 60) % 24);
        day = (int) (time / (1000 * 60 * 60 * 24));
        start();
    }

    public String showTime() {
        String time = day + ":" + hour + ":" + minute + ":" + second;
        // Reaching zero, or any negative field, stops the countdown after calling the listener.
        if (day < 0 || hour < 0 || minute < 0 || second < 0 || day == 0 && hour == 0 && minute == 0 && second == 0) {
            if (listener != null) {
                listener.stopListener();
            }
            stop();
        }
        return time;

    }

    public void start() {
        // The first tick runs at once, so one second is taken off immediately. A tick still
        // pending from an earlier start is dropped, so only one loop runs.
        removeCallbacks(this);
        isRun = true;
        run();
    }

    public void stop() {
        isRun = false;
    }

    //执行完后的监听器
    public interface OnTimerStopListener {
        void stopListener();
    }
}
