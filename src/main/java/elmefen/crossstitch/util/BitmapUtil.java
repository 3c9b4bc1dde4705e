package elmefen.crossstitch.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.synotix.ui.utils.BaseJiami;

/**
 * Bitmap helpers for the board, the palette and the replay: tinting the wool tile per colour,
 * building the palette ball, and null-safe recycling.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * A new bitmap of the tile's size, the tile's shading multiplied by the colour, so one grey
     * wool tile serves every colour of the palette.
     */
    public static Bitmap tintColor(Bitmap src, int color) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * The palette ball: a rounded rectangle of the colour, the size of the background image, with
     * the background's shading multiplied over it. The previous ball is drawn over again when it
     * has that size, else it is recycled.
     */
    public static Bitmap resolve(Bitmap bg, Bitmap previous, int color, float cornerRadius) {
        Bitmap result = previous;
        if (result == null || result.isRecycled() || !result.isMutable()
                || result.getWidth() != bg.getWidth() || result.getHeight() != bg.getHeight()) {
            recycleBitmap(previous);
            result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, bg.getWidth(), bg.getHeight()), cornerRadius, cornerRadius, paint);
        Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bg, 0, 0, bgPaint);
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        BaseJiami.recycleBitmap(bitmap);
    }
}
