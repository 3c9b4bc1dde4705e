/*
 * Callback interface that hands a RateDialogDetail to whoever implements getRateDialogListener.
 */
package com.synotix.ui.listener;

import com.synotix.ui.bean.RateDialogDetail;

public interface GetRateDialogListener {
    public void getRateDialogListener(RateDialogDetail detail);
}
