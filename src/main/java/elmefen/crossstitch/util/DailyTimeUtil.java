/*
 * Countdown timer that records the remaining whole seconds on each tick and calls
 * MenuUtil.changeNewFlag when it finishes.
 */
package elmefen.crossstitch.util;

import android.os.CountDownTimer;

public class DailyTimeUtil extends CountDownTimer {
    private int currentTime;
    public DailyTimeUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public int getTime() {
        return currentTime*1000;
    }

    @Override
    public void onTick(long l) {
        // With 2,999 ms left it stores 2, so getTime returns 2,000.
        currentTime = (int) (l / 1000);
    }

    @Override
    public void onFinish() {
    MenuUtil.changeNewFlag();
    }
}
