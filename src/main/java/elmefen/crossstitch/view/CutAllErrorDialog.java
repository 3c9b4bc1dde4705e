/*
 * Dialog offering to clear every error, either with coins or for free. The constructor builds and
 * shows the dialog at once, fills in the formatted error text and the current coin count, and
 * makes this object the click handler for the coin, free and close views. Each choice informs the
 * listener, if one is set, and then dismisses the dialog.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.db.DbAction;

public class CutAllErrorDialog implements View.OnClickListener {
    private Dialog mDialog;
    private Context mContext;
    private TextView errorNumber;
    private OnCutErrorsListener onCutErrorsListener;
    private LinearLayout coinLayout;
    private LinearLayout freeLayout;
    private TextView coinNumber;  //金币数量
    private ImageView close;  //关闭

    /**
     * Coin count read once when the dialog is built and later passed to cutAll.
     */
    private long number;

    public CutAllErrorDialog(Context context, String error) {
        this.mContext = context;
        doInit(error);
    }

    private void doInit(String error) {
        // Shown inside the constructor, so a listener set afterwards is still in place before the
        // user can tap anything.
        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.cut_error_for_purchase);
        mDialog.setCancelable(true);
        mDialog.show();

        errorNumber = mDialog.findViewById(R.id.number);
        // The error argument is put into the tips_errors format string.
        errorNumber.setText(String.format(mContext.getString(R.string.tips_errors), error));

        coinLayout = mDialog.findViewById(R.id.coin_layout);
        freeLayout = mDialog.findViewById(R.id.free_layout);
        coinNumber = mDialog.findViewById(R.id.coin_number);
        close = mDialog.findViewById(R.id.close);

        number = DbAction.getCoinNumber("coin");
        coinNumber.setText("" + number);

        coinLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        close.setOnClickListener(this);
    }


    public OnCutErrorsListener getOnCutErrorsListener() {
        return onCutErrorsListener;
    }

    @Override
    public void onClick(View view) {
        // The coin and free choices call the listener before dismissing, and a null listener just
        // skips that call. Close only dismisses.
        switch (view.getId()) {
            case R.id.coin_layout:
                if (onCutErrorsListener != null) {
                    onCutErrorsListener.cutAll(number);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.free_layout:
                if (onCutErrorsListener != null) {
                    onCutErrorsListener.free();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            case R.id.close:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setOnCutErrorsListener(OnCutErrorsListener onCutErrorsListener) {
        this.onCutErrorsListener = onCutErrorsListener;

    }

    /**
     * Callbacks for the two clearing choices; neither fires when the dialog is closed.
     */
    public interface OnCutErrorsListener {
        /**
         * 使用金币清除所有错误
         *
         * @param num 当前金币数量
         */
        void cutAll(long num);

        /**
         * 免费清除所有错误
         */
        void free();

    }


}
