/*
 * Draws a green reward badge, a circle joined to a rectangle carrying a coin icon, "+N" text and a
 * play icon, and slides it horizontally in and out. Nothing is drawn until haveVideo turns drawing
 * on, sets the amount and starts LeftAnimation, which slides the badge in from the right.
 * closeVideo starts RightAnimation, which slides it back out to the right. All sizes are density
 * multiples set in init, so init must run before the icons are scaled and before the animations
 * read those sizes. When wrap-content is used, the view measures 113 by 48 dp, the right edge of
 * mRectF by the circle's diameter.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import elmefen.crossstitch.R;

import com.synotix.ui.BSApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayVedioWithGoldView extends View {

    private Paint mPaint;
    private float mBitmapSize;
    private float mCircleR;
    private Bitmap mGold;
    private Bitmap mPlay;
    private Paint mBitmapPaint;
    private Rect mTextRect;
    private boolean mIsClick = false;//是否播了视频
    private float mRroudCircleLength;// 矩形的长度

    public float mGap;
    public float mGap2;

    private LeftAnimation leftAnimation;
    private RightAnimation rightAnimation;
    private float mCount;// 总的长度
    private Paint mTextPaint;
    private String mText = "+50";
    private boolean isAnim = true;
    private RectF mRectF;
    private int mLineSpeed = 100;
    ExecutorService executor = Executors.newFixedThreadPool(5);

    public PlayVedioWithGoldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must come before the icons are scaled, because zoomImg reads mBitmapSize, which would
        // still be zero before init.
        init();
        mGold = zoomImg(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_gold_week), (int) mBitmapSize, (int) mBitmapSize);
        mPlay = zoomImg(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_double_home), (int) mBitmapSize, (int) mBitmapSize);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasureResult(widthMeasureSpec, true),
                getMeasureResult(heightMeasureSpec, false));
    }

    private int getMeasureResult(int measureSpec, boolean isWidth) {
        int spec = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (isWidth) {
            // Only AT_MOST is given a default: 113 dp, which is mCircleR + mRroudCircleLength (24
            // + 89), and 48 dp, which is 2 * mCircleR. Any other mode takes the size straight from
            // the spec.
            return (int) (mode == MeasureSpec.AT_MOST ? getDensity() * 113 : spec);
        } else {
            return (int) (mode == MeasureSpec.AT_MOST ? getDensity() * 48 : spec);
        }
    }

    private void init() {

        mBitmapSize = getDensity() * 24;
        //圆角和外圆的半径
        mCircleR = getDensity() * 24;
        //矩形的长度
        mRroudCircleLength = getDensity() * 89;
        mGap = getDensity() * 10;
        mGap2 = getDensity() * 6;
        // 总的矩形长度
        mCount = mCircleR * 2 + mRroudCircleLength;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mBitmapSize);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.color_1ab55f));

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getDensity() * 16);
        mTextPaint.setColor(getResources().getColor(R.color.color_white));

        mTextRect = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        // The rectangle starts at the circle's centre, so its left half overlaps the circle and
        // the two shapes together give a shape rounded on the left only.
        mRectF = new RectF(mCircleR, 0, mCircleR + mRroudCircleLength, 2 * mCircleR);

        // Created last so that their mTravel field initialisers see the sizes computed above rather
        // than zero.
        leftAnimation = new LeftAnimation();
        rightAnimation = new RightAnimation();
    }


    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so aspect ratio is not kept: for example, a
        // 48×36 source scaled to 24×24 uses factors 0.5 and about 0.667.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return newbm;
    }

    public void closeVideo() {
        postInvalidate();
        // Does not reset mIsClick, so the badge is still drawn. It is only translated out of the
        // view and held there by fill-after.
        startAnimation(rightAnimation);
    }

    public float getDensity() {
        return BSApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public void haveVideo(int count) {
        // Turns drawing on in onDraw. The text replaces the initial "+50".
        mIsClick = true;
        mText = "+" + count;
        postInvalidate();
        startAnimation(leftAnimation);
    }


    public class LeftAnimation extends Animation {

        private int mWidth;
        private int mHeight;
        /**
         * The travel distance is the badge's right edge in pixels (113 dp), truncated to an int.
         */
        private int mTravel = (int) (mRroudCircleLength + mCircleR);

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {

            mWidth = width;
            mHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
            // Set on every initialize, so each start runs for 600 ms at constant speed and keeps
            // its final offset.
            setDuration(600);
            setFillAfter(true);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // The offset goes from mTravel down to 0. At the halfway point the badge is still
            // shifted right by mTravel / 2.
            matrix.setTranslate(mTravel - (mTravel * interpolatedTime), 0);
            super.applyTransformation(interpolatedTime, t);
        }
    }


    public class RightAnimation extends Animation {

        private int mWidth;
        private int mHeight;
        private int mTravel = (int) (mRroudCircleLength + mCircleR);


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {

            mWidth = width;
            mHeight = height;
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(600);
            setFillAfter(true);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            // The offset goes from 0 up to mTravel, which pushes the badge completely past a view
            // that is 113 dp wide.
            matrix.setTranslate(mTravel * interpolatedTime, 0);
            super.applyTransformation(interpolatedTime, t);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsClick) {

            // 需要显示 矩形的部分
            canvas.drawCircle(mCircleR, mCircleR, mCircleR, mPaint);

            // Corner radii of 0 make this a plain rectangle. The rounding comes from the circle
            // drawn before it.
            canvas.drawRoundRect(mRectF, 0, 0, mPaint);

            // Vertically centred: (48 - 24) / 2 puts the 24 dp icon 12 dp from the top, and the 10
            // dp gap keeps it inside the circle.
            canvas.drawBitmap(mGold, mGap, (2 * mCircleR - mBitmapSize) / 2, mBitmapPaint);

            // The text is centre-aligned at x = 48 + 6 = 54 dp, with its baseline at 24 + 6 = 30
            // dp.
            canvas.drawText(mText, 2 * mCircleR + mGap2, mCircleR + mGap2, mTextPaint);

            // The play icon starts at 89 - 6 = 83 dp and ends at 107 dp, inside the rectangle's
            // 113 dp right edge.
            canvas.drawBitmap(mPlay, mRroudCircleLength - mGap2, (2 * mCircleR - mBitmapSize) / 2, mBitmapPaint);
        }

    }
}
