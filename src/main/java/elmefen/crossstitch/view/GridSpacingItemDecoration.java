/*
 * Sets per-item offsets for a grid RecyclerView so that the gaps between columns come out equal.
 * Each item's column comes from its adapter position. With includeEdge, the outer edges and the
 * first row also get the full spacing.
 */
package elmefen.crossstitch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;

    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // This gives the column only if each item fills one span and rows fill left to right.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example: spanCount 3 and spacing 30 give left/right pairs of 30/10, 20/20 and 10/30.
            // Every inner gap is then 30, and so is each outer edge.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example: spanCount 3 and spacing 30 give 0/20, 10/10 and 20/0. The inner gaps add up
            // to 30 and the outer edges stay 0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
}
