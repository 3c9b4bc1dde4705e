/*
 * Builds and shows a settings dialog as soon as it is constructed. It fills in the app's version
 * name and shows an update row only when MenuUtil.checkVer() reports an update. Each row routes
 * its tap to a MenuUtil helper, the privacy policy manager or the user guide activity. Once the
 * routed action returns, the dialog is dismissed, and this happens for the close button as well.
 * Nothing re-shows a dismissed dialog, so showing the settings again takes a new instance.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.UserGuideActivity;
import elmefen.crossstitch.util.MenuUtil;

import com.synotix.ui.BSPvtePlcyManager;

public class SettingDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private ImageView close;
    private CardView update;
    private LinearLayout mLlRate, mLlFeedback, mLlShare, mLlPrivacyPolicy,
            mLlJoinOurGroup,mLlHowToPlay;
    private TextView version;

    public SettingDialog(Context context) {
        this.mContext = context;
        doInit();
    }

    private void doInit() {
        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.setting_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its views are looked up and filled in.
        mDialog.show();

        close = mDialog.findViewById(R.id.close);
        update = mDialog.findViewById(R.id.update_layout);

        version = mDialog.findViewById(R.id.version);
        mLlRate = mDialog.findViewById(R.id.ll_rate);
        mLlFeedback = mDialog.findViewById(R.id.ll_feedback);
        mLlShare = mDialog.findViewById(R.id.ll_share);
        mLlPrivacyPolicy = mDialog.findViewById(R.id.ll_privacy_policy);
        mLlJoinOurGroup = mDialog.findViewById(R.id.ll_join_our_group);
        mLlHowToPlay= mDialog.findViewById(R.id.ll_how_to_play);

        // Stays empty if the package lookup fails, which leaves the label as just "v_".
        String versionNameStr = "";
        try {
            PackageInfo versionInfo = mContext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mContext.getApplicationContext()
                            .getPackageName(), 0);
            versionNameStr = versionInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        version.setText("v_" + versionNameStr);

        boolean isUpdate = MenuUtil.checkVer().isUpdate();
        // GONE rather than INVISIBLE, so a hidden update row takes no space in the layout.
        if (isUpdate) {
            update.setVisibility(View.VISIBLE);
        } else {
            update.setVisibility(View.GONE);
        }

        update.setOnClickListener(this);
        close.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlPrivacyPolicy.setOnClickListener(this);

        mLlRate.setOnClickListener(this);
        mLlShare.setOnClickListener(this);
        mLlJoinOurGroup.setOnClickListener(this);
        mLlHowToPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The update row and the rate row both call MenuUtil.rate.
            case R.id.update_layout:
                MenuUtil.rate(mContext);
                break;
            case R.id.ll_rate:
                MenuUtil.rate(mContext);
                break;
            case R.id.ll_feedback:
                // Only this action is guarded. A failure shows a short "fail" toast, and the
                // dialog still closes afterwards.
                try {
                    MenuUtil.sendEmail("feedback@app.example",
                            null);
                } catch (Exception e) {
                    Toast.makeText(mContext, "fail", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_share:
                MenuUtil.shareText(mContext);
                break;
            case R.id.ll_privacy_policy:
                BSPvtePlcyManager.getInstance().clickPrivate(mContext);
                break;
            case R.id.ll_join_our_group:
                MenuUtil.diy();
                break;
            case R.id.ll_how_to_play:
               mContext.startActivity(new Intent(mContext,UserGuideActivity.class));
                break;
        }

        // Runs after every branch, and also for ids outside the switch, so each click that returns
        // normally closes the dialog. The checks skip dismissing a dialog that is already gone.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
