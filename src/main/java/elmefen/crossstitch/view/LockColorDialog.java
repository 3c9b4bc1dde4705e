/*
 * Shows a cancelable dialog as soon as it is constructed, offering to protect the given colour
 * either by paying coins or through a free option. The constructor inflates and shows the dialog,
 * puts the colour name into both text views through formatted strings, and reads the coin balance
 * once through DbAction under the "coin" key. Tapping either option calls the registered
 * OnProtectListener and then dismisses the dialog, while the close button only dismisses it.
 * Because the dialog is already visible when construction ends, the listener has to be set right
 * afterwards; with no listener set, the option taps only dismiss.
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

public class LockColorDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;
    private TextView protect,protectTips;
    private ImageView close;
    private LinearLayout coinLayout,freeLayout;
    private TextView coinNumber;
    /**
     * Coin balance read once in doInit, so it does not follow changes to the stored balance made
     * while the dialog is open.
     */
    private long number;
    private OnProtectListener onProtectListener;

    public LockColorDialog(Context mContext,String color){
        this.mContext = mContext;
        doInit(color);
    }

    private void doInit(String color){
        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.protect_for_purchase);
        mDialog.setCancelable(true);
        mDialog.show();
        protect = mDialog.findViewById(R.id.lock_text);
        protectTips = mDialog.findViewById(R.id.tips2);
        protect.setText(String.format(mContext.getString(R.string.tips_protect),color));
        protectTips.setText(String.format(mContext.getString(R.string.tips_protect_text),color));
        coinLayout = mDialog.findViewById(R.id.coin_layout);
        freeLayout = mDialog.findViewById(R.id.free_layout);
        coinNumber = mDialog.findViewById(R.id.coin_number);
        close = mDialog.findViewById(R.id.close);
        number = DbAction.getCoinNumber("coin");
        // Concatenating with an empty string turns the long balance into display text.
        coinNumber.setText("" + number);
        coinLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        close.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
               mDialog.dismiss();
               break;
            case R.id.coin_layout:
                // The listener gets the balance captured at construction, not a price, and is
                // called before the dialog is dismissed.
                if (onProtectListener != null)
                    onProtectListener.protect(number);
                if (mDialog != null)
                    mDialog.dismiss();
                break;
            case R.id.free_layout:
                if (onProtectListener != null)
                    onProtectListener.free();
                if (mDialog != null)
                    mDialog.dismiss();
                break;
        }
    }

    public void setOnProtectListener(OnProtectListener onProtectListener){
        this.onProtectListener = onProtectListener;
    }

    /**
     * Callback for the two options: protect receives the captured coin balance, and free takes no
     * arguments.
     */
    public interface OnProtectListener{
        void protect(long coin);
        void free();
    }
}
