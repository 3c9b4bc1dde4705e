/*
 * Shows a circular color swatch with a label: a white disc, an inset disc in the chosen color,
 * then the text centered near the lower third. drawBack and drawFront store the text and color and
 * request a redraw, and onDraw reads that shared state. drawBack also picks black or white text
 * from the color's brightness; drawFront leaves the text color as it was and adds the check bitmap
 * over the swatch. All geometry comes from the measured width alone, so the view is drawn as if
 * square.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import elmefen.crossstitch.R;

public class ChangeColorView extends View {

    private Paint circlePaint;
    private Paint circleStrokePaint;
    private Paint bitmapPaint;
    private TextPaint textPaint;
    /**
     * True after drawBack, false after drawFront; when false, onDraw overlays the check bitmap.
     */
    private boolean isBack;
    private Bitmap completeBitmap;
    /**
     * Measured width in pixels; used as both width and height for the circle center, radius and
     * text baseline.
     */
    private int width;

    private String text;
    private int changeColor;

    public ChangeColorView(Context context) {
        super(context);
        init();
    }

    public ChangeColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStrokeWidth(6f);
        circleStrokePaint.setColor(Color.WHITE);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(112);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_color_check);
    }

    /**
     * 根据RGB值判断颜色的深浅, 返回true表示浅色, 否则为深色
     *
     * @param r 颜色的红色取值
     * @param g 颜色的绿色取值
     * @param b 颜色的蓝色取值
     * @return true 表示颜色较浅
     */
    private boolean isLightRGB(int r, int g, int b) {
        // Weighted brightness on a 0–255 scale; pure yellow (255, 255, 0) gives 76 + 149 + 0 =
        // 225, which reaches 192, so the text turns black.
        int grayLevel = (int) (r * 0.299 + g * 0.587 + b * 0.114);
        return grayLevel >= 192;
    }

    public void drawBack(String text, @ColorInt int color) {
        isBack = true;
        this.text = text;
        this.changeColor = color;
        // Only the RGB bytes are taken and alpha is masked out, so transparency never affects the
        // brightness choice.
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = (color & 0x0000ff);
        if (isLightRGB(r, g, b)) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }
        invalidate();
    }

    public void drawFront(String text, @ColorInt int color) {
        isBack = false;
        this.text = text;
        this.changeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset circle drawn next has a radius 4 px smaller, so this white disc shows as a
        // ring around it.
        canvas.drawCircle(width / 2, width / 2, width / 2, circleStrokePaint);
        circlePaint.setColor(changeColor);
        canvas.drawCircle(width / 2, width / 2, width / 2 - 4, circlePaint);
        if (!isBack) {
            // Drawn unscaled at the top-left corner, over the color and under the text.
            canvas.drawBitmap(completeBitmap, 0, 0, bitmapPaint);
        }
        // The baseline sits at two thirds of the width; with CENTER alignment the x value is the
        // text's horizontal middle.
        canvas.drawText(text, width / 2, width * 2 / 3, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
    }
}
