/*
 * Shows a consent dialog whose text links to the terms and privacy pages and whose button reports
 * acceptance. The constructor builds everything at once: it inflates the layout, turns the two
 * phrases into colored clickable spans and sizes the container from the screen width. Each span
 * starts PrivateActivity with a different pageIndex extra. Callers then set a listener and call
 * showDialog. Tapping the button notifies the listener and dismisses the dialog.
 */
package com.synotix.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elmefen.crossstitch.R;

import com.synotix.ui.activity.PrivateActivity;
import com.synotix.ui.view.CusDialog;

public class PvtPolicyDialog implements View.OnClickListener{
    private Context mContext;
    private CusDialog mDialog;
    private Button mCheckBtn;
    private OnCheckListener mListener;
    private RelativeLayout mContainer;
    private ImageView icon;
    private TextView mPvtWords;
    private static final String PVT_DIALOG_WORDS = "By tapping Accept and Continue,you are confirming that you reviewed and accepted our Terms of Use and Privacy Policy";

    /**
     * The context must be an Activity, because doInit casts it to read the screen width.
     */
    public PvtPolicyDialog(Context context) {
        mContext = context;
        doInit();
    }

    private void doInit() {
        mDialog = new CusDialog(mContext, R.style.aar_dark_custom_dialog);
        mDialog.setContentView(R.layout.aar_pvt_policy_layout);
        // Back presses and outside taps cannot close the dialog, so the button or closeDialog is
        // the only way to dismiss it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mCheckBtn = mDialog.findViewById(R.id.btn_check);
        // These two ids must exist in the inflated layout, or the fields stay null.
        icon = mDialog.findViewById(R.id.icon);
        mContainer = mDialog.findViewById(R.id.container);
        mPvtWords = mDialog.findViewById(R.id.pvt_words);
        SpannableStringBuilder builder = new SpannableStringBuilder(PVT_DIALOG_WORDS);
        // indexOf must find the phrase in the constant. If the text is edited without it, the
        // index is -1 and setSpan throws. The span covers the phrase's 12 characters.
        int startTermIndex = PVT_DIALOG_WORDS.indexOf("Terms of Use");
        int endTermIndex = startTermIndex + "Terms of Use".length();
        int checkbtncolor = mContext.getResources().getColor(R.color.aar_pvt_checkbtn_color_normal);
        builder.setSpan(new ForegroundColorSpan(checkbtncolor), startTermIndex, endTermIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
        mPvtWords.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivateActivity.class);
                // The terms link sends pageIndex 1, and the policy link below sends 0.
                intent.putExtra("pageIndex", 1);
                mContext.startActivity(intent);
            }
        };
        builder.setSpan(terms, startTermIndex, endTermIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startPolicyIndex = PVT_DIALOG_WORDS.indexOf("Privacy Policy");
        // The policy span covers the 14 characters of "Privacy Policy" and gets the same color as
        // the terms span.
        int endPolicyIndex = startPolicyIndex + "Privacy Policy".length();
        builder.setSpan(new ForegroundColorSpan(checkbtncolor), startPolicyIndex, endPolicyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPvtWords.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivateActivity.class);
                intent.putExtra("pageIndex", 0);
                mContext.startActivity(intent);
            }
        };
        builder.setSpan(policy, startPolicyIndex, endPolicyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPvtWords.setText(builder);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The width is 85% of the screen, capped at the mysize_320 dimension. On a 1080-px screen,
        // 1080*0.85 = 918, which is used unless the dimension resolves to fewer pixels.
        int parentWidth = getScreenWidth((Activity) mContext);
        Float dialogWidth = new Float(parentWidth * 0.85);
        int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.mysize_320);
        int finalWidth = Math.min(dialogWidth.intValue(), maxWidth);
        containerParams.width = finalWidth;
        mContainer.setLayoutParams(containerParams);
        mCheckBtn.setOnClickListener(this);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity act) {
        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // A zero width, or any exception from the window manager, falls back to 800 px.
            if (width == 0) {
                width = 800;
            }
            return width;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 800;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity act) {
        try {
            Display display = act.getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            // Uses the same 800-px fallback as getScreenWidth, applied to height.
            if (height == 0) {
                height = 800;
            }
            return height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 800;
    }

    public void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public interface OnCheckListener {
        public void onCheckPvtPolicy();
    }

    public void setmListener(OnCheckListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View view) {
        // Only the check button reacts. The listener is called before the dialog is dismissed.
        if (view == mCheckBtn) {
            if (mListener != null) {
                mListener.onCheckPvtPolicy();
            }
            closeDialog();
        }
    }

    public void setIcon(int resId) {
        // The null check keeps this from failing when the layout has no icon view.
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }
}
