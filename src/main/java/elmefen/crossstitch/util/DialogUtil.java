/*
 * Builds and shows two dialogs: a loading dialog that blocks keys and outside touches until the
 * caller dismisses it, and a daily sign-in dialog. In the sign-in dialog, the receive button
 * records the sign-in time and adds that day's coins through DbAction. On some days it also adds
 * lock prompt credits through SpUtil. It then refreshes the list adapter and closes the dialog 800
 * ms later on the shared handler. Both methods show the dialog before returning it.
 */
package elmefen.crossstitch.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.DialySignAdapter;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.view.HorizontalDividerItemDecoration;

import com.synotix.ui.utils.SpUtil;

/**
 * 点击提示弹框
 */

public class DialogUtil {
    /**
     * Created without a Looper, so it binds to the looper of the thread that first initializes
     * this class.
     */
    private static final Handler mainHandler = new Handler();

    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        // main layout of the dialog
        LinearLayout layout = v.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        final Dialog progressDialog = new Dialog(context, R.style.MyDialogStyle);

        // set up dialog
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every key, including back, means only the caller's dismiss can close
                // this dialog.
                return true;
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        // Only the inner layout view is used as content, not the inflated root v.
        progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        progressDialog.show();
        return progressDialog;
    }

    public static Dialog everyDaySignDialog(final Context context, final int signDay) {
        View v = LayoutInflater.from(context).inflate(R.layout.daily_sign, null);

        Button btn_receive = v.findViewById(R.id.btn_receive);
        RecyclerView rv = v.findViewById(R.id.rv_list);

        // Indexed by signDay, so signDay must be 0 to 4. For example, signDay 2 grants 100 coins,
        // and 5 or more throws when the button is clicked.
        final long[] coin = {60, 80, 100, 120, 150};
        String[] day = new String[5];
        day[0] = context.getResources().getString(R.string.daily_sign_day1);
        day[1] = context.getResources().getString(R.string.daily_sign_day2);
        day[2] = context.getResources().getString(R.string.daily_sign_day3);
        day[3] = context.getResources().getString(R.string.daily_sign_day4);
        day[4] = context.getResources().getString(R.string.daily_sign_day5);
        final DialySignAdapter adapter = new DialySignAdapter(context, 5, signDay, day);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).size(context.getResources().getDimensionPixelSize(R.dimen.dimen_1dp)).colorResId(R.color.color_f1f1f1).build());

        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        // Back can cancel it, but touches outside cannot.
        dialog.setCancelable(true);
        dialog.show();

        btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbAction.addSignData(System.currentTimeMillis());
                DbAction.addCoin("coin", coin[signDay]);
                if (signDay == 1) {
                    // Starts from LOCK_PROMPT_NUMBER when nothing is stored, so a first day-1
                    // claim stores 6.
                    int number = SpUtil.getInt(Constant.LOCK_PROMPT, Constant.LOCK_PROMPT_NUMBER);
                    number = number + 3;
                    SpUtil.putInt(Constant.LOCK_PROMPT, number);
                } else if (signDay >= 4) {
                    // Since coin[signDay] already threw for 5 or more, only signDay 4 reaches this
                    // branch and adds these 8 credits.
                    int number = SpUtil.getInt(Constant.LOCK_PROMPT, Constant.LOCK_PROMPT_NUMBER);
                    number = number + 8;
                    SpUtil.putInt(Constant.LOCK_PROMPT, number);
                }
                adapter.update();

                // The delay lets the refreshed list show before the dialog closes; the checks skip
                // a dialog that is already dismissed.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }, 800);
            }
        });

        return dialog;
    }
}
