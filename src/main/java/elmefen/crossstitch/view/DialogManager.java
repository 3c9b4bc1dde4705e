/*
 * Hosts any Dialog inside a DialogFragment so the FragmentManager manages it. newInstance stores a
 * creation callback, a cancelable flag and an optional cancel listener; onCreateDialog then asks
 * the callback for the Dialog, with the hosting activity as Context. onStart adjusts the window
 * each time the fragment starts. Only a cancel (back key or outside touch) reaches the listener; a
 * plain dismiss() does not.
 */
package elmefen.crossstitch.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class DialogManager extends DialogFragment {


    /**
     * Set only by newInstance; a DialogManager created any other way has both fields null.
     */
    private OnCallDialog mOnCallDialog;
    private OnDialogCancelListener mCancelListener;

    public static DialogManager newInstance(OnCallDialog onCallDialog, boolean isCancelable) {
        return newInstance(onCallDialog, isCancelable, null);
    }

    public static DialogManager newInstance(OnCallDialog onCallDialog, boolean isCancelable, OnDialogCancelListener listener) {
        DialogManager dialogManager = new DialogManager();
        // Stored as the fragment's flag, which DialogFragment later applies to the created Dialog,
        // overriding what the callback set.
        dialogManager.setCancelable(isCancelable);
        dialogManager.mCancelListener = listener;
        dialogManager.mOnCallDialog = onCallDialog;
        return dialogManager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a callback, the base DialogFragment implementation supplies a plain Dialog.
        if (mOnCallDialog == null) return super.onCreateDialog(savedInstanceState);
        return mOnCallDialog.getDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // On API 19 and older, only progress and date-picker dialogs get a transparent window
            // background; others keep what their style sets.
            if (Build.VERSION.SDK_INT <= 19) {
                if (dialog instanceof ProgressDialog || dialog instanceof DatePickerDialog) {
                    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims the content behind every dialog to half, overriding the style's dim value; this
            // runs again on each onStart.
            windowParams.dimAmount = 0.5f;
            window.setAttributes(windowParams);
        }
    }


    public interface OnDialogCancelListener {
        void onCancel();
    }
    public interface OnCallDialog {
        Dialog getDialog(Context context);
    }

}
