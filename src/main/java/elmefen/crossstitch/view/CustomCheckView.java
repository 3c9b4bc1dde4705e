/*
 * Image toggle that keeps a boolean choice and shows the on drawable when it is true and the off
 * drawable when it is false.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import elmefen.crossstitch.R;

public class CustomCheckView extends ImageView {

    private boolean choice;

    public CustomCheckView(Context context) {
        super(context);
    }

    public CustomCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChoice() {
        return choice;
    }

    /**
     * The image changes only through this setter; until it is first called, the view shows
     * whatever source the layout gives it.
     */
    public void setChoice(boolean choice) {
        this.choice = choice;
        if (this.choice) {
            setImageResource(R.drawable.icon_button_on_draw);
        } else {
            setImageResource(R.drawable.icon_button_off_draw);
        }
    }
}
