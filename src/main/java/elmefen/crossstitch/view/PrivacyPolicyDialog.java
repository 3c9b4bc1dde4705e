/*
 * Builds and shows, inside the constructor, a dialog that cannot be cancelled. Its title has the
 * phrase "Privacy Policy" coloured red and made tappable, and its two buttons are labelled by the
 * caller. Each button calls the listener and then dismisses the dialog. Tapping the phrase only
 * calls privacyPolicy, so the dialog stays open until agree or disagree is pressed. All three
 * callbacks call the listener without a null check, so a listener must be supplied.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import elmefen.crossstitch.R;

public class PrivacyPolicyDialog implements View.OnClickListener {

    private Context context;
    private String title,leftBtn,rightBtn;
    private OnPrivacyListener listener;
    private Dialog dialog;

    public PrivacyPolicyDialog(Context context, String title, String leftBtn, String rightBtn, OnPrivacyListener listener) {
        this.context = context;
        this.title = title;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        this.listener = listener;
        doInit();
    }

    private void doInit() {
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_privacy_policy);
        // With setCancelable(false), back presses and outside taps do not close the dialog, so
        // pressing one of the two buttons is the only way it is dismissed here.
        dialog.setCancelable(false);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        SpannableStringBuilder tv_str = new SpannableStringBuilder(title);
        // Only the first occurrence of the phrase is styled, matched exactly and case-sensitively.
        // A title without it is shown plain.
        int startPosition = title.indexOf("Privacy Policy");
        int endPosition = startPosition + "Privacy Policy".length();
        if (startPosition >= 0) {
            tv_str.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the span would
            // be styled but would not react to taps.
            tv_title.setMovementMethod(LinkMovementMethod.getInstance());
            tv_str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.privacyPolicy();
                }
            },startPosition,endPosition,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_title.setText(tv_str);

        TextView disagree = dialog.findViewById(R.id.tv_disagree);
        disagree.setText(leftBtn);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the dialog is still showing during the
                // callback.
                listener.disagree();
                dialog.dismiss();
            }
        });
        TextView agree = dialog.findViewById(R.id.tv_agree);
        agree.setText(rightBtn);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.agree();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface OnPrivacyListener{
        void agree();
        void disagree();
        void privacyPolicy();
    }

    @Override
    public void onClick(View v) {
    }
}
