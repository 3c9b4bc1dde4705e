/*
 * Lays out and paints row dividers for a RecyclerView. The Builder collects the height and colour,
 * and build passes them to the private constructor. getItemOffsets reserves the divider height
 * under each row, and onDraw paints a filled rectangle into that space. Both use isLast, so a row
 * that gets no space also gets no paint.
 */
package elmefen.crossstitch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal divider of the given height and colour below every row of a vertical list
 * but the last.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Divider height in pixels, used both for the reserved offset and for the painted rectangle.
     */
    private final int mSize;
    private final Paint mPaint = new Paint();

    private HorizontalDividerItemDecoration(Builder builder) {
        mSize = builder.mSize;
        mPaint.setColor(builder.mColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A view with no adapter position, such as one being removed, counts as last, so it gets no
     * divider. With 5 items, position 4 is last because 4 >= 5 - 1.
     */
    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, which reserves the gap the divider is drawn into.
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bottom margin and the rounded translationY are added so the divider stays under
            // the row while the row is animated or shifted.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * The default height is 1 px. Until colorResId is called the colour stays 0, which paints
         * a fully transparent divider.
         */
        private int mSize = 1;
        private int mColor;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Divider height in pixels.
         */
        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder colorResId(int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
