package com.synotix.ui.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog in the given theme.
 */
public class CusDialog extends Dialog {

    public CusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
