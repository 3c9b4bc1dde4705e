/*
 * Draws one palette entry as a fixed-size rounded tile: a gray border, the colored ball bitmap, a
 * badge for finished or protected colors, a yellow frame when selected, and one white character.
 * setData builds the ball bitmap from the background bitmap and color and stores the flags; the
 * other setters change a single flag and redraw. Nothing is drawn until setData has run once.
 * Touches only dim the view while pressed and leave click handling to View.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import elmefen.crossstitch.util.BitmapUtil;
import elmefen.crossstitch.util.CustomViewUtil;

public class ColorChoiceView extends View {

    private boolean mIsSelect = false;
    private Paint mPaint;
    private Paint mPaint2;
    private RectF mRoundRectF;
    public float mInternalWidth;
    public float mInternalHeight;
    /**
     * Field initializers run after the super constructor, so getContext is already available here;
     * the gap is 2 dp on each side.
     */
    public float mGap = getDensity() * 2f;
    /**
     * Offset of the character drawn on the tile within CrossStitchView.CHARS.
     */
    private char wordIdx;

    private Bitmap finishedBmp;
    private Bitmap protectedBmp;
    private Bitmap bgPingTuBmp;
    private Bitmap pingtuBmp;
    private Paint textPaint;
    private float textX, textY;
    private boolean isFinished;     // 记录当前颜色值是否全部涂完
    private boolean isProtected;    // 记录当前颜色值是否被保护

    /**
     * constructor
     */
    public ColorChoiceView(Context context, Bitmap bgBmp, Bitmap finishedBmp, Bitmap protectedBmp) {
        // bgBmp is the ball background and sizes the label.
        super(context, null, 0);
        this.finishedBmp = finishedBmp;
        this.protectedBmp = protectedBmp;
        bgPingTuBmp = bgBmp;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 30% of the background width, e.g. 30 px for a 100 px wide bitmap.
        textPaint.setTextSize(bgBmp.getWidth() * 0.3f);
        textPaint.setFakeBoldText(true);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The integer division happens before adding 3, so a 102 px wide bitmap gives 25 + 3 = 28.
        textX = bgBmp.getWidth() / 4 + 3;
        // Subtracting half of (descent + ascent) centers the glyphs vertically on the point one
        // quarter width above the bitmap's bottom, then shifts down by the gap plus 3 px.
        textY = (float) bgBmp.getHeight() - bgBmp.getWidth() / 4f
                - (fontMetrics.descent + fontMetrics.ascent) / 2 + mGap + 3;
        init();
    }

    private void init() {
        // 38 × 25 dp inside area plus the 2 dp gap on both sides gives the 42 × 29 dp size that
        // onMeasure reports.
        mInternalWidth = getDensity() * 38f;
        mInternalHeight = getDensity() * 25f;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint2.setStrokeWidth(mInternalWidth);
        mPaint2.setStrokeCap(Paint.Cap.ROUND);
        mPaint2.setColor(Color.parseColor("#27408B"));

        mRoundRectF = new RectF();
    }

    public float getDensity() {
        return this.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * build the color ball bitmap for the given color and cache it
     *
     * @param colorIdx color of the ball
     * @param wordIdx  index of the char drawn on the ball
     * @param selected selected
     */
    public void setData(int colorIdx, char wordIdx, boolean selected,
                        boolean finished, boolean isProtected) {
        // The previous ball bitmap is passed back in and the result replaces it; this is the only
        // place pingtuBmp is set.
        pingtuBmp = BitmapUtil.resolve(bgPingTuBmp, pingtuBmp, colorIdx, 3 * getDensity());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        this.mIsSelect = selected;
        this.isFinished = finished;
        this.wordIdx = wordIdx;
        this.isProtected = isProtected;
        invalidate();
    }

    /**
     * 设置当前的颜色值全部涂完
     */
    public void setFinish(boolean value) {
        this.isFinished = value;
        invalidate();
    }

    /**
     * 设置当前的颜色值被保护
     */
    public void setProtected(boolean value) {
        this.isProtected = value;
        invalidate();
    }

    /**
     * for the state of the color ball
     */
    public void setmIsSelect(boolean select) {
        this.mIsSelect = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stays blank until setData has produced the ball bitmap.
        if (pingtuBmp == null) {
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2 * getDensity());
        // The border is 1 px larger than the inside area on each side, so it frames the ball drawn
        // at (mGap, mGap).
        canvas.drawRoundRect(
                new RectF(
                        mGap - 1,
                        mGap - 1,
                        mGap + mInternalWidth + 1,
                        mGap + mInternalHeight + 1),
                3 * getDensity(),
                3 * getDensity(),
                mPaint);
        canvas.drawBitmap(pingtuBmp, mGap, mGap, null);

        // A finished color shows only its finished badge, even if it is also protected.
        if (isFinished) {
            if (finishedBmp != null) {
                // The badge sits 3 dp in from the ball's bottom-right corner, placed using its own
                // size.
                canvas.drawBitmap(finishedBmp, pingtuBmp.getWidth() - finishedBmp.getWidth() - 3 * getDensity(),
                        pingtuBmp.getHeight() - finishedBmp.getHeight() - 3 * getDensity(), textPaint);
            }
        } else if (isProtected) {
            if (protectedBmp != null) {
                canvas.drawBitmap(protectedBmp, pingtuBmp.getWidth() - protectedBmp.getWidth() - 1 * getDensity(),
                        pingtuBmp.getHeight() - protectedBmp.getHeight() - 1 * getDensity(), null);
            }
        }

        // The selection frame traces the full 42 × 29 dp bounds of the view, so it is drawn over
        // the gray border.
        if (mIsSelect) {
            mPaint.setColor(Color.parseColor("#ffff00"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * getDensity());
            mRoundRectF.left = 0;
            mRoundRectF.top = 0;
            mRoundRectF.right = 42 * getDensity();
            mRoundRectF.bottom = 29 * getDensity();
            canvas.drawRoundRect(mRoundRectF, 6 * getDensity(), 6 * getDensity(), mPaint);
        }
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        // Draws exactly one character, CHARS[wordIdx], at the point computed in the constructor.
        canvas.drawText(CrossStitchView.CHARS, wordIdx, 1,
                textX, textY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the fixed tile size; the parent's measure specs are ignored.
        setMeasuredDimension((int) (42 * getDensity()), (int) (29 * getDensity()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing halves the alpha; lifting, cancelling or moving outside the view restores it.
        // The super call still gets every event, so clicks work as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!CustomViewUtil.touch(this, event)) {
                    setAlpha(1f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
