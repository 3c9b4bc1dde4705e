package elmefen.crossstitch.util;

import android.os.CountDownTimer;

/**
 * Countdown to the end of the current weekly set. When it ends, the new-week flag is raised so
 * the library fetches the next set.
 */
public class WeeklyTimeUtil extends CountDownTimer {
    private long currentTime;

    public WeeklyTimeUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Time left at the last tick, in whole seconds as milliseconds; 0 before the first tick and
     * after the end.
     */
    public long getTime() {
        return currentTime;
    }

    @Override
    public void onTick(long l) {
        currentTime = l / 1000 * 1000;
    }

    @Override
    public void onFinish() {
        currentTime = 0;
        MenuUtil.changeWeekFlag();
    }
}
