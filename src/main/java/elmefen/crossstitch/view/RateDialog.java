/*
 * Builds a rating dialog with a close button and five star images, all routed to one click
 * handler. Tapping star n fills stars 1 to n, then after half a second reports n to the listener
 * and dismisses; the close button dismisses without reporting. The dialog is created in the
 * constructor but not shown; callers fetch it with showDialog and show it themselves.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import elmefen.crossstitch.R;

public class RateDialog implements View.OnClickListener{

    private ImageView mIvClose;
    private ImageView mIvStar1;
    private ImageView mIvStar2;
    private ImageView mIvStar3;
    private ImageView mIvStar4;
    private ImageView mIvStar5;

    private Dialog mDialog;
    private Context mContext;

    public RateDialog(Context mContext){
        this.mContext = mContext;
        doInit();
    }

    private void doInit() {

        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.dialog_rate_opinion);
        mDialog.setCancelable(true);

        mIvClose = mDialog.findViewById(R.id.iv_close);
        mIvStar1 = mDialog.findViewById(R.id.iv_star_1);
        mIvStar2 = mDialog.findViewById(R.id.iv_star_2);
        mIvStar3 = mDialog.findViewById(R.id.iv_star_3);
        mIvStar4 = mDialog.findViewById(R.id.iv_star_4);
        mIvStar5 = mDialog.findViewById(R.id.iv_star_5);
        mIvClose.setOnClickListener(this);
        mIvStar1.setOnClickListener(this);
        mIvStar2.setOnClickListener(this);
        mIvStar3.setOnClickListener(this);
        mIvStar4.setOnClickListener(this);
        mIvStar5.setOnClickListener(this);
    }

    /**
     * Cases have no break, so each falls through to the lower ones: star 3 fills stars 3, 2 and 1.
     * Stars are only ever set to the filled image here, never cleared.
     */
    private void setStar(final int star) {
        switch (star){
            case 5:
                mIvStar5.setImageResource(R.drawable.icon_star_evaluate);
            case 4:
                mIvStar4.setImageResource(R.drawable.icon_star_evaluate);
            case 3:
                mIvStar3.setImageResource(R.drawable.icon_star_evaluate);
            case 2:
                mIvStar2.setImageResource(R.drawable.icon_star_evaluate);
            case 1:
                mIvStar1.setImageResource(R.drawable.icon_star_evaluate);
        }
        // The 500 ms delay leaves the filled stars visible before the dialog closes. The Handler
        // uses the looper of the calling thread, which is the UI thread here because setStar runs
        // from a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rateListener != null){
                    rateListener.rate(star);
                }
                mDialog.dismiss();
            }
        },500L);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                mDialog.dismiss();
                break;
            case R.id.iv_star_1:
                setStar(1);
                break;
            case R.id.iv_star_2:
                setStar(2);
                break;
            case R.id.iv_star_3:
                setStar(3);
                break;
            case R.id.iv_star_4:
                setStar(4);
                break;
            case R.id.iv_star_5:
                setStar(5);
                break;

        }
    }
    /**
     * Stays null until setListener is called; until then a star tap still dismisses the dialog but
     * reports nothing.
     */
    DialogHelper.OnRateListener rateListener;

    public void setListener(DialogHelper.OnRateListener listener) {
        this.rateListener = listener;
    }
    /**
     * Only returns the dialog; the caller must call show on it.
     */
    public Dialog showDialog(){
        return mDialog;
    }
}
