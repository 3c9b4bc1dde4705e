/*
 * Draws a circular progress badge. It has a filled circle inside a background ring, a progress arc
 * that grows clockwise from the top, and a "progress/total" label in the middle. Once marked as
 * collected, it instead draws a larger circle in the ring color with a finish icon. Sizes and
 * colors come from the TasksCompletedView styleable attributes. The constructor reads them, builds
 * the paints and prescales the icon, so it must run before any drawing. setProgress stores the
 * count and total and asks for a redraw, and onDraw works out the center again from the current
 * size on every pass.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;

public class WeekProgress extends ProgressBar {

    private int mTextDefaultColor;
    private int mRingBgColor;

    private int mCircleColor;
    private int mRingColor;
    private float mStrokeWidth;

    private float mTxtHeight, mTxtWidth;

    private Paint mRingPaint, mRingPaintBg;
    private Paint mTextPaint;
    private Paint mCirclePaint;

    private int mXCenter;
    private int mYCenter;

    private float mRadius;
    private float mRingRadius;
    public float mGap;

    private int mProgress;
    private int mTotalProgress = 100;
    private boolean isCollect = false;

    private Bitmap mFinishBitmap;

    private Paint mBitmapPaint;

    public WeekProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    /**
     * 获得自定义的样式属性
     *
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // Any attribute that is missing falls back to its default: 80 and 10 are raw pixel values,
        // and each color defaults to opaque white.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TasksCompletedView, 0, 0);
        mRadius = typedArray.getDimension(R.styleable.TasksCompletedView_radius, 80);
        mStrokeWidth = typedArray.getDimension(R.styleable.TasksCompletedView_ringWidth, 10);
        mCircleColor = typedArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFFFFFF);
        mTextDefaultColor = typedArray.getColor(R.styleable.TasksCompletedView_textDefaultColor, 0xFFFFFFFF);
        mRingBgColor = typedArray.getColor(R.styleable.TasksCompletedView_ringBgColor, 0xFFFFFFFF);
        // The ring stroke is centered on mRingRadius, so adding half the stroke width makes the
        // ring's inner edge meet the filled circle. For example, radius 80 and width 10 give 85,
        // and the stroke then spans 80 to 90.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    /**
     * 初始化所有参数
     */
    private void initVariable() {
        // This is 5 dp converted to pixels; at density 2 it is 10.
        mGap = 5 * getDensity();
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_complete_week);
        // The icon is scaled to three quarters of the ring's diameter. With a ring radius of 85: 3
        // * 85 = 255, and 255 / 2 = 127, so the icon is 127 by 127 pixels.
        mFinishBitmap = zoomImg(bitmap, 3 * (int) mRingRadius / 2, 3 * (int) mRingRadius / 2);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mRingColor);
        // The text is three quarters of the inner radius, so 60 for a radius of 80. The color set
        // here is replaced in onDraw before any text is drawn.
        mTextPaint.setTextSize(mRadius * 3 / 4);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The full line height, rounded up. onDraw offsets the baseline by a quarter of it to
        // place the label near the vertical center.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
    }

    /**
     * Scales width and height separately, so the result is about newWidth by newHeight and the
     * aspect ratio is not kept. For example, 200x100 to 127x127 uses factors 0.635 and 1.27, and
     * createBitmap filters while scaling.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        if (isCollect) {
            // The icon is placed inside a square the size of the ring's diameter, measured from
            // the view's top-left corner, plus 2 pixels. With a ring radius of 85 and a 127-pixel
            // icon: (170 - 127) / 2 + 2 = 23.5, which truncates to 23.
            int left = (int) ((mRingRadius * 2 - mFinishBitmap.getWidth()) / 2 + 2);
            int top = (int) ((mRingRadius * 2 - mFinishBitmap.getHeight()) / 2 + 2);
            mCirclePaint.setColor(mRingColor);
            canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mCirclePaint);
            canvas.drawBitmap(mFinishBitmap, left, top, mBitmapPaint);
        } else {
            // The filled circle is drawn first and then the full 360-degree background ring on top
            // of it, so the ring's stroke frames the circle.
            canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
            RectF oval = new RectF();
            oval.left = (mXCenter - mRingRadius);
            oval.top = (mYCenter - mRingRadius);
            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
            canvas.drawArc(oval, 0, 360, false, mRingPaintBg);

            if (mProgress > 0) {
                RectF oval2 = new RectF();
                oval2.left = (mXCenter - mRingRadius);
                oval2.top = (mYCenter - mRingRadius);
                oval2.right = mRingRadius * 2 + (mXCenter - mRingRadius);
                oval2.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
                // The arc starts at -90 degrees, the top, and sweeps in proportion to progress.
                // For example, 3 of 7 sweeps 3 / 7 * 360, about 154 degrees. The float cast keeps
                // the fraction from being truncated to zero.
                canvas.drawArc(oval2, -90, ((float) mProgress / mTotalProgress) * 360, false, mRingPaint);
                mTextPaint.setColor(mRingColor);
                String txt = mProgress + "/" + mTotalProgress;
                mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
                // The label is centered on the measured text width. The drawText y value is a
                // baseline, so it is pushed down by a quarter of the text height.
                canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
            }

            // At zero the label uses the default text color instead of the ring color. A negative
            // progress draws neither the arc nor the label.
            if (mProgress == 0) {
                mTextPaint.setColor(mTextDefaultColor);
                String txt = mProgress + "/" + mTotalProgress;
                mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
                canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
            }
        }
    }

    /**
     * 设置进度，刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param totalProgress
     * @param progress
     */
    public void setProgress(int totalProgress, int progress) {
        // Both values are stored exactly as given, with no clamping. postInvalidate lets this be
        // called off the UI thread.
        this.mTotalProgress = totalProgress;
        this.mProgress = progress;
        postInvalidate();
    }

    public float getDensity() {
        // Density comes from the application's resources, not from this view's context.
        DisplayMetrics dm = CrossStitchApplication.getInstance().getResources().getDisplayMetrics();
        return dm.density;
    }

    public boolean isCollect() {
        return isCollect;
    }

    /**
     * Only stores the flag. It appears at the next onDraw, for example after setProgress.
     */
    public void setCollect(boolean collect) {
        isCollect = collect;
    }
}
