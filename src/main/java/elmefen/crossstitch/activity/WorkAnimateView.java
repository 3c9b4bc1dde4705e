/*
 * Replays a finished picture as an animation. Each pixel of a small source bitmap becomes a
 * cellSize-square tile of a pattern image, tinted to that pixel's colour and drawn into an
 * offscreen resultBitmap that onDraw scales onto the view. setPixelBitmap must run first because
 * it builds the canvas and the cell size; setOrderList supplies pixel indices (row times
 * pixelWidth plus column) in drawing order. doAnimate draws those cells on a background thread
 * while onDraw keeps invalidating until isAnimate clears, and getBitmap redraws all of them at
 * once. An optional VideoMaker receives the same order list and bitmaps.
 */
package elmefen.crossstitch.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import elmefen.crossstitch.R;
import elmefen.crossstitch.util.BitmapUtil;
import elmefen.crossstitch.util.VideoMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkAnimateView extends View{
    private Bitmap pixelsBitmap;
    private Bitmap resultBitmap;

    private Canvas canvas;
    private Rect   srcRect;
    private Rect   dstRect;
    private Rect pixelRect;
    private Rect realRect;

    private int pixelWidth;
    private int pixelHeight;


    private Bitmap patterBitmap;

    /**
     * Tinted tiles keyed by ARGB colour, so each distinct colour is tinted only once.
     */
    private Map<Integer, Bitmap> tintCache;

    private List<Integer> orderList;

    private int cellSize;
    private int width;
    private int height;

    private int viewWidth;
    private int viewHeight;
    /**
     * Written by the drawing thread and read by onDraw on the UI thread, hence volatile.
     */
    private volatile boolean isAnimate;

    private boolean isUnderlay;
    private Paint alphaPaint;
    private VideoMaker mVideoMaker;

    public WorkAnimateView(Context context) {
        this(context, null);
        init();
    }

    public WorkAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public WorkAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        dstRect = new Rect();
        srcRect = new Rect();
        alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 35 of 255 keeps the underlay faint beneath the stitches.
        alphaPaint.setAlpha(35);

        patterBitmap = BitmapFactory.decodeResource(getResources(), R.raw.pattern);
        tintCache = new HashMap<>();
    }

    public void doAnimate(){
        if(orderList != null){
            isAnimate = true;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Indices decode as row = order / pixelWidth and column = order % pixelWidth:
                    // with pixelWidth 40, 85 gives row 2, column 5. Null entries are skipped, and
                    // the 5 ms pause per cell sets the pace, at least 5 s for 1000 cells.
                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i) != null) {
                            int order = orderList.get(i);
                            drawColor(order / pixelWidth, order % pixelWidth);
                            SystemClock.sleep(5);
                        }
                    }
                    isAnimate = false;
                }
            }).start();
        }

    }


    /**
     * getPixel takes x first, so it is given (column, row). Synchronized, as
     * animation threads and getBitmap share the canvas, the rectangles and the tint cache.
     */
    public synchronized void drawColor(int row, int column) {
        if (pixelsBitmap == null || pixelsBitmap.isRecycled()) {
            return;
        }
        int color = pixelsBitmap.getPixel(column, row);
        Bitmap tintBitmap = tintCache.get(color);
        if(tintBitmap == null){
            tintBitmap = BitmapUtil.tintColor(patterBitmap, color);
            tintCache.put(color,tintBitmap);
        }


        // With cellSize 28, column 5 and row 2 give the square from (140, 56) to (168, 84).
        int _x = column * cellSize;
        int _y = row * cellSize;

        srcRect.set(0, 0, tintBitmap.getWidth(), tintBitmap.getHeight());
        dstRect.set(_x, _y, _x+ cellSize, _y+ cellSize);
        canvas.drawBitmap(tintBitmap, srcRect, dstRect, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    /**
     * Draws every cell at once on the caller's thread and returns resultBitmap itself, which later
     * draws keep changing.
     */
    public Bitmap getBitmap() {
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i) != null) {
                int order = orderList.get(i);
                drawColor(order/pixelWidth,order%pixelWidth);
            }
        }
        return resultBitmap;
    }


    public void setOrderList(List<Integer> orderList) {
        this.orderList = orderList;
        if(mVideoMaker != null){
            mVideoMaker.setDrawingList(this.orderList);
        }

    }

    public void setPixelBitmap(Bitmap pixelBitmap, int viewWidth, int viewHeight) {
        this.pixelsBitmap = pixelBitmap;

        pixelHeight = pixelsBitmap.getHeight();
        pixelWidth = pixelsBitmap.getWidth();

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Adding 1 after the floor division makes the grid at least as large as the view on both
        // sides: a 1080x1080 view over 40x40 pixels gives 1080/40 + 1 = 28, so the 1120x1120
        // result is scaled down into realRect by onDraw.
        cellSize = Math.max(this.viewWidth / pixelsBitmap.getWidth() + 1, this.viewHeight / pixelsBitmap.getHeight() + 1);

        width = cellSize * pixelsBitmap.getWidth();
        height = cellSize * pixelsBitmap.getHeight();

        resultBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);

        pixelRect = new Rect(0,0,width,height);
        realRect = new Rect(0,0,this.viewWidth,this.viewHeight);

        if(mVideoMaker != null){
            mVideoMaker.setBitmap(Bitmap.createBitmap(pixelWidth,pixelHeight,Bitmap.Config.ARGB_8888),pixelsBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (resultBitmap != null) {
            // The underlay is the source bitmap stretched to the view at low alpha, drawn beneath
            // the result.
            if(isUnderlay){
                canvas.drawBitmap(pixelsBitmap,new Rect(0,0,pixelWidth,pixelHeight),new Rect(0,0,viewWidth,viewHeight),alphaPaint);
            }
            canvas.drawBitmap(resultBitmap, pixelRect,realRect,null);
            // Invalidating again on each frame while the thread runs shows the cells as they are
            // drawn.
            if (isAnimate){
                invalidate();
            }
        }
    }

    public boolean isUnderlay() {
        return isUnderlay;
    }

    public void setUnderlay(boolean underlay) {
        isUnderlay = underlay;
        invalidate();
    }

    public void setVideoMaker(VideoMaker videoMaker) {
        mVideoMaker = videoMaker;
    }
}
