/*
 * Turns a small bitmap into an interactive cross-stitch board. Each pixel becomes a cell holding a
 * colour index, shown as a symbol from CHARS until the user stitches it. The view has a
 * whole-picture preview state and two zoomed cell sizes. Touch handling pans, pinches and taps
 * between these states, and taps or drags fill or clear cells with the selected colour. Progress
 * lives in parallel per-cell arrays and per-colour counts, and is mirrored to an off-screen cover
 * bitmap, the preview listener and the CrossStitchListener callbacks. initFromBitmap or initFromDB
 * must run, and both listeners must be set, before measuring, drawing or touch handling, because
 * those paths call the listeners directly.
 */
package elmefen.crossstitch.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.OnePiece;
import elmefen.crossstitch.listener.PreViewListener;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.BitmapUtil;
import elmefen.crossstitch.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrossStitchView extends View {

    /**
     * Thirty-two symbols. drawChar uses a cell's colour index (a char value 0..31) directly as the
     * offset into this array, so at most 32 colours can be displayed, which is why initFromBitmap
     * rejects pictures with more.
     */
    public static final char CHARS[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6'};
    /**
     * Compared against DRAW in onTouchEvent. With DRAW, a one-finger drag pans unless the finger
     * was held for 200 ms first, which turns on drag-painting. With any other value, such as the
     * default 2, a one-finger drag paints cells once it passes a small threshold.
     */
    private int model = 2;
    /**
     * errorNum counts cells stitched with the wrong colour. remainNum counts cells that are not
     * yet correctly stitched (unfilled or wrong), and total is the cell count. The pre* pair holds
     * the values from the last autosave, and updateChanged compares against them.
     */
    private int errorNum;
    private int remainNum;
    private int total;
    private int preRemainNum, preErrorNum;
    /**
     * Decoded in init and rescaled to the blank-cell image size, so every per-colour tinted copy
     * made from it can be drawn with cellBlankRect as its source rectangle.
     */
    private Bitmap pattern;

    public int getErrorNum() {
        return errorNum;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getTotal() {
        return total;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * Cell indices (row * bmpWidth + column), appended each time a cell is stitched with its
     * correct colour. unfill does not remove entries, so the list records the order of correct
     * stitches, not the current board.
     */
    private ArrayList<Integer> orderList;

    public ArrayList<Integer> getOrderList() {
        return orderList;
    }

    /**
     * Keyed by colour index 0..n-1 in the order colours are first met while scanning the picture
     * row by row. getFinishedColors and generateColor depend on the keys being contiguous from
     * zero.
     */
    private Map<Character, OnePiece> charMapOnePiece;

    public Map<Character, OnePiece> getCharMapOnePiece() {
        return charMapOnePiece;
    }

    public void setCharMapOnePiece(Map<Character, OnePiece> charMapOnePiece) {
        this.charMapOnePiece = charMapOnePiece;
    }

    /**
     * Frees every bitmap and drops the per-cell arrays. Afterwards the view needs a fresh
     * initFromBitmap or initFromDB before it draws or takes touches, and onMeasure recreates
     * editBmp only when the measured size changes.
     */
    public void recycleBitmap() {
        if (charMapOnePiece != null) {
            Iterator it = charMapOnePiece.keySet().iterator();
            while (it.hasNext()) {
                // Each colour's tinted cell bitmap is recycled before the map itself is dropped.
                Bitmap bmp = charMapOnePiece.get(it.next()).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        charMapOnePiece = null;
        if (editBmp != null && !editBmp.isRecycled()) {
            editBmp.recycle();
            editBmp = null;
        }
        if (previewBmp != null && !previewBmp.isRecycled()) {
            previewBmp.recycle();
            previewBmp = null;
        }
        if (srcBmp != null && !srcBmp.isRecycled()) {
            srcBmp.recycle();
            srcBmp = null;
        }
        if (blankOutlineBmp != null && !blankOutlineBmp.isRecycled()) {
            blankOutlineBmp.recycle();
            blankOutlineBmp = null;
            System.gc();
        }
        if (cellBlankBmp != null && !cellBlankBmp.isRecycled()) {
            cellBlankBmp.recycle();
            cellBlankBmp = null;
        }
        if (pattern != null && !pattern.isRecycled()) {
            pattern.recycle();
            pattern = null;
        }
        if (coverBmp != null && !coverBmp.isRecycled()) {
            coverBmp.recycle();
            coverBmp = null;
        }
        if (warningBmp != null && !warningBmp.isRecycled()) {
            warningBmp.recycle();
            warningBmp = null;
        }
        errorPieces = null;
        errors = null;
        fills = null;
        isCurrentChars = null;
        pieces = null;
        touchTimes = null;
    }

    /**
     * DRAW serves both as the model value that enables hold-to-paint and as the message code that
     * singleDrawHandler receives.
     */
    private final int DRAW = 1;
    private final int JUDGE_DRAW = 2;
    /**
     * When true, a fill is allowed only where the selected colour equals the cell's target colour,
     * so wrong-colour stitches cannot be placed. Clearing is not affected.
     */
    private boolean protectMode;
    /**
     * Set by singleDrawHandler 200 ms after a finger goes down in the DRAW model, and cleared on
     * ACTION_UP. While set, single-finger moves paint instead of pan.
     */
    private boolean singleDraw = false;
    /**
     * isMove marks a one-finger pan and doubleMove a two-finger pan. Either one stops the
     * following ACTION_UP from being treated as a tap, and both reset on ACTION_UP.
     */
    private boolean isMove = false;
    private boolean doubleMove = false;
    /**
     * Once a painting drag has passed the 1.5 px threshold, this keeps later small movements
     * painting too, so a slow drag is not dropped.
     */
    private boolean firstDoubleMove = false;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the view. The delayed DRAW message sent on ACTION_DOWN arms drag-painting
     * unless ACTION_UP or a pan removes it first.
     */
    Handler singleDrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DRAW) {
                singleDraw = true;
            }
        }
    };

    private Canvas previewCanvas;
    private ValueAnimator valueAnimator;
    private Bitmap previewBmp;
    private Bitmap srcBmp;
    private Bitmap blankOutlineBmp;
    /**
     * bmpSrcRect covers the whole source picture. bmpDrawRect is where that picture sits,
     * letterboxed and centred, in preview state; bmpLeftInView and bmpTopInView are its top-left
     * corner.
     */
    private Rect bmpSrcRect;
    private RectF bmpDrawRect;
    private RectF previewDesRectF;
    private Rect previewRect;
    private float bmpLeftInView;
    private float bmpTopInView;
    private int bmpWidth;
    private int bmpHeight;
    /**
     * View-pixel position of cell (0,0) at the current zoomed cell size. It is normally between
     * (view size - picture size in pixels) and 0. offsetY may also go up to the listener's
     * tip-view bottom.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Selected colour index. Tap and drag treat any value above 31 as "no colour", like
     * noneCharSelected, and clear stitched cells instead of filling.
     */
    private char charPos = 256; // >255
    /**
     * pieces holds each cell's target colour index. fills marks stitched cells. errors marks cells
     * stitched with the wrong colour, and errorPieces holds that wrong colour. isCurrentChars
     * marks cells of the selected colour, which are drawn highlighted while unfilled.
     */
    private char[][] pieces;
    private boolean[][] fills;
    private boolean[][] errors;
    private char[][] errorPieces;
    private boolean isSaved = true;
    private boolean[][] isCurrentChars;
    private Canvas editCanvas;
    private Rect charDrawRect;
    /**
     * Offsets from a cell's top-left to the text anchor, recomputed in update for the current text
     * size. fill, unfill and select reuse them when redrawing single cells.
     */
    float cellCenterX;
    float cellCenterY;
    /**
     * charCellSize is the on-screen cell edge in zoomed states. The large size equals the
     * blank-cell image width and the normal size is 3/5 of it: a 100 px image gives 100 and 60.
     */
    private int charCellSize;
    private int largeCharCellSize;
    private int normalCharCellSize;
    private Paint blockPaint;
    private Paint currentCharPaint;
    private Paint charPaint;
    private Paint previewPaint;
    private Paint cellBlankPaint;
    private Bitmap cellBlankBmp;
    private Rect cellBlankRect;
    private int viewWidth;
    private int viewHeight;
    private Bitmap editBmp;
    private Rect editRect;
    /**
     * Pixels per cell in preview: the smaller of the width and height ratios, so the whole picture
     * fits. For a 1080x1920 view and a 60x100 picture this is min(18, 19.2) = 18.
     */
    private float scale;
    private Paint editBmpPaint;
    private Paint previewBmpPaint;
    private RectF editDesRectF;
    /**
     * Cell size the zoom animation blends from or to. isAnim stays true from preAnim until the
     * animation ends, and while it is set onTouchEvent ignores all input.
     */
    private int animCellSize;
    private boolean isAnim;
    private boolean noneCharSelected;
    private CrossStitchListener crossStitchListener;
    /**
     * Baselines for panning and pinching: the offsets, finger centroid and cell size recorded at
     * the previous two-finger move. New offsets are the baseline plus the centroid's drift.
     */
    private int preOffsetX;
    private int preOffsetY;
    private float preCenterX;
    private float preCenterY;

    /**
     * Returns to preview with an animation that starts from the current cell size. updateView then
     * rebuilds the preview composite and calls animZoom(false), which shrinks the edit bitmap into
     * its place in the picture.
     */
    public void zoom() {
        int animCellSize;
        if (state == 1) {
            animCellSize = normalCharCellSize;
        } else {
            animCellSize = largeCharCellSize;
        }
        // A visible range of all zeros makes zoomIn forget the last viewport and recompute the
        // offset around the preview centre. Leaving the large size therefore does not restore that
        // large-size viewport later.
        if (state == 2) {
            visibleRowEnd = visibleRowStart = 0;
        }
        state = 0;
        preAnim(animCellSize);
        updateView();
        invalidate();
        if (crossStitchListener != null) {
            crossStitchListener.updateState(state);
        }
    }

    /**
     * Steps one zoom level inward: preview to normal, normal to large. Any running zoom animation
     * is cancelled first, which also ends it and clears isAnim.
     */
    public void zoomIn() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (editBmp != null) {
            if (state == 0) {
                state = 1;
                charCellSize = normalCharCellSize;
                preAnim(normalCharCellSize);
                // Coming from preview, a visible range of all zeros means no remembered viewport,
                // so an offset is computed. Otherwise the old offsets stay, and the edit bitmap,
                // which still holds that viewport's drawing, is only animated back in.
                if (visibleRowStart == 0 && visibleRowEnd == 0) {
                    // Maps the view centre through the preview: (centre - bmpLeftInView) / scale
                    // gives the column under it, and multiplying by charCellSize gives its zoomed
                    // position. Example: width 1000, left 100, scale 8, cell 60 gives 500 - 7.5 *
                    // 400 = -2500.
                    offsetX = (int) (editBmp.getWidth() / 2- charCellSize / scale * (editBmp.getWidth() / 2 - bmpLeftInView));
                    offsetY = (int) (editBmp.getHeight() / 2 - charCellSize / scale * (editBmp.getHeight() / 2 - bmpTopInView));
                    // Clamps to the range [view size - picture size, 0]. When the picture is
                    // narrower than the view, the lower bound is positive and the min pins the
                    // offset to 0.
                    offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                    offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                    updateView();
                } else {
                    crossStitchListener.update(false);
                    animZoom(true);
                    preViewListener.moveRect(visibleRowStart, visibleColStart, visibleRowEnd, visibleColEnd);
                }
            } else if (state == 1) {
                state = 2;
                charCellSize = largeCharCellSize;
                // Keeps the content under the view centre fixed: new = old - (ratio - 1) * (centre
                // - old). Example: cell 60 to 100, offset -300, centre 500 gives -300 - (2/3) *
                // 800 = -833, and the cell under the centre stays at 13.3.
                offsetX = (int) (offsetX - ((float) charCellSize / normalCharCellSize - 1) * (getWidth() / 2 - offsetX));
                offsetY = (int) (offsetY - ((float) charCellSize / normalCharCellSize - 1) * (getHeight() / 2 - offsetY));
                updateView();
            }
            if (crossStitchListener != null) {
                crossStitchListener.updateState(state);
            }
        }
    }

    /**
     * Steps one level outward: large to normal keeping the centre fixed and clamping, or normal
     * back to preview through zoom(). In preview it does nothing beyond cancelling the animation.
     */
    public void zoomOut() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (state == 2) {
            state = 1;
            charCellSize = normalCharCellSize;
            // Here the ratio is below 1, for example 60/100 - 1 = -0.4, so the offset moves toward
            // zero around the centre.
            offsetX = (int) (offsetX - ((float) charCellSize / largeCharCellSize - 1) * (getWidth() / 2 - offsetX));
            offsetY = (int) (offsetY - ((float) charCellSize / largeCharCellSize - 1) * (getHeight() / 2 - offsetY));
            offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
            offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
            updateView();
            if (crossStitchListener != null) {
                crossStitchListener.updateState(state);
            }
        } else if (state == 1) {
            zoom();
        }
    }

    /**
     * Cell size at the pinch baseline, used as the denominator of the zoom ratio when stepping
     * between the normal and large sizes.
     */
    private int preCharCellSize;

    public CrossStitchView(Context context) {
        this(context, null);
    }

    public CrossStitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end in init, which loads the cell images and paints. The board itself
     * stays empty until initFromBitmap or initFromDB.
     */
    public CrossStitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // -1:未初始化 0:预览 1:绣图 2:细节微调
    private int state = -1;

    public boolean isPreviewMode() {
        return state == 0;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    /**
     * Entry i is true when colour i has no cells left. The char loop variable is boxed to a
     * Character key, so this relies on keys running from 0 to size - 1.
     */
    public boolean[] getFinishedColors() {
        boolean[] result = new boolean[charMapOnePiece.size()];
        for (char i = 0; i < result.length; i++) {
            result[i] = charMapOnePiece.get(i).getRemainNum() <= 0;
        }
        return result;
    }

    public void setProtectMode(boolean protect) {
        protectMode = protect;
    }

    /**
     * The CLEAR transfer mode makes any shape drawn with this paint reset pixels to transparent,
     * which removes a cell from the cover.
     */
    private Paint coverClearPaint;

    /**
     * Builds the cover: one square per cell, with each stitched cell's tinted bitmap (for errors,
     * the wrong colour actually used). The square size is min(viewWidth / bmpWidth, viewHeight /
     * bmpHeight) + 1, so the bitmap is at least as large as its preview rectangle; initPreviewBmp
     * scales it into bmpDrawRect. Example: 1080x1920 view, 50x80 picture gives min(21, 24) + 1 =
     * 22, so a 1100x1760 bitmap.
     */
    private void initCover() {
        int cellSize = Math.min(viewWidth / bmpWidth, viewHeight / bmpHeight) + 1;
        coverBmp = Bitmap.createBitmap(bmpWidth * cellSize, bmpHeight * cellSize, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBmp);
        coverClearPaint = new Paint();
        coverClearPaint.setStyle(Paint.Style.FILL);
        coverClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        coverClearPaint.setColor(Color.BLACK);
        RectF charDrawRectF = new RectF();
        int drawTop = 0;
        int drawLeft;
        for (int i = 0; i < bmpHeight; i++) {
            drawLeft = 0;
            for (int j = 0; j < bmpWidth; j++) {
                if (fills[i][j]) {
                    charDrawRectF.set(drawLeft, drawTop, drawLeft + cellSize, drawTop + cellSize);
                    if (errors[i][j]) {
                        coverCanvas.drawBitmap(charMapOnePiece.get(errorPieces[i][j]).getBitmap(), cellBlankRect, charDrawRectF, cellBlankPaint);
                    } else {
                        coverCanvas.drawBitmap(charMapOnePiece.get(pieces[i][j]).getBitmap(), cellBlankRect, charDrawRectF, cellBlankPaint);
                    }
                }
                drawLeft += cellSize;
            }
            drawTop += cellSize;
        }
    }

    private Bitmap coverBmp;
    private Canvas coverCanvas;
    /**
     * The square size is recovered from the cover width. This is exact because initCover made the
     * width bmpWidth times that size.
     */
    private void clearCover(int row, int column) {
        int cellSize = coverBmp.getWidth() / bmpWidth;
        int left = column * cellSize;
        int top = row * cellSize;
        coverCanvas.drawRect(left, top, left + cellSize, top + cellSize, coverClearPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Each time the measured size changes, a new edit bitmap matching the view is allocated. If a
     * picture is already loaded, the preview geometry and cover are rebuilt and the board redrawn.
     * This is how setup finishes when initFromBitmap or initFromDB ran before the first measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w != 0 && h != 0) {
            if (w != viewWidth || h != viewHeight) {
                viewWidth = w;
                viewHeight = h;
                editBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                editCanvas = new Canvas(editBmp);
                // A PaintFlagsDrawFilter that clears nothing and sets the two flags adds
                // anti-aliasing and bitmap filtering to every draw on this canvas.
                editCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
                if (srcBmp != null) {
                    // Fits the picture into the view. Example: a 1080x1920 view and a 60x100
                    // picture give scale 18, left 0 and top (1920 - 1800) / 2 = 60.
                    float scaleX = (float) viewWidth / bmpWidth;
                    float scaleY = (float) viewHeight / bmpHeight;
                    scale = scaleX < scaleY ? scaleX : scaleY;
                    bmpLeftInView = (viewWidth - bmpWidth * scale) / 2;
                    bmpTopInView = (viewHeight - bmpHeight * scale) / 2;
                    bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth * scale, bmpTopInView + bmpHeight * scale);
                    // State -1 only lasts until the first measure with a loaded picture; the board
                    // then opens in preview. initFromBitmap sets state 0 itself.
                    if (state == -1) {
                        state = 0;
                        if (crossStitchListener != null) {
                            crossStitchListener.updateState(state);
                        }
                    }
                    if (state != 0) {
                        // Only the lower bound is applied, so after a size change the right and
                        // bottom picture edges do not leave a gap inside the view.
                        offsetX = Math.max(offsetX, viewWidth - charCellSize * bmpWidth);
                        offsetY = Math.max(offsetY, viewHeight - charCellSize * bmpHeight);
                    }
                    initCover();
                    updateView();
                }
            }
        }
    }

    /**
     * Redraws for the current state. Preview rebuilds the composite, hides the preview overlay,
     * and then animates or invalidates. Zoomed states pick the cell size from the state and fully
     * redraw the visible cells.
     */
    private void updateView() {
        if (state == 0) {
            initPreviewBmp();
            preViewListener.hide();
            crossStitchListener.update(true);
            if (isAnim) {
                animZoom(false);
            } else {
                invalidate();
            }
        } else {
            if (state == 1) {
                charCellSize = normalCharCellSize;
            } else {
                charCellSize = largeCharCellSize;
            }
            update(false, offsetX, offsetY, charCellSize);
            crossStitchListener.update(false);
        }
    }

    /**
     * Arms the zoom animation. The next updateView in preview, or update in a zoomed state, starts
     * animZoom with this cell size.
     */
    private void preAnim(int animCellSize) {
        isAnim = true;
        this.animCellSize = animCellSize;
    }

    /**
     * Finds the visible cell range from the offsets. Example: offsetX -250, cell 60, width 1000
     * gives columns 250 / 60 = 4 through 1249 / 60 = 20; the -1 stops a cell starting exactly at
     * the view edge from counting. Each bound is clamped into the picture, and a positive offset
     * makes the start negative or zero, which clamps to 0.
     */
    private void update(boolean translate, int offsetX, int offsetY, int charCellSize) {
        if (editBmp == null) {
            return;
        }
        int rowStart = -offsetY / charCellSize;
        int columnStart = -offsetX / charCellSize;
        int rowEnd = (viewHeight - offsetY - 1) / charCellSize;
        int columnEnd = (viewWidth - offsetX - 1) / charCellSize;
        if (rowStart < 0) {
            rowStart = 0;
        } else {
            if (bmpHeight <= rowStart) {
                rowStart = bmpHeight - 1;
            }
        }
        if (rowEnd < 0) {
            rowEnd = 0;
        } else {
            if (bmpHeight <= rowEnd) {
                rowEnd = bmpHeight - 1;
            }
        }
        if (columnStart < 0) {
            columnStart = 0;
        } else {
            if (bmpWidth <= columnStart) {
                columnStart = bmpWidth - 1;
            }
        }
        if (columnEnd < 0) {
            columnEnd = 0;
        } else {
            if (bmpWidth <= columnEnd) {
                columnEnd = bmpWidth - 1;
            }
        }
        // Symbols are 60% of the cell. Ascent is negative, so subtracting half of leading + ascent
        // moves the baseline below the cell middle, which centres the glyph vertically.
        charPaint.setTextSize((float) charCellSize * 0.6f);
        currentCharPaint.setTextSize((float) charCellSize * 0.6f);
        Paint.FontMetrics fontMetrics = charPaint.getFontMetrics();
        cellCenterX = charCellSize / 2.f;
        cellCenterY = charCellSize / 2.f - (fontMetrics.leading + fontMetrics.ascent) / 2.f;
        // Panning path. The two bitmaps and their canvases swap roles, so the previous frame
        // becomes the source, is copied shifted by the pan delta, and only strips outside the old
        // visible range are drawn again.
        if (translate) {
            if (previewBmp == null) {
                previewBmp = Bitmap.createBitmap(editBmp.getWidth(), editBmp.getHeight(), Bitmap.Config.ARGB_8888);
                previewCanvas = new Canvas(previewBmp);
                previewCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
            }
            Bitmap backup = editBmp;
            Canvas backupCanvas = editCanvas;
            editCanvas = previewCanvas;
            editBmp = previewBmp;
            previewCanvas = backupCanvas;
            previewBmp = backup;
            // Clearing first leaves any area not covered by the shifted copy transparent until the
            // strips repaint it.
            editCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Copies the old frame shifted by the change since the last draw. Example: last offset
            // -300, new -320 moves the old content 20 px left.
            editCanvas.drawBitmap(previewBmp, offsetX - lastDrawOffsetX, offsetY - lastDrawOffsetY, null);
            // 只重绘新露出的边缘区域
            drawChars(rowStart, columnStart, visibleRowStart, columnEnd, offsetX, offsetY, charCellSize, cellCenterX, cellCenterY);
            // Each strip runs from the new bound to the old bound inclusively, so the partly
            // visible boundary row or column is redrawn in full. When the view moved the other
            // way, a strip's start passes its end and drawChars draws nothing.
            drawChars(rowStart, columnStart, rowEnd, visibleColStart, offsetX, offsetY, charCellSize, cellCenterX, cellCenterY);
            drawChars(visibleRowEnd, columnStart, rowEnd, columnEnd, offsetX, offsetY, charCellSize, cellCenterX, cellCenterY);
            drawChars(rowStart, visibleColEnd, rowEnd, columnEnd, offsetX, offsetY, charCellSize, cellCenterX, cellCenterY);
        } else {
            editCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawChars(rowStart, columnStart, rowEnd, columnEnd, offsetX, offsetY, charCellSize, cellCenterX, cellCenterY);
        }
        // The range and offsets are stored for the next incremental pan, and unfill and select
        // read the range to decide whether a cell is on screen.
        preViewListener.moveRect(rowStart, columnStart, rowEnd, columnEnd);
        visibleRowStart = rowStart;
        visibleColStart = columnStart;
        visibleRowEnd = rowEnd;
        visibleColEnd = columnEnd;
        lastDrawOffsetX = offsetX;
        lastDrawOffsetY = offsetY;
        // When arriving from preview, the animation starts only after the new frame is fully drawn
        // into the edit bitmap.
        if (isAnim) {
            animZoom(true);
        }
        invalidate();
    }

    /**
     * Blends the preview composite and the edit bitmap over 350 ms. The animated value is the
     * preview's weight: it runs 1 to 0 when zooming in and 0 to 1 when zooming out. startX is
     * where the view's origin falls in the preview, bmpLeftInView + (-offsetX / animCellSize) *
     * scale; for example, left 0, offset -600, cell 60, scale 18 gives 180.
     */
    public void animZoom(boolean in) {
        final Bitmap bitmap = editBmp;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        editRect.set(0, 0, width, height);
        previewDesRectF.set(0, 0, width, height);
        final float startX = (bmpLeftInView - offsetX * scale / animCellSize);
        final float startY = (bmpTopInView - offsetY * scale / animCellSize);
        valueAnimator = ValueAnimator.ofFloat(in ? 1.f : 0.f, in ? 0.f : 1.f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progressNew = (float) valueAnimator.getAnimatedValue();
                float progressOld = 1.f - progressNew;
                // The effective cell size moves between animCellSize and scale. The edit bitmap is
                // drawn at startX, scaled by cellSize / animCellSize, so at weight 1 it shrinks
                // exactly onto its area in the preview.
                float cellSize = animCellSize * progressOld + scale * progressNew;
                float editLeft = startX * progressNew;
                float editTop = startY * progressNew;
                editDesRectF.set(editLeft, editTop, editLeft + width * cellSize / animCellSize, editTop + height * cellSize / animCellSize);
                // Source rectangle in the preview bitmap. At weight 0 it is the area matching the
                // edit view (origin startX, size width * scale / animCellSize); at weight 1 it is
                // the whole bitmap. The preview therefore appears to magnify around the same spot.
                float previewLeft = (startX * (animCellSize * progressOld / cellSize));
                float previewTop = (startY * (animCellSize * progressOld / cellSize));
                previewRect.set((int) previewLeft, (int) previewTop, (int) (previewLeft + width * scale / cellSize), (int) (previewTop + height * scale / cellSize));
                // The edit bitmap fades out as the preview weight rises, so only the preview shows
                // when zooming out finishes.
                editBmpPaint.setAlpha((int) (255 * progressOld));
                invalidate();
            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnim = false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    private int visibleRowStart;

    /**
     * During a zoom animation both bitmaps are drawn through the animated rectangles. Otherwise
     * preview state shows the composite and zoomed states show the edit bitmap unscaled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isAnim) {
            canvas.drawBitmap(previewBmp, previewRect, previewDesRectF, previewBmpPaint);
            canvas.drawBitmap(editBmp, editRect, editDesRectF, editBmpPaint);
        } else {
            if (editBmp != null) {
                if (state == 0 && previewBmp != null) {
                    canvas.drawBitmap(previewBmp, 0, 0, cellBlankPaint);
                } else {
                    canvas.drawBitmap(editBmp, 0, 0, null);
                }
            }
        }
    }

    private int visibleColEnd;
    private int visibleRowEnd;
    private int visibleColStart;

    private boolean isDown;

    /**
     * Loads the cell images once. Both zoom sizes come from the blank-cell image width, and
     * cellBlankRect, its bounds, is the source rectangle for every cell-sized image drawn later,
     * including the warning icon.
     */
    private void init() {
        cellBlankBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_blank_selected);
        blankOutlineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_blank);
        cellBlankRect = new Rect(0, 0, cellBlankBmp.getWidth(), cellBlankBmp.getHeight());

        pattern = BitmapFactory.decodeResource(getResources(), R.raw.pattern);
        pattern = Bitmap.createScaledBitmap(pattern, cellBlankBmp.getWidth(), cellBlankBmp.getHeight(), true);
        warningBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_error2_draw);
        largeCharCellSize = cellBlankBmp.getWidth();
        normalCharCellSize = cellBlankBmp.getWidth() * 3 / 5;

        charCellSize = normalCharCellSize;

        charDrawRect = new Rect();
        blockPaint = new Paint();
        // With the default black colour, alpha 40 gives a faint dark overlay on highlighted cells.
        // previewPaint's alpha 35 makes the source picture show faintly under the cover in
        // preview.
        blockPaint.setAlpha(40);
        charPaint = new Paint();
        currentCharPaint = new Paint();
        previewPaint = new Paint();
        previewPaint.setAlpha(35);
        charPaint.setTextAlign(Paint.Align.CENTER);
        currentCharPaint.setTextAlign(Paint.Align.CENTER);
        charPaint.setColor(Color.parseColor("#5d4f3b"));
        currentCharPaint.setColor(Color.BLACK);
        charPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        currentCharPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        charPaint.setAntiAlias(true);
        currentCharPaint.setAntiAlias(true);
        cellBlankPaint = new Paint();
        cellBlankPaint.setStrokeJoin(Paint.Join.ROUND);
        cellBlankPaint.setStrokeCap(Paint.Cap.ROUND);
        cellBlankPaint.setAntiAlias(true);
        editRect = new Rect();
        previewRect = new Rect();
        editDesRectF = new RectF();
        previewDesRectF = new RectF();
        editBmpPaint = new Paint();
        previewBmpPaint = new Paint();
        editBmpPaint.setAntiAlias(true);
        previewBmpPaint.setAntiAlias(true);
    }

    /**
     * Message 1 is posted by initFromBitmap and generateColor. It runs the listener notification
     * and the first full redraw later on this handler's looper instead of inside the init call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (crossStitchListener != null) {
                        crossStitchListener.updateState(state);
                    }
                    updateView();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Callbacks for the host screen. getTipViewBottom sets how far below the top edge the picture
     * may be panned, and getProtectColors is stored with the saved progress.
     */
    public interface CrossStitchListener {
        void updateState(int state);

        int getTipViewBottom();

        void save();

        void everyCharRemain(char charIdx, int remainNum, int total);

        void unFinish(char charIdx);

        void finish(char charIdx);

        void showMistakeView(int total);

        void hideMistakeView();

        void enableCutBtn();

        void update(boolean translate);

        boolean[] getProtectColors();
    }

    public void setCrossStitchListener(CrossStitchListener crossStitchListener) {
        this.crossStitchListener = crossStitchListener;
    }

    /**
     * Scans the pixels row by row and gives every distinct ARGB value the next index in first-seen
     * order. For example, pixels red, blue, red give pieces 0, 1, 0, with red counted twice. It
     * returns the colour list in index order, or null when there are more than 32 colours. In that
     * case the arrays and preview listener are already set, but no geometry or state change
     * happens.
     */
    public List<Integer> initFromBitmap(Bitmap bitmap) {
        bmpSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bmpHeight = bitmap.getHeight();
        bmpWidth = bitmap.getWidth();
        Map<Integer, Character> colorMapChar = new HashMap<Integer, Character>(32);
        List<Integer> colors = new ArrayList<>(32);
        char charIdx = 0;
        charPos = 0;
        pieces = new char[bmpHeight][bmpWidth];
        fills = new boolean[bmpHeight][bmpWidth];
        isCurrentChars = new boolean[bmpHeight][bmpWidth];
        errors = new boolean[bmpHeight][bmpWidth];
        errorPieces = new char[bmpHeight][bmpWidth];
        if (charMapOnePiece == null) {
            charMapOnePiece = new HashMap<>();
        } else {
            charMapOnePiece.clear();
        }
        // Nothing is stitched yet, so every cell still remains and there are no errors.
        preRemainNum = remainNum = total = bmpHeight * bmpWidth;
        preErrorNum = errorNum = 0;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                final int color = bitmap.getPixel(j, i);
                Character charObj = colorMapChar.get(color);
                if (charObj == null) {
                    charObj = charIdx;
                    colors.add(color);
                    colorMapChar.put(color, charIdx);
                    // A new colour gets its tinted copy of the pattern here; repeats of a known
                    // colour only increase that piece's count.
                    charMapOnePiece.put(charIdx++, new OnePiece(charObj, color, BitmapUtil.tintColor(pattern, color) ,1,0));
                } else {
                    charMapOnePiece.get(charObj).addRemainNum();
                }
                pieces[i][j] = charObj;
            }
        }
        // Each colour's total is fixed from its final count, before any stitching.
        for (char charIdx2 : charMapOnePiece.keySet()) {
            charMapOnePiece.get(charIdx2).setTotal(charMapOnePiece.get(charIdx2).getRemainNum());
        }
        preViewListener.init(bmpHeight, bmpWidth, bitmap);
        srcBmp = bitmap;
        orderList = new ArrayList<>(4096);
        if (charMapOnePiece.size() > 32) {
            return null;
        }
        // Before the first measure there is no edit bitmap. onMeasure finishes the geometry, cover
        // and first draw once the view has a size, because srcBmp is now set.
        if (editBmp == null) {
            return colors;
        }
        float scaleX = (float) viewWidth / bmpWidth;
        float scaleY = (float) viewHeight / bmpHeight;
        scale = scaleX < scaleY ? scaleX : scaleY;
        bmpLeftInView = (viewWidth - bmpWidth * scale) / 2;
        bmpTopInView = (viewHeight - bmpHeight * scale) / 2;
        bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth * scale, bmpTopInView + bmpHeight * scale);
        state = 0;
        initCover();
        handler.sendEmptyMessage(1);
        return colors;
    }

    private PreViewListener preViewListener;
    public void setPreViewListener(PreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    /**
     * Builds the preview composite: the faint source picture with the cover scaled over it, both
     * into bmpDrawRect. update swaps previewBmp and editBmp together with their canvases, so the
     * existing canvas always draws into the current previewBmp.
     */
    private void initPreviewBmp() {
        if (editBmp == null) return;
        if (previewBmp == null || previewBmp.getHeight() != editBmp.getHeight()) {
            previewBmp = Bitmap.createBitmap(editBmp.getWidth(), editBmp.getHeight(), Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBmp);
        } else {
            previewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        previewCanvas.drawBitmap(srcBmp, bmpSrcRect, bmpDrawRect, previewPaint);
        previewCanvas.drawBitmap(coverBmp, new Rect(0, 0, coverBmp.getWidth(), coverBmp.getHeight()), bmpDrawRect, cellBlankPaint);
    }

    /**
     * Paints the inclusive cell range.
     */
    private void drawChars(int startRow, int startColumn, int endRow, int endColumn, int offsetX, int offsetY, int cellSize, float cellCenterX, float cellCenterY) {
        // Rows advance top by one cell; each row restarts x from the first column's position.
        int left = offsetX + startColumn * cellSize;
        int top = offsetY + startRow * cellSize;
        for (int i = startRow; i <= endRow; i++) {
            int x = left;
            for (int j = startColumn; j <= endColumn; j++) {
                int y = top;
                drawChar(i, j, x, y, cellSize, cellCenterX, cellCenterY);
                x += cellSize;
            }
            top += cellSize;
        }
    }

    /**
     * A stitched cell shows the outline and the tinted bitmap of its target colour; a wrong stitch
     * instead shows the colour actually used, with the warning icon on top. An unstitched cell
     * shows the blank image and its one-character symbol, with the overlay and black text when it
     * belongs to the selected colour. This only draws into the edit canvas; callers invalidate.
     */
    private void drawChar(int i, int j, int x, int y, int cellSize, float cellCenterX, float cellCenterY) {
        charDrawRect.set(x, y, x + cellSize, y + cellSize);
        if (fills[i][j]) {
            editCanvas.drawBitmap(blankOutlineBmp, cellBlankRect, charDrawRect, cellBlankPaint);
            if (errors[i][j]) {
                editCanvas.drawBitmap(charMapOnePiece.get(errorPieces[i][j]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
                editCanvas.drawBitmap(warningBmp, cellBlankRect, charDrawRect, cellBlankPaint);
            } else {
                editCanvas.drawBitmap(charMapOnePiece.get(pieces[i][j]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
            }
        } else {
            editCanvas.drawBitmap(cellBlankBmp, cellBlankRect, charDrawRect, cellBlankPaint);

            if (isCurrentChars[i][j]) {
                editCanvas.drawRect(charDrawRect, blockPaint);
                editCanvas.drawText(CHARS, pieces[i][j], 1, x + cellCenterX, y + cellCenterY, currentCharPaint);
            } else {
                editCanvas.drawText(CHARS, pieces[i][j], 1, x + cellCenterX, y + cellCenterY, charPaint);
            }
        }
    }

    /**
     * Stitches one cell with the selected colour. It tells the preview listener, updates the cover
     * and reports the colour's remaining count. Callers check that the cell is unfilled before
     * calling.
     */
    private boolean fill(int imageRow, int imageColumn, boolean invalidate) {
        preViewListener.fill(imageRow, imageColumn,charMapOnePiece.get(charPos).getColor(),invalidate);
        boolean isFilled = fill(imageRow, imageColumn, invalidate, charPos);
        drawWool(imageRow, imageColumn);
        if (crossStitchListener != null) {
            crossStitchListener.everyCharRemain(charPos, charMapOnePiece.get(charPos).getRemainNum(), charMapOnePiece.get(charPos).getTotal());
        }
        return isFilled;
    }

    /**
     * Returns false and changes nothing for an already stitched cell. A correct colour lowers both
     * remaining counts and logs the cell in orderList; a wrong colour only records the error. The
     * cell is redrawn at its zoomed position, and the canvas clips it when that position is off
     * screen.
     */
    private boolean fill(int row, int column, boolean invalidate, char charIdx) {
        if (fills[row][column]) {
            return false;
        }
        fills[row][column] = true;
        if (pieces[row][column] == charIdx) {
            remainNum--;
            charMapOnePiece.get(charIdx).reduceRemainNum();
            if (orderList != null) {
                orderList.add(row * bmpWidth + column);
            }
        } else {
            errorNum++;
            errors[row][column] = true;
            errorPieces[row][column] = charIdx;
        }
        drawChar(row, column, offsetX + charCellSize * column, offsetY + charCellSize * row, charCellSize, cellCenterX, cellCenterY);
        if (invalidate) {
            invalidate();
        }
        return true;
    }

    /**
     * Paints the stitched cell onto the cover at the cover's cell size, so the preview shows the
     * new stitch without rebuilding the whole cover.
     */
    private void drawWool(int row, int column) {
        int cellSize = coverBmp.getWidth() / bmpWidth;
        charDrawRect.set(column * cellSize, row * cellSize, column * cellSize + cellSize, row * cellSize + cellSize);
        if (errors[row][column]) {
            coverCanvas.drawBitmap(charMapOnePiece.get(errorPieces[row][column]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
        } else {
            coverCanvas.drawBitmap(charMapOnePiece.get(pieces[row][column]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
        }
    }

    /**
     * Reverses a stitch. A wrong stitch lowers errorNum; a correct one adds the cell back to both
     * remaining counts. The cover, preview listener and orderList are left to callers, and the
     * cell is redrawn only inside the stored visible range.
     */
    private boolean unfill(int row, int column, boolean invalidate) {
        if (!fills[row][column]) {
            return false;
        }
        if (errors[row][column]) {
            errors[row][column] = false;
            errorNum--;
        } else {
            ++remainNum;
            charMapOnePiece.get(pieces[row][column]).addRemainNum();
        }
        fills[row][column] = false;
        int x = offsetX + charCellSize * column, y = offsetY + charCellSize * row;
        if (row >= visibleRowStart && row <= visibleRowEnd && column >= visibleColStart && column <= visibleColEnd) {
            drawChar(row, column, x, y, charCellSize, cellCenterX, cellCenterY);
        }
        if (invalidate) {
            invalidate();
        }
        return true;
    }

    /**
     * Notifies the listener only when the colour has exactly zero cells left. The board is marked
     * unsaved first: the touch clears isSaved only when it ends, and completing the picture saves
     * before that.
     */
    private void finish(char charIdx) {
        if (charMapOnePiece.get(charIdx).getRemainNum() == 0 && crossStitchListener != null) {
            isSaved = false;
            crossStitchListener.finish(charIdx);
        }
    }

    /**
     * The counterpart of finish: notifies the listener when the colour has cells left, such as
     * after a correct stitch was cleared.
     */
    private void unFinish(char charIdx) {
        if (charMapOnePiece.get(charIdx).getRemainNum() > 0 && crossStitchListener != null) {
            crossStitchListener.unFinish(charIdx);
        }
    }

    private Bitmap warningBmp;

    private float preX;
    private float preY;
    private int preColumn;
    private int preRow;
    private int lastDrawOffsetX;
    private int lastDrawOffsetY;
    /**
     * The last two ACTION_DOWN or ACTION_UP times, oldest first; each event shifts the array left
     * and appends its time.
     */
    private long[] touchTimes = new long[2];
    private boolean isGesture = false;

    /**
     * A single finger pans, paints or taps in zoomed states. Two fingers pinch between states or
     * pan. In preview, a quick press zooms in at the touch point. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a zoom animation runs, input is ignored. Resetting distance on ACTION_UP makes the
        // next pinch record a fresh baseline.
        if (isAnim) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                distance = 0;
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                isGesture = false;
                isDown = true;
                firstDoubleMove = false;
                if (state != 0) {
                    preX = event.getX();
                    preY = event.getY();
                    // The cast applies before the division, and int division truncates toward
                    // zero, so a point up to one cell above or left of the picture still maps to
                    // row or column 0.
                    preRow = (int) (preY - offsetY) / charCellSize;
                    preColumn = (int) (preX - offsetX) / charCellSize;
                    if (model == DRAW) {
                        singleDrawHandler.removeMessages(DRAW);
                        singleDrawHandler.sendEmptyMessageDelayed(DRAW, 200);
                    }
                }
                System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
                touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                distance = 0;
                singleDrawHandler.removeMessages(DRAW);
                singleDraw = false;
                // In zoomed states, or when the press was already cancelled, the per-colour counts
                // are reconciled. A painting drag then ends here: it reports the first unsaved
                // change and returns without tap handling.
                if (state != 0 || !isDown) {
                    if (isDown) {
                        updateChanged();
                    }
                    isDown = false;
                    if (isGesture) {
                        if (isSaved) {
                            crossStitchListener.enableCutBtn();
                        }
                        isSaved = false;
                        return true;
                    }
                }
                System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
                touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
                // After both events are recorded, touchTimes[0] is this press's ACTION_DOWN, so
                // the test holds when the press lasted at most 200 ms. isDown is still true here
                // only in preview, because zoomed states cleared it above.
                if (touchTimes[0] >= SystemClock.uptimeMillis() - 200 && isDown) {
                    // 预览模式下双击放大
                    if (state == 0) {
                        state = 1;
                        charCellSize = normalCharCellSize;
                        // Zooms to the normal size so that the touched picture point lands at the
                        // view centre, then clamps. The formula is the same as zoomIn's, using the
                        // touch point instead of the centre.
                        offsetX = (int) (editBmp.getWidth() / 2f - charCellSize / scale * (event.getX() - bmpLeftInView));
                        offsetY = (int) (editBmp.getHeight() / 2f - charCellSize / scale * (event.getY() - bmpTopInView));
                        offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                        offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                        preAnim(normalCharCellSize);
                        updateView();
                        if (crossStitchListener != null) {
                            crossStitchListener.updateState(state);
                        }
                        isDown = false;
                    }
                } else if (!isMove && !doubleMove) {
                    preX = event.getX();
                    preY = event.getY();
                    int row = (int) (preY - offsetY) / charCellSize;
                    int column = (int) (preX - offsetX) / charCellSize;
                    preRow = row;
                    preColumn = column;
                    if (preRow < bmpHeight && preColumn < bmpWidth && preRow >= 0 && preColumn >= 0) {

                        LogUtil.d("单指点击涂色");
                        // With no colour selected, a tap clears a stitched cell. A correct stitch
                        // that is cleared may reopen its colour, so unFinish is checked; clearing
                        // a wrong stitch leaves the counts unchanged.
                        if (noneCharSelected || charPos > 31) {
                            if (fills[preRow][preColumn]) {
                                boolean isError = errors[preRow][preColumn];
                                unfill(preRow, preColumn, true);
                                preViewListener.clear(preRow,preColumn,true);
                                clearCover(preRow, preColumn);
                                if (!isError) {
                                    unFinish(pieces[preRow][preColumn]);
                                }
                            }
                        } else if (!fills[preRow][preColumn] && (!protectMode || charPos == pieces[preRow][preColumn])) {
                            fill(preRow, preColumn, true);
                            finish(charPos);
                        }
                        isGesture = false;
                    }
                }
                isMove = false;
                doubleMove = false;
                isSaved = false;
                break;
            case MotionEvent.ACTION_MOVE :
                if (event.getPointerCount() <= 1) {
                    if (model == DRAW) {
                        if (isDown && state != 0) {
                            if (singleDraw) {
                                move(event);
                            } else {
                                // isSmallMove is true when either axis moved at most 3 px. Panning
                                // starts only once both axes moved more than 3 px from the last
                                // baseline, and it cancels the pending hold-to-paint message.
                                if (!isSmallMove(preX, preY, event.getX(), event.getY(), 3f)) {
                                    isMove = true;
                                    float distanceY = event.getY() - preY;
                                    float distanceX = event.getX() - preX;
                                    singleDrawHandler.removeMessages(DRAW);
                                    if (state != 0) {
                                        // minOffset is the most negative offset that still keeps
                                        // the picture's right or bottom edge on screen.
                                        final int minOffsetX = viewWidth - bmpWidth * charCellSize;
                                        final int minOffsetY = viewHeight - bmpHeight * charCellSize;
                                        preOffsetX = offsetX;
                                        preOffsetY = offsetY;
                                        offsetX = (int) (preOffsetX + distanceX);
                                        offsetY = (int) (preOffsetY + distanceY);
                                        if (offsetX > 0 || minOffsetX > 0) {
                                            offsetX = preOffsetX = 0;
                                        } else {
                                            if (offsetX < minOffsetX) {
                                                offsetX = preOffsetX = viewWidth - bmpWidth * charCellSize;
                                            }
                                        }
                                        // Vertically, positive offsets up to the tip-view bottom
                                        // are kept, so the top rows can be scrolled below that
                                        // overlay. Past it, or when the picture is shorter than
                                        // the view, the offset is pinned at that bottom.
                                        if (offsetY > 0 || minOffsetY > 0) {
                                            final int bottom = crossStitchListener.getTipViewBottom();
                                            if (offsetY > bottom || minOffsetY > 0) {
                                                offsetY = preOffsetY = bottom;
                                            }
                                        } else if (offsetY < minOffsetY) {
                                            offsetY = preOffsetY = viewHeight - bmpHeight * charCellSize;
                                        }
                                        onMove();
                                        preX = event.getX();
                                        preY = event.getY();
                                    }

                                }
                            }
                            // These breaks are reached only in the painting or panning branches.
                            // Any other one-finger move falls through below and clears isDown, so
                            // in preview a finger that moved does not trigger the quick-press
                            // zoom.
                            break;
                        }
                    } else if (isDown && state != 0) {
                        // The non-DRAW model paints as soon as both axes move past 1.5 px, and
                        // isGesture makes the following ACTION_UP end the drag instead of tapping.
                        if (!isSmallMove(preX, preY, event.getX(), event.getY(), 1.5f)) {
                            move(event);
                            firstDoubleMove = true;
                            isGesture = true;
                        } else {
                            if (firstDoubleMove) {
                                move(event);
                                isGesture = true;
                            }
                        }
                        break;
                    }
                }
                // Reached by moves that did not pan or paint. Clearing isDown keeps the following
                // ACTION_UP from reconciling counts or zooming, and only exactly two pointers go
                // on to pinch handling.
                isGesture = false;
                isDown = false;
                if(event.getPointerCount() != 2){
                    break;
                }
                double currentDistance;

                // Centroid and spread of the first two pointers.
                float currentX = (event.getX(0) + event.getX(1)) / 2;
                float currentY = (event.getY(0) + event.getY(1)) / 2;
                float minusX = event.getX(0) - event.getX(1);
                float minusY = event.getY(0) - event.getY(1);
                currentDistance = Math.sqrt(minusX * minusX + minusY * minusY);
                // A distance of zero means no pinch baseline yet. The first two-finger move, or
                // the first one after a zoom step, only records the baseline at the end.
                if (distance != 0) {
                    int speed = 2;
                    // Zooming in needs the spread to more than double since the baseline and to
                    // exceed a third of the view width. Example: baseline 200 in a 1080 px view
                    // needs more than 400.
                    boolean zoomIn = (currentDistance > (distance * speed));
                    if (currentDistance > editBmp.getWidth() / 3 && zoomIn && (state != 2)) {
                        // 放大
                        preCharCellSize = charCellSize;
                        if (state == 0) {
                            state = 1;
                            charCellSize = normalCharCellSize;
                            preAnim(normalCharCellSize);
                            // Keeps the picture point under the pinch-start centroid under the
                            // current centroid: the point's zoomed position works out to
                            // preCenterX + (currentX - preCenterX). The large-size branch uses the
                            // same formula with the baseline offsets and cell size in place of the
                            // preview geometry.
                            offsetX = (int) (bmpLeftInView + currentX - preCenterX - (((float) charCellSize / scale) - 1) * (preCenterX - bmpLeftInView));
                            offsetY = (int) (bmpTopInView + currentY - preCenterY - (((float) charCellSize / scale) - 1) * (preCenterY - bmpTopInView));
                        } else {
                            state = 2;
                            charCellSize = largeCharCellSize;
                            offsetX = (int) (preOffsetX + currentX - preCenterX - (((float) charCellSize / preCharCellSize) - 1) * (preCenterX - preOffsetX));
                            offsetY = (int) (preOffsetY + currentY - preCenterY - (((float) charCellSize / preCharCellSize) - 1) * (preCenterY - preOffsetY));
                        }
                        offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                        offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                        // Resetting the baseline means one pinch gives one zoom step; the next
                        // move starts a new measurement.
                        distance = 0;
                    } else if (distance > editBmp.getWidth() / 3 && currentDistance < distance * 0.5 && state != 0) {
                        // 缩小
                        if (state == 2) {
                            state = 1;
                            charCellSize = normalCharCellSize;
                            offsetX = (int) (preOffsetX + currentX - preCenterX - (((float) charCellSize / preCharCellSize) - 1) * (preCenterX - preOffsetX));
                            offsetY = (int) (preOffsetY + currentY - preCenterY - (((float) charCellSize / preCharCellSize) - 1) * (preCenterY - preOffsetY));
                            offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                            offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                        } else {
                            preAnim(normalCharCellSize);
                            state = 0;
                        }
                        distance = 0;
                    } else if (state != 0) {
                        int minOffsetX = viewWidth - bmpWidth * charCellSize;
                        int minOffsetY = viewHeight - bmpHeight * charCellSize;
                        offsetX = (int) (preOffsetX + currentX - preCenterX);
                        offsetY = (int) (preOffsetY + currentY - preCenterY);
                        if (offsetX > 0 || minOffsetX > 0) {
                            offsetX = preOffsetX = 0;
                            preCenterX = currentX;
                        } else if (offsetX < minOffsetX) {
                            offsetX = preOffsetX = viewWidth - bmpWidth * charCellSize;
                            preCenterX = currentX;
                        }
                        if (offsetY > 0 || minOffsetY > 0) {
                            final int bottom = crossStitchListener.getTipViewBottom();
                            if (offsetY > bottom || minOffsetY > 0) {
                                offsetY = preOffsetY = bottom;
                                preCenterY = currentY;
                            }
                        } else if (offsetY < minOffsetY) {
                            offsetY = preOffsetY = viewHeight - bmpHeight * charCellSize;
                            preCenterY = currentY;
                        }
                        doubleMove = true;
                        onMove();
                        // Returning here skips the baseline update, so the spread keeps being
                        // compared with the value at pinch start and the offset stays baseline
                        // plus drift.
                        return true;
                    }
                    // After a zoom step the board is redrawn for the new state; the early return
                    // happens only when a listener is set.
                    updateView();
                    if (crossStitchListener != null) {
                        crossStitchListener.updateState(state);
                        return true;
                    }
                }
                distance = currentDistance;
                preCenterX = currentX;
                preCenterY = currentY;
                preCharCellSize = charCellSize;
                preOffsetX = offsetX;
                preOffsetY = offsetY;
                break;
        }
        return true;
    }

    private double distance;

    /**
     * Resyncs the cell size with the state, then redraws incrementally after a pan.
     */
    private void onMove() {
        if (state == 1) {
            charCellSize = normalCharCellSize;
        } else {
            charCellSize = largeCharCellSize;
        }
        update(true, offsetX, offsetY, charCellSize);
    }

    /**
     * Paints along a drag. The finger maps to a cell clamped into the picture. On a cell of
     * another colour, the drag stays on the previous cell until the finger passes 2/5 of the cell
     * plus 5 px when moving right or down, or drops below 3/5 minus 5 px when moving left or up.
     * Example: cell 60, column 10, offset 0, moving right: x must reach 629 to enter column 10.
     */
    private void move(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        int currentRow = (int) (currentY - offsetY) / charCellSize;
        int currentColumn = (int) (currentX - offsetX) / charCellSize;
        if (currentRow < 0) {
            currentRow = 0;
        } else if (currentRow >= bmpHeight) {
            currentRow = bmpHeight - 1;
        }
        if (currentColumn < 0) {
            currentColumn = 0;
        } else if (currentColumn >= bmpWidth) {
            currentColumn = bmpWidth - 1;
        }
        // 非当前字符的格子，未越过格子边缘一定距离时仍停留在上一格
        if (charPos != pieces[currentRow][currentColumn]) {
            if (currentX > preX) {
                if (currentX < currentColumn * charCellSize + charCellSize * 2 / 5 + 5 + offsetX) {
                    currentColumn = preColumn;
                }
            } else {
                if (currentX > currentColumn * charCellSize + charCellSize * 3 / 5 - 5 + offsetX) {
                    currentColumn = preColumn;
                }
            }
            if (currentY > preY) {
                if (currentY < currentRow * charCellSize + charCellSize * 2 / 5 + 5 + offsetY) {
                    currentRow = preRow;
                }
            } else {
                if (currentY > currentRow * charCellSize + charCellSize * 3 / 5 - 5 + offsetY) {
                    currentRow = preRow;
                }
            }
        }
        int deltaRow, deltaColumn;
        deltaRow = Math.abs(currentRow - preRow);
        deltaColumn = Math.abs(currentColumn - preColumn);
        int[] rows, columns;
        // The angle is turned so that 0 points right and 90 points up, like screen y pointing up.
        // Within 22.5 degrees of an axis, every cell between the previous and current cell along
        // that axis is processed, so fast straight drags leave no gaps. Other angles process only
        // the current cell.
        if (deltaRow > 1 || deltaColumn > 1) { // 快速滑动
            // 角度
            double angle = Math.atan2(currentY - preY, currentX - preX) * 180 / Math.PI;
            if (angle < 0) {
                angle += 360;
            }
            angle = 360 - angle;
            if (angle < 22.5 || angle > 337.5) {
                // 向右
                rows = new int[deltaColumn];
                columns = new int[deltaColumn];
                for (int i = 0; i < deltaColumn; i++) {
                    rows[i] = preRow;
                    columns[i] = preColumn + i + 1;
                }
            } else if (angle > 67.5 && angle < 112.5) {
                // 向上
                rows = new int[deltaRow];
                columns = new int[deltaRow];
                for (int i = 0; i < deltaRow; i++) {
                    rows[i] = preRow - i - 1;
                    columns[i] = preColumn;
                }
            } else if (angle > 157.5 && angle < 202.5) {
                // 向左
                rows = new int[deltaColumn];
                columns = new int[deltaColumn];
                for (int i = 0; i < deltaColumn; i++) {
                    rows[i] = preRow;
                    columns[i] = preColumn - 1 - i;
                }
            } else if ((angle > 247.5 && angle < 292.5)) {
                // 向下
                rows = new int[deltaRow];
                columns = new int[deltaRow];
                for (int i = 0; i < deltaRow; i++) {
                    rows[i] = preRow + i + 1;
                    columns[i] = preColumn;
                }
            } else {
                rows = new int[]{currentRow};
                columns = new int[]{currentColumn};
            }
        } else if (deltaRow + deltaColumn == 0) {
            preRow = currentRow;
            preColumn = currentColumn;
            preX = currentX;
            preY = currentY;
            rows = new int[]{currentRow};
            columns = new int[]{currentColumn};
        } else {
            rows = new int[]{currentRow};
            columns = new int[]{currentColumn};
            columns[0] = currentColumn;
        }
        // Cells outside the picture are skipped before any array access.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] < 0 || rows[i] >= bmpHeight || columns[i] < 0 || columns[i] >= bmpWidth) {
                continue;
            }
            // The same clear-or-fill rule as a tap. Cells are drawn without invalidating, and one
            // invalidate after the loop covers all of them.
            if (noneCharSelected || charPos > 31) {
                if (fills[rows[i]][columns[i]]) {
                    boolean isError = errors[rows[i]][columns[i]];
                    unfill(rows[i], columns[i], false);
                    preViewListener.clear(rows[i],columns[i],false);
                    clearCover(rows[i], columns[i]);
                    if (!isError) {
                        unFinish(pieces[rows[i]][columns[i]]);
                    }
                }
            } else if (!fills[rows[i]][columns[i]] && (!protectMode || charPos == pieces[rows[i]][columns[i]])) {
                fill(rows[i], columns[i], false);
            }
        }
        // Completion is checked once per move, not once per cell.
        if (!noneCharSelected && charPos <= 31) {
            finish(charPos);
        }
        preX = currentX;
        preY = currentY;
        preRow = currentRow;
        preColumn = currentColumn;
        invalidate();
        preViewListener.refresh();
    }

    /**
     * Called when a zoomed-state press ends. If the per-colour remaining counts no longer add up
     * to remainNum, all counts are rebuilt from the arrays, where a cell remains when it is
     * unstitched or wrongly stitched. It then shows or hides the mistake view and autosaves once
     * more than 100 cell changes have built up since the last save. Example: remaining 500 to 420
     * and errors 0 to 25 gives 80 + 25 = 105, so it saves.
     */
    private void updateChanged() {
        int sum = 0;
        for (Character charObj : charMapOnePiece.keySet()) {
            sum += charMapOnePiece.get(charObj).getRemainNum();
        }
        if (remainNum != sum) {
            for (Character charObj : charMapOnePiece.keySet()) {
                charMapOnePiece.get(charObj).clearRemainNum();
            }
            remainNum = 0;
            for (int i = 0; i < bmpHeight; i++) {
                for (int j = 0; j < bmpWidth; j++) {
                    if (!fills[i][j] || errors[i][j]) {
                        remainNum++;
                        charMapOnePiece.get(pieces[i][j]).addRemainNum();
                    }
                }
            }
        }
        if (crossStitchListener!= null) {
            if (errorNum > 0) {
                crossStitchListener.showMistakeView(errorNum);
            } else {
                crossStitchListener.hideMistakeView();
            }
        }
        if (Math.abs(preRemainNum - remainNum) + Math.abs(preErrorNum - errorNum) > 100) {
            crossStitchListener.save();
            preViewListener.updateCover(pieces,fills,errors,errorPieces,charMapOnePiece);
            preRemainNum = remainNum;
            preErrorNum = errorNum;
        }
    }

    /**
     * Clears every wrong stitch from the board, cover and preview. Remaining counts do not change,
     * because wrong cells were already counted as remaining.
     */
    public void cutErrors() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (errors[i][j]) {
                    unfill(i, j, false);
                    preViewListener.clear(i,j,false);
                    clearCover(i, j);
                }
            }
        }
        errorNum = 0;
        if (crossStitchListener != null) {
            crossStitchListener.hideMistakeView();
        }
        invalidate();
        preViewListener.refresh();
    }

    /**
     * Scrolls to the first wrong cell in row-major order. When there is none, the error counts and
     * mistake view are reset.
     */
    public void moveToMistake() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (errors[i][j]) {
                    moveTo(i, j);
                    return;
                }
            }
        }
        errorNum = 0;
        preErrorNum = 0;
        crossStitchListener.hideMistakeView();
    }

    /**
     * Chooses an offset that centres the cell, pinned to 0 near the top or left edge and to the
     * far edge near the other end. Example: cell 60, width 1000, column 30 of 40: centre 1830, and
     * 570 > 500 remain to the right, so offsetX = 500 - 1830 = -1330. The animation then moves the
     * offset from its current value to the target over 500 ms, with a full redraw each frame.
     */
    private void moveTo(int row, int column) {
        int centerX = column * charCellSize + charCellSize / 2, centerY = row * charCellSize + charCellSize / 2;
        int offsetX;
        int offsetY;
        if (centerX < viewWidth / 2) {
            offsetX = 0;
        } else if ((bmpWidth - column) * charCellSize - charCellSize / 2 <= viewWidth / 2){
            offsetX = viewWidth - bmpWidth * charCellSize;
        } else {
            offsetX = viewWidth / 2 - centerX;
        }
        if (centerY < viewHeight / 2) {
            offsetY = 0;
        } else if ((bmpHeight - row) * charCellSize - charCellSize / 2 <= viewHeight / 2) {
            offsetY = viewHeight - bmpHeight * charCellSize;
        } else {
            offsetY = viewHeight / 2 - centerY;
        }
        final int deltaY = offsetY - this.offsetY;
        final int deltaX = offsetX - this.offsetX;
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
        final int targetX = offsetX;
        final int targetY = offsetY;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                CrossStitchView.this.offsetX = targetX -  (int)(deltaX * f);
                CrossStitchView.this.offsetY = targetY - (int)(deltaY* f);
                updateView();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }


    /**
     * Scrolls to the first cell of the selected colour that is unstitched or wrong. When there is
     * none, the overall remaining counters are set to zero.
     */
    public void moveToRemain() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if ((!fills[i][j] || errors[i][j]) && pieces[i][j] == charPos) {
                    moveTo(i, j);
                    return;
                }
            }
        }
        remainNum = 0;
        preRemainNum = 0;
    }

    private boolean isSmallMove(float lastX, float lastY, float thisX, float thisY, float length) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        return (offsetX <= length || offsetY <= length);
    }

    /**
     * Moves the highlight to the colour. The space character is the no-colour marker, so only
     * other values clear noneCharSelected. Old highlights are removed and new ones set, and in
     * zoomed states only visible unstitched cells are redrawn.
     */
    public void select(char charIdx) {
        if (charIdx != ' ') {
            noneCharSelected = false;
        }
        charPos = charIdx;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (state != 0 && isCurrentChars[i][j] && !fills[i][j]) {
                    isCurrentChars[i][j] = false;
                    if (i >= visibleRowStart && i <= visibleRowEnd && j >= visibleColStart && j <= visibleColEnd) {
                        drawChar(i, j, offsetX + charCellSize * j, offsetY + charCellSize * i, charCellSize, cellCenterX, cellCenterY);
                    }
                }
                if (pieces[i][j] == charIdx) {
                    isCurrentChars[i][j] = true;
                    if (!fills[i][j] && i >= visibleRowStart && i <= visibleRowEnd && j >= visibleColStart && j <= visibleColEnd && state != 0) {
                        drawChar(i, j, offsetX + charCellSize * j, offsetY + charCellSize * i, charCellSize, cellCenterX, cellCenterY);
                    }
                } else {
                    isCurrentChars[i][j] = false;
                }
            }
        }
        invalidate();
    }

    /**
     * The flag is set before select because select leaves it unchanged for the space marker.
     */
    public void selectNoneChar() {
        noneCharSelected = true;
        select(' ');
    }

    /**
     * Renders stitched cells at viewWidth / bmpWidth + 1 pixels each and leaves unstitched cells
     * transparent. Example: 1080 / 50 + 1 = 22 gives a 1100-pixel-wide bitmap.
     */
    public Bitmap getFillBitmap() {
        Bitmap result;
        Canvas canvas = null;
        Rect charDrawRect;
        int cellSize;
        if (remainNum > 0) {
            cellSize = viewWidth / bmpWidth + 1;
            result = Bitmap.createBitmap(cellSize * bmpWidth, cellSize * bmpHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
            charDrawRect = new Rect();
        } else {
            cellSize = viewWidth / bmpWidth + 1;
            result = Bitmap.createBitmap(cellSize * bmpWidth, cellSize * bmpHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
            charDrawRect = new Rect();
        }
        int drawTop = 0;
        int drawLeft = 0;
        for (int row = 0; row < bmpHeight; row++) {
            drawLeft = 0;

            for (int column = 0; column < bmpWidth; column++, drawLeft += cellSize) {
                if (fills[row][column]) {
                    charDrawRect.set(drawLeft, drawTop, drawLeft + cellSize, drawTop + cellSize);
                    canvas.drawBitmap(blankOutlineBmp, cellBlankRect, charDrawRect, cellBlankPaint);
                    if (errors[row][column]) {
                        canvas.drawBitmap(charMapOnePiece.get(errorPieces[row][column]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
                    } else {
                        canvas.drawBitmap(charMapOnePiece.get(pieces[row][column]).getBitmap(), cellBlankRect, charDrawRect, cellBlankPaint);
                    }
                }

            }
            drawTop += cellSize;
        }

        return result;
    }

    /**
     * Packs the current arrays, counters, view position, selection and order log, plus the
     * listener's protected colours, into a record for storage.
     */
    public CrossStitch getData() {
        return new CrossStitch(pieces, fills, errors, errorPieces, state, offsetX, offsetY, remainNum, errorNum, charPos, crossStitchListener.getProtectColors(), orderList,charMapOnePiece);
    }

    public char getSelectedCharPos() {
        return charPos;
    }

    /**
     * Writes the current progress into an existing record. The target pieces are not passed, since
     * they never change after initialisation.
     */
    public void update(CrossStitch crossStitch) {
        crossStitch.resetProgress(fills,errors, errorPieces, state, offsetX, offsetY, remainNum, errorNum, charPos, crossStitchListener.getProtectColors(), orderList,charMapOnePiece);
    }
    
    /**
     * Restores a saved board. The dimensions come from the pieces array, so it must have at least
     * one row, and the colour pieces are rebuilt using pattern for tinting.
     */
    public List<Integer> initFromDB(CrossStitch crossStitch) {
        pieces = crossStitch.getPieceArr();
        fills = crossStitch.getFillArr();
        errors = crossStitch.getErrorArr();
        errorPieces = crossStitch.getErrorPieceArr();
        bmpHeight = pieces.length;
        bmpWidth = pieces[0].length;
        total = bmpHeight * bmpWidth;
        charMapOnePiece = crossStitch.getCharMapOnePiece(pattern);
        preRemainNum = remainNum = crossStitch.getRemainNum();
        preErrorNum = errorNum = crossStitch.getErrorNum();
        state = crossStitch.getState();
        offsetX = crossStitch.getOffsetX();
        offsetY = crossStitch.getOffsetY();
        charPos = crossStitch.getCharIdx();
        orderList = crossStitch.getOrderList();
        return generateColor();
    }

    /**
     * Recreates the source picture at one pixel per cell from each cell's target colour, and lists
     * the colours in index order. It restores the highlight for the saved selection. If the view
     * is already measured, it also rebuilds the geometry and cover, clamps the saved offsets and
     * queues the first draw.
     */
    private List<Integer> generateColor() {
        int[] colors = new int[bmpHeight * bmpWidth];
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                final int color = charMapOnePiece.get(pieces[i][j]).getColor();
                colors[i * bmpWidth + j] = color;
            }
        }
        srcBmp = Bitmap.createBitmap(colors, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        bmpSrcRect = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
        List<Integer> result = new ArrayList<>(32);
        for (char charIdx = 0; charIdx < charMapOnePiece.size() ; charIdx++) {
            result.add(charIdx, charMapOnePiece.get(charIdx).getColor());
        }
        isCurrentChars = new boolean[bmpHeight][bmpWidth];
        for (int row = 0; row < bmpHeight; row++) {
            for (int column = 0; column < bmpWidth; column++) {
                if (pieces[row][column] == charPos) {
                    isCurrentChars[row][column] = true;
                }
            }
        }
        if (editBmp != null) {
            float scaleX = (float) viewWidth / bmpWidth;
            float scaleY = (float) viewHeight / bmpHeight;
            scale = scaleX < scaleY ? scaleX : scaleY;
            bmpLeftInView = (viewWidth - bmpWidth * scale) / 2;
            bmpTopInView = (viewHeight - bmpHeight * scale) / 2;
            bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth * scale, bmpTopInView + bmpHeight * scale);
            initCover();
            if (state != 0) {
                offsetX = Math.max(offsetX, viewWidth - charCellSize * bmpWidth);
                offsetY = Math.max(offsetY, viewHeight - charCellSize * bmpHeight);
            }
            handler.sendEmptyMessage(1);
        }
        preViewListener.init(pieces,fills,errors,errorPieces,charMapOnePiece,srcBmp);
        return result;
    }
}
