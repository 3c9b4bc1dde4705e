/*
 * Callback interface that delivers a PvtPcyDialogDetail to the implementer's onGetPvtPcyDialog
 * method.
 */
package com.synotix.ui.listener;

import com.synotix.ui.bean.PvtPcyDialogDetail;

public interface OnGetPvtPcyDialogListener {

    public void onGetPvtPcyDialog(PvtPcyDialogDetail detail);

}
