/*
 * Draws a picture stretched to fill the whole view, with the option of a faint second bitmap
 * underneath. setSrcBitmap picks what to load. With no file path, it loads a JPEG by name through
 * Picasso. With a file path, it first gets a bitmap by name from ImageCache or ImageJiami into
 * pixelsBitmap, then loads the file through Picasso. Both Picasso targets store their result in
 * srcBmp and redraw. onDraw paints pixelsBitmap under srcBmp only while the filled flag is set.
 * The measured height comes from setHeight when it is positive.
 */
package elmefen.crossstitch.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.ImageCache;
import elmefen.crossstitch.util.ImageJiami;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class WorkShowView extends View {
    private Bitmap pixelsBitmap;
    private Paint mPaint;
    private Bitmap srcBmp;
    private boolean hadFilled;
    private Paint mPixelPaint;
    private int height;

    public WorkShowView(Context context) {
        super(context);
        init();
    }

    public WorkShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WorkShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public WorkShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPixelPaint = new Paint();
        mPixelPaint.setAntiAlias(true);
        mPixelPaint.setFilterBitmap(true);
        // An alpha of 51 out of 255 draws the lower layer at about 20 percent opacity.
        mPixelPaint.setAlpha(51);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Nothing is drawn until the view has a measured size, since the bitmaps are stretched to
        // that size.
        if (w == 0 || h == 0) {
            return;
        }
        Rect showRect = new Rect(0, 0, w, h);
        // The pixel layer is drawn first, so srcBmp is painted over it at full opacity. Each
        // bitmap's whole source rectangle is stretched to the view, so its aspect ratio is not
        // kept.
        if (hadFilled) {
            if (pixelsBitmap != null)
                canvas.drawBitmap(pixelsBitmap, new Rect(0, 0, pixelsBitmap.getWidth(), pixelsBitmap.getHeight()), showRect, mPixelPaint);
            if (srcBmp != null)
                canvas.drawBitmap(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), showRect, mPaint);
        } else {
            if (srcBmp != null)
                canvas.drawBitmap(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), showRect, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // The width comes from the width spec. The height is the value from setHeight, or the
        // height spec's size when that value is zero or less. For example, a 400 width spec with
        // setHeight(300) measures 400 by 300.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = height;
        if (h <= 0) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }


    /**
     * Both targets are kept as fields so the view holds them strongly while a load is pending.
     * Picasso keeps only a weak reference to a Target, and separate fields let each request be
     * cancelled on its own.
     */
    private Target fillTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            srcBmp = bitmap;
            invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed load of the work file only prints the trace. srcBmp stays null, so only the
            // pixel layer is drawn.
            e.printStackTrace();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private Target showTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            srcBmp = bitmap;
            invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public void setHeight(int h) {
        height = h;
    }

    public void setSrcBitmap(String file, String name, boolean filled, boolean isAssets, int width, int height) {
        // The flag is stored even when name is empty and nothing loads. The earlier picture and
        // any load still pending for it are dropped first.
        hadFilled = filled;
        srcBmp = null;
        Picasso.get().cancelRequest(showTarget);
        Picasso.get().cancelRequest(fillTarget);
        invalidate();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A null file means no work in progress, so only the plain picture is loaded. The
        // assets flag chooses between the unzip folder and the bundled assets.
        if (file == null) {
            if (!isAssets) {
                Picasso.get()
                        .load("file://" + Constant.DOWNLOAD_PATH_UNZIP + "/" + name + ".jpg")
                        .config(Bitmap.Config.RGB_565)
                        .tag("library")
                        .into(showTarget);
            } else {
                Picasso.get()
                        .load("file:///android_asset/encrypt_images/" + name + ".jpg")
                        .config(Bitmap.Config.RGB_565)
                        .tag("library")
                        .into(showTarget);
            }
        } else {
            if (!isAssets) {
                Bitmap bitmap = null;
                // The cache is checked by name first. On a miss, the PNG is read from the unzip
                // folder and stored under the same name, so later calls with that name reuse it.
                if ((bitmap = ImageCache.getInstance().get(name)) != null) {
                    pixelsBitmap = bitmap;
                } else {
                    pixelsBitmap = ImageJiami.getImageFromFile(getContext(), Constant.DOWNLOAD_PATH_UNZIP + "/" + name + ".png");
                    ImageCache.getInstance().put(name, pixelsBitmap);
                }
            } else {
                Bitmap bitmap = null;
                if ((bitmap = ImageCache.getInstance().get(name)) != null) {
                    pixelsBitmap = bitmap;
                } else {
                    // The assets branch uses the same cache keyed by name. It reads through
                    // getImageFromAssets instead of from a file path.
                    pixelsBitmap = ImageJiami.getImageFromAssets(getContext(), name);
                    ImageCache.getInstance().put(name, pixelsBitmap);
                }
            }
            // The work file is resized to fit within width by height while keeping its aspect
            // ratio. For example, a 1000x500 file with a 400x400 bound becomes 400x200. It is then
            // stretched to fill the view in onDraw.
            Picasso.get()
                    .load("file://" + file)
                    .tag("library")
                    .resize(width, height)
                    .centerInside().into(fillTarget);
        }
    }


}
