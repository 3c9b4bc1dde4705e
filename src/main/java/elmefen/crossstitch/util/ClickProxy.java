package elmefen.crossstitch.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click handler and drops the clicks that follow an accepted one within MIN_INTERVAL, so a
 * double tap opens a screen or starts a download only once.
 */
public class ClickProxy implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500L;

    private final View.OnClickListener mOrigin;
    private long mLastClick;
    private boolean mClicked = false;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mClicked && now - mLastClick < MIN_INTERVAL) {
            return;
        }
        mClicked = true;
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
