/*
 * Gives each RecyclerView item equal spacing on the left, right and bottom, and doubles the top
 * gap for the first two adapter positions.
 */
package elmefen.crossstitch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WorkItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public WorkItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Positions 0 and 1 get twice the top spacing. With a spacing of 8 they get 16 and every
        // later item gets 8. A view with no adapter position gets -1 here and also gets the
        // doubled gap.
        if (pos >= 2){
            outRect.top = spacing;
        }else{
            outRect.top = spacing * 2;
        }
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
