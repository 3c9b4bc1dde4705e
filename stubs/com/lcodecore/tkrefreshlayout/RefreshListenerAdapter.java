// Stand-in for the tkrefreshlayout library's listener (com.lcodecore.tkrefreshlayout.RefreshListenerAdapter).
package com.lcodecore.tkrefreshlayout;

/**
 * Told of the pulls on a TwinklingRefreshLayout; override what is needed.
 */
public abstract class RefreshListenerAdapter {
    /** The list, at its top, is pulled down by this fraction of the trigger distance. */
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    /** The list was pulled up past its end: load more, then call finishLoadmore(). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
