/*
 * Shows an offer dialog the moment it is constructed: the back key cancels it but touches outside
 * do not. If the SDK reports a ready "v_notice" video, it hides the loading text and uses the
 * watch-video background; otherwise it shows the loading text with the other background. Tapping
 * the offer area dismisses the dialog and then calls OnFreeListener.free; the close icon only
 * dismisses.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elmefen.crossstitch.R;

import com.yifants.sdk.SDKAgent;

public class RemoveAdDialog {

    private Dialog mDialog;
    private Context mContext;
    private TextView mTvLoading;
    private LinearLayout mLlRemoveAd;
    private RelativeLayout mRlFree;
    private ImageView mIvClost;


    private static final MyHandler mHandler = new MyHandler();

    public RemoveAdDialog(Context context){
        this.mContext = context;
        doInit();
    }

    private void doInit() {
        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.dialog_remove_ad);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog appears before any listener can be set. The click handler reads
        // onFreeListener at tap time, so a listener set after construction still takes effect.
        mDialog.show();

        initViews();
    }

    private void initViews() {
        mTvLoading = mDialog.findViewById(R.id.tv_loading);
        mLlRemoveAd = mDialog.findViewById(R.id.ll_free);
        // Checked once at construction; the background and loading text do not change if a video
        // becomes ready while the dialog is open.
        if (SDKAgent.hasVideo("v_notice")){
            mTvLoading.setVisibility(View.GONE);
            mLlRemoveAd.setBackgroundResource(R.drawable.shape_watch_video_btn);
            mLlRemoveAd.setClickable(false);
        } else {
            mTvLoading.setVisibility(View.VISIBLE);
            mLlRemoveAd.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
            mLlRemoveAd.setClickable(true);
        }

        mRlFree = mDialog.findViewById(R.id.rl_free);
        mLlRemoveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null){
                    mDialog.dismiss();
                }
                if (onFreeListener != null){
                    onFreeListener.free();
                }
            }
        });
        mIvClost = mDialog.findViewById(R.id.iv_close);
        mIvClost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null){
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Null until setOnFreeListener is called; a tap on the offer then only dismisses the dialog.
     */
    private OnFreeListener onFreeListener;

    public void setOnFreeListener(OnFreeListener listener){
        this.onFreeListener = listener;
    }

    public interface OnFreeListener{
        void free();
    }


    private static class MyHandler extends Handler{
    }

}
