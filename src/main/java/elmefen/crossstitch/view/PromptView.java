/*
 * Draws a badge: a filled circle of radius 7 dp at the top-left with a short white string over it.
 * setNumber stores the text, works out a baseline offset from the font metrics so the text sits
 * vertically centred in the circle, and invalidates the view so onDraw repaints with that offset.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import elmefen.crossstitch.R;

import com.synotix.ui.BSApplication;

public class PromptView extends View {
    private Paint mCirclePaint;
    private float mCircleWidth;

    private Rect mTextRect;
    private Paint mTextPaint;

    private String currentNumber;

    private int mBaseLineY;

    public PromptView(Context context) {
        super(context);
    }

    public PromptView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromptView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
        initData();
    }


    private void initData() {
        // Radius in pixels is 7 dp times screen density, so 14 px at density 2, making the circle
        // 28 px wide.
        mCircleWidth = 7 * BSApplication.getContext().getResources().getDisplayMetrics().density;
    }

    private void initPaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(getResources().getColor(R.color.color_FFB42F));

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(10 * BSApplication.getContext().getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Color.WHITE);

        mTextRect = new Rect();

        // A one-space placeholder means onDraw has a non-null string to draw before setNumber
        // runs; mBaseLineY stays 0 until then.
        currentNumber = " ";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCircleWidth, mCircleWidth, mCircleWidth, mCirclePaint);
        canvas.drawText(currentNumber, mCircleWidth / 2 + 1, mCircleWidth / 2 + mBaseLineY, mTextPaint);
    }

    public void setNumber(String number) {
        currentNumber = number;

        mTextPaint.getTextBounds(number,0,number.length(),mTextRect);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // FontMetrics top is negative and bottom positive, so subtracting their mean puts the
        // text's vertical centre at radius/2, and onDraw adds another radius/2, which lands it on
        // the circle centre. With radius 14, top -12 and bottom 3, this gives 7 + 6 - 1.5 = 11
        // after int truncation, so the text is drawn at y 18.
        mBaseLineY = (int) (mCircleWidth/2 - top/2 - bottom/2);

        invalidate();
    }
}
