/*
 * Draws a small preview of the pattern: a faint source bitmap, then a cover bitmap holding one
 * pixel per grid cell, both scaled and centred into a square preview_size pixels wide, then a red
 * frame marking the region currently shown elsewhere. A PreViewListener caller first calls one of
 * the init overloads, which create the cover and work out the scale and offsets. After that,
 * single cells change through fill and clear (with the redraw optionally deferred to refresh),
 * updateCover repaints the whole cover, and moveRect moves the frame. Every redraw goes through a
 * Handler that calls invalidate on the thread that created the view. Showing, hiding and fading
 * are applied to the parent view, not to this view.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.OnePiece;
import elmefen.crossstitch.listener.PreViewListener;

import java.util.Map;

/**
 * <p>预览图</p>
 */
public class MyPreView extends View implements PreViewListener {

    private boolean hide = true;//标记是否隐藏预览图，默认隐藏
    private boolean portrait;//是否是竖屏
    private Bitmap srcBmp;//原图
    private Bitmap coverBmp;//遮住原图的图层
    private float alpha;//预览图透明度
    private RectF frameRect;//标记区
    private Paint framePaint;//标记区画笔

    /**
     * Canvas wrapping coverBmp, used by fill and clear only when setPixel throws.
     */
    private Canvas coverCanvas;

    private Paint coverPaint;//遮罩图层画笔
    private Paint srcPaint;//原图画笔
    private Rect srcRect;//原图source
    private RectF dstRect;//原图destination

    private int previewSize;//预览图尺寸
    private float scale;//图片放大倍数，值为preSize与图片最大边的除数
    private float left;//逐个绘制时横坐标的初始值，为(previewSize-图片宽)/2
    private float top;//逐个绘制时纵坐标的初始值，为(previewSize-图片高)/2

    public MyPreView(Context context) {
        this(context, null);
    }

    public MyPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        previewSize = getResources().getDimensionPixelSize(R.dimen.preview_size);
        coverPaint = new Paint();
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setStrokeJoin(Paint.Join.ROUND);
        coverPaint.setStrokeCap(Paint.Cap.ROUND);
        coverPaint.setFilterBitmap(false);

        srcPaint = new Paint();
        srcPaint.setStyle(Paint.Style.FILL);
        srcPaint.setStrokeJoin(Paint.Join.ROUND);
        srcPaint.setStrokeCap(Paint.Cap.ROUND);
        srcPaint.setFilterBitmap(false);
        // Alpha 35 of 255 keeps the source faint, so cells that are not yet covered show only as a
        // pale hint.
        srcPaint.setAlpha(35);

        srcRect = new Rect();

        dstRect = new RectF();

        framePaint = new Paint();
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_1dp));
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setStrokeJoin(Paint.Join.ROUND);

        frameRect = new RectF();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so fill,
     * clear and refresh may be called from another thread and the invalidate still runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    @Override
    public void clear(int row, int col,boolean autoRefresh) {
        try {
            // Bitmap coordinates are (x, y), so the column comes first. Transparent lets the faint
            // source show through at that cell again.
            coverBmp.setPixel(col, row, Color.TRANSPARENT);
        } catch (Exception e) {
            // Fallback when setPixel throws: CLEAR erases the point through the canvas. The mode
            // is reset right afterwards so that later drawing with coverPaint is not erased as
            // well.
            coverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            coverCanvas.drawPoint(col, row, coverPaint);
            coverPaint.setXfermode(null);
        }
        if (autoRefresh){
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void fill(int row, int col, int color,boolean autoRefresh) {
        try {
            coverBmp.setPixel(col, row, color);
        } catch (Exception e) {
            // Fallback path: the colour stays set on coverPaint after this call.
            coverPaint.setColor(color);
            coverCanvas.drawPoint(col, row, coverPaint);
        }
        if (autoRefresh){
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 刷新预览图
     */
    @Override
    public void refresh() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void updateCover(char[][] graph, boolean[][] fillColor, boolean[][] overlap, char[][] overlapColorCode, final Map<Character, OnePiece> onePieceMap) {
        // Requires init to have run with the same grid size, because the pixels are written into
        // the existing coverBmp.
        int row = graph.length;
        int col = graph[0].length;
        int[] colorArray = new int[row * col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (fillColor[i][j]) {
                    if (overlap[i][j]) {
                        // Overlapping cells take their colour from overlapColorCode, other filled
                        // cells from their graph code. Both codes must be keys of onePieceMap.
                        colorArray[i * col + j] = onePieceMap.get(overlapColorCode[i][j]).getColor();
                    } else {
                        colorArray[i * col + j] = onePieceMap.get(graph[i][j]).getColor();
                    }
                }
            }
        }
        // The array is row-major with stride col, e.g. with col = 100 the cell (2, 3) is index
        // 203. Unfilled cells stay 0, which is transparent.
        coverBmp.setPixels(colorArray, 0, col, 0, 0, col, row);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void init(char[][] graph, boolean[][] fillColor, boolean[][] overlap, char[][] overlapColorCode, Map<Character, OnePiece> onePieceMap, Bitmap srcBmp) {
        this.srcBmp = srcBmp;

        int row = graph.length;
        int col = graph[0].length;

        // Fits the longer side of the grid to previewSize and centres the shorter side. For
        // example, with 50 rows, 100 columns and previewSize 200, scale is 2, left is 0 and top is
        // (200 - 100) / 2 = 50.
        scale = (float) previewSize / Math.max(row, col);
        left = (previewSize - scale * col) / 2;
        top = (previewSize - scale * row) / 2;

        int[] colorArray = new int[row * col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (fillColor[i][j]) {
                    if (overlap[i][j]) {
                        colorArray[i * col + j] = onePieceMap.get(overlapColorCode[i][j]).getColor();
                    } else {
                        colorArray[i * col + j] = onePieceMap.get(graph[i][j]).getColor();
                    }
                }
            }
        }
        coverBmp = Bitmap.createBitmap(col, row, Bitmap.Config.ARGB_8888);
        coverBmp.setPixels(colorArray, 0, col, 0, 0, col, row);
        coverCanvas = new Canvas(coverBmp);

        srcRect.set(0, 0, col, row);
        // Because the offsets are symmetric, this rectangle is exactly scale*col by scale*row,
        // centred in the preview.
        dstRect.set(left, top, previewSize - left, previewSize - top);

        handler.sendEmptyMessage(0);
    }

    @Override
    public void init(int row, int col, Bitmap srcBmp) {
        this.srcBmp = srcBmp;

        scale = (float) previewSize / Math.max(row, col);
        left = (previewSize - scale * col) / 2;
        top = (previewSize - scale * row) / 2;

        // A new ARGB_8888 bitmap starts fully transparent, so nothing covers the faint source
        // until fill is called.
        coverBmp = Bitmap.createBitmap(col, row, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBmp);

        srcRect.set(0, 0, col, row);
        dstRect.set(left, top, previewSize - left, previewSize - top);

        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until an init overload has created the cover. The order is source, then
        // cover, then frame on top. The same srcRect, sized col by row, is used as the source
        // region for both bitmaps.
        if (coverBmp != null) {
            canvas.drawBitmap(srcBmp, srcRect, dstRect, srcPaint);
            canvas.drawBitmap(coverBmp, srcRect, dstRect, coverPaint);
            canvas.drawRect(frameRect, framePaint);
        }
    }

    /**
     * if disabled, hide the preview image
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ((View) getParent()).setVisibility(enabled && (!hide) ? VISIBLE : INVISIBLE);
    }

    /**
     * Hides the preview until the next moveRect shows it again.
     */
    @Override
    public void hide() {
        hide = true;
        ((View) getParent()).setVisibility(INVISIBLE);
    }

    @Override
    public void moveRect(int top, int left, int bottom, int right) {
        if (coverBmp != null) {
            View par = (View) getParent();
            if (hide) {
                hide = false;
                if (isEnabled()) {
                    par.setVisibility(View.VISIBLE);
                }
            }

            // This is the distance in cells from the frame's bottom-right corner to the grid's
            // last row plus last column: (col-1-right) + (row-1-bottom). When it is 10 or less the
            // parent fades linearly, e.g. 10 gives 1.0, 5 gives 0.65 and 0 gives 0.3.
            float btm = coverBmp.getWidth() + coverBmp.getHeight() - bottom - right - 2;
            float alpha = 1;
            if (btm <= 10) {
                alpha = btm * 0.07f + 0.3f;
            }
            // The new alpha is applied and remembered only in portrait. In landscape the parent
            // keeps whatever alpha it last had.
            if (alpha != this.alpha) {
                if (portrait) {
                    par.setAlpha(alpha);
                    this.alpha = alpha;
                }
            }

            // The parameters are inclusive cell indices, hence +1 on right and bottom, while
            // this.left and this.top are the pixel offsets. For example, with scale 2, offset 0
            // and columns 3 to 7, the frame runs from x 6 to x 16.
            frameRect.set(left * scale + this.left, top * scale + this.top, (right + 1) * scale + this.left, (bottom + 1) * scale + this.top);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * if portrait, the alpha is applied to the parent view group
     */
    public void setPortrait(boolean portrait) {
        // Defaults to false, so without this call moveRect never fades the parent.
        this.portrait = portrait;
    }
}
