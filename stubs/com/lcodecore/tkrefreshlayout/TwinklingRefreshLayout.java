// Stand-in for the tkrefreshlayout library's pull layout (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): a small working one.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout around a list. Dragging the list up past its end by the trigger distance calls the
 * listener's onLoadMore once, until finishLoadmore(); dragging it down at its top reports
 * onPullingDown. While it is pulled, the list follows the finger by half the distance (over
 * scroll).
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int PULL_UP = 1;
    private static final int PULL_DOWN = 2;

    private boolean enableLoadmore = true;
    private boolean enableRefresh = true;
    private boolean enableOverScroll = true;
    private boolean overScrollRefreshShow = true;
    private View targetView;
    private RefreshListenerAdapter listener;
    private boolean loading;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int pull;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** Whether the pull-down shows (the list follows the finger) when refresh is on. */
    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    /** The scrolling view whose ends are watched; by default the first child. */
    public void setTargetView(View view) {
        targetView = view;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Ends the load started by onLoadMore; the next pull up may start another. */
    public void finishLoadmore() {
        loading = false;
    }

    private View target() {
        if (targetView != null) {
            return targetView;
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Starts a pull when the finger has moved past the slop toward an end the list has reached. */
    private void startPull(float dy) {
        View t = target();
        if (t == null || pull != 0) {
            return;
        }
        if (dy < -touchSlop && enableLoadmore && !loading && !t.canScrollVertically(1)) {
            pull = PULL_UP;
        } else if (dy > touchSlop && enableRefresh && !t.canScrollVertically(-1)) {
            pull = PULL_DOWN;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPull(ev.getY() - downY);
                break;
            default:
                break;
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View t = target();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return enableLoadmore || enableRefresh;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (pull == PULL_UP && t != null && enableOverScroll) {
                    t.setTranslationY(Math.max(dy, -2 * triggerDistance) / 2);
                } else if (pull == PULL_DOWN) {
                    if (t != null && enableOverScroll && overScrollRefreshShow) {
                        t.setTranslationY(Math.min(dy, 2 * triggerDistance) / 2);
                    }
                    if (listener != null) {
                        listener.onPullingDown(this, Math.max(0, dy) / triggerDistance);
                    }
                }
                return pull != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (t != null) {
                    t.setTranslationY(0);
                }
                boolean loadMore = pull == PULL_UP && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && -dy >= triggerDistance && !loading;
                pull = 0;
                if (loadMore) {
                    loading = true;
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                return true;
            default:
                return pull != 0;
        }
    }
}
