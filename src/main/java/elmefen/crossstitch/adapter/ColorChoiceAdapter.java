/*
 * Lists the palette colors of the pattern being stitched and turns a tap into a color selection on
 * the activity's CrossStitchView. The adapter reads and writes state kept on CrossStitchActivity
 * (selectedCharPos, finishedColors, protectColors, colorsList, eraser, isCut, reciprocal), and
 * each position also serves as the char code of its color in the pattern. Three marker bitmaps are
 * decoded once in the constructor and shared by every ColorChoiceView. recycle() frees them, so
 * views created after it receive null bitmaps.
 */
package elmefen.crossstitch.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;
import elmefen.crossstitch.bean.OnePiece;
import elmefen.crossstitch.view.ColorChoiceView;

import java.util.ArrayList;

public class ColorChoiceAdapter extends RecyclerView.Adapter {

    private CrossStitchActivity context;

    private ArrayList<Integer> list;

    private Bitmap colorChoiceBitmap;
    private Bitmap completeBitmap;
    private Bitmap preventBitmap;

    public ColorChoiceAdapter(CrossStitchActivity context, ArrayList<Integer> colors) {
        this.context = context;
        this.list = colors;

        colorChoiceBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_background_draw);
        completeBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_complete_draw);
        preventBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_lock_draw);

    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ((ColorChoiceViewHolder) holder).init(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finished colors cannot be picked, so the tap is ignored.
                if (context.finishedColors[position]) return;

                holder.itemView.setSelected(true);

                // Switching to another color first turns protect mode off; it is set again below
                // from protectColors once the new color is selected.
                if (context.selectedCharPos != position) {
                    context.crossStitchView.setProtectMode(false);
                }

                // The new index is stored before the rebind so that init marks only this position
                // as selected.
                context.selectedCharPos = position;
                //refresh
                ColorChoiceAdapter.this.notifyDataSetChanged();

                // Picking a color leaves eraser and cut modes.
                context.eraser.setSelected(false);
                context.isCut = false;
                // The position cast to char is the symbol selected in the pattern.
                context.crossStitchView.select((char) position);

                if (context.protectColors[position]) {
                    context.crossStitchView.setProtectMode(true);
                } else {
                    context.crossStitchView.setProtectMode(false);
                }

                context.reciprocal.setVisibility(View.VISIBLE);
                // Shows stitched over total cells for the selected symbol, e.g. a total of 40 with
                // 15 remaining reads "25/40". When no piece is mapped, the previous text stays.
                OnePiece onePiece = context.crossStitchView.getCharMapOnePiece().get(context.crossStitchView.getSelectedCharPos());
                if (null != onePiece) {
                    int done = onePiece.getTotal() - onePiece.getRemainNum();
                    int maxNum = onePiece.getTotal();
                    context.reciprocal.setText(done + "/" + maxNum);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each cell is a ColorChoiceView built in code with the shared bitmaps, so no layout is
        // inflated.
        View view = new ColorChoiceView(context, colorChoiceBitmap, completeBitmap, preventBitmap);

        return new ColorChoiceViewHolder(view);

    }

    private class ColorChoiceViewHolder extends RecyclerView.ViewHolder {

        private ColorChoiceView colorBallView;

        public ColorChoiceViewHolder(final View itemView) {
            super(itemView);
            colorBallView = (ColorChoiceView) itemView;
        }

        public void init(final int position) {
            // The color comes from the activity's colorsList, not this adapter's list; the
            // selected, finished and protected flags are read per position.
            colorBallView.setData(context.colorsList.get(position), (char) position, position == context.selectedCharPos, context.finishedColors[position], context.protectColors[position]);
        }
    }

    /**
     * Releases the shared bitmaps once and nulls the fields, so repeated calls do nothing.
     */
    public void recycle() {

        if (colorChoiceBitmap != null && !colorChoiceBitmap.isRecycled()) {
            colorChoiceBitmap.recycle();
            colorChoiceBitmap = null;
        }

        if (preventBitmap != null && !preventBitmap.isRecycled()) {
            preventBitmap.recycle();
            preventBitmap = null;
        }

        if (completeBitmap != null && !completeBitmap.isRecycled()) {
            completeBitmap.recycle();
            completeBitmap = null;
        }
    }

}
