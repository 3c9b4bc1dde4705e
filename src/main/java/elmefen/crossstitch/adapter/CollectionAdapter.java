/*
 * Shows the user's collected cross-stitch works in a two-column grid and routes taps on them.
 * onBindViewHolder sizes each cell from the screen width and the work's aspect ratio, then passes
 * the saved image path to WorkShowView. A tap goes through clickDraw, which checks lock state,
 * completion and stitching progress to choose between the unlock dialog, the share screen and the
 * coloring screen. A long press toggles the collected flag, saves it through the DAO and edits
 * mData in place. The host must be a MainActivity because the unlock dialog casts mContext to it.
 */
package elmefen.crossstitch.adapter;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.activity.ShareActivity;
import elmefen.crossstitch.activity.UserGuideActivity;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.MenuUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.RippleLayout;
import elmefen.crossstitch.view.UnlockDialog;
import elmefen.crossstitch.view.WorkShowView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    private static final InteralHandler MHANDLER = new InteralHandler();
    private List<CrossStitch> mData;
    private FragmentActivity mContext;
    private RecyclerView mRecyclerView;

    /**
     * data is kept by reference, so removals and inserts from long presses change the caller's
     * list as well.
     */
    public CollectionAdapter(FragmentActivity context, List<CrossStitch> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
        mRecyclerView = recyclerView;
    }

    private void goColor(int position) {
        try {
            // first_color defaults to true, so the first open goes through the guide screen and
            // then clears the flag; every later open goes straight to CrossStitchActivity,
            // expecting a COLOR_RESULT reply.
            if (SpUtil.getBoolean("first_color", true)) {
                Intent intent = new Intent(mContext, UserGuideActivity.class);
                intent.putExtra("path", mData.get(position).getName());
                intent.putExtra("continue_draw", true);
                mContext.startActivity(intent);
                SpUtil.putBoolean("first_color", false);
            } else {
                Intent intent = new Intent(mContext, CrossStitchActivity.class);
                intent.putExtra("path", mData.get(position).getName());
                mContext.startActivityForResult(intent, Constant.COLOR_RESULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goShare(CrossStitch cs) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("data", cs);
        mContext.startActivity(intent);
    }

    private boolean unlock(int position) {
        // Subscribers (subscribe_type 1) can open every work.
        if (SpUtil.getInt("subscribe_type", 0) == 1) {
            return true;
        }

        // Otherwise a work opens when it is free (prices of zero or less) or was unlocked before
        // (isLock of 1); e.g. prices 3 with isLock 0 returns false, and clickDraw then shows the
        // type 0 unlock dialog.
        CrossStitch crossStitch = mData.get(position);
        // 是否付费
        boolean isPaid = crossStitch.getPrices() > 0;
        // 是否被解锁
        boolean hadLock = crossStitch.getIsLock() == 1;

        return !isPaid || hadLock;
    }

    /**
     * Shows the unlock dialog for the given type and price. When the dialog reports success, the
     * work is marked unlocked, saved through the DAO, and then opened for coloring.
     */
    private void unlockDraw(final CrossStitch crossStitch, int unlockType, int price,
                            final int position) {
        DialogHelper.showUnlock(((MainActivity) mContext).getFragmentManager(),
                (MainActivity) mContext, crossStitch, unlockType, price, true, null,
                new UnlockDialog.UnlockListener() {
                    @Override
                    public void unlock() {
                        crossStitch.setIsLock(1);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
                        goColor(position);
                    }
                });
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        private WorkShowView mCv;
        private RippleLayout mView;
        private View mItem;
        private TextView mLoading;
        private ImageView mCollection;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            mItem = itemView;
            mCv = mItem.findViewById(R.id.complete);
            mLoading = mItem.findViewById(R.id.iv_loading);
            mView = mItem.findViewById(R.id.view);
            mCollection = mItem.findViewById(R.id.iv_collection);
            // The collected badge starts visible on every cell of this list.
            mCollection.setVisibility(View.VISIBLE);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData != null && mData.size() != 0) {
                        // getAdapterPosition can be NO_POSITION or stale while the list is
                        // changing, so it is checked against mData before use.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && position < mData.size()) {
                            clickDraw(position);
                            return;
                        }
                    }
                }
            });

            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    // Returning false leaves the long press unconsumed when the holder is no
                    // longer bound.
                    if (pos == RecyclerView.NO_POSITION)
                        return false;
                    CrossStitch cs = mData.get(pos);
                    // An already collected work is uncollected and removed from this list;
                    // otherwise it is collected and inserted at the top. Either way the flag is
                    // saved through the DAO, and MenuUtil is told true for removal or false for
                    // addition, tagged with this list's name.
                    if (cs.getCollected() == 1) {
                        cs.setCollected(0);
                        mData.remove(pos);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(cs);
                        MenuUtil.updateCollectionData(cs, mContext, true, "collection");
                        mCollection.setVisibility(View.GONE);
                    } else {
                        cs.setCollected(1);
                        mData.add(0, cs);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(cs);
                        MenuUtil.updateCollectionData(cs, mContext, false, "collection");
                        mCollection.setVisibility(View.VISIBLE);
                    }
                    // Positions shift after a remove or insert, so the whole list is rebound
                    // rather than just this cell.
                    notifyDataSetChanged();

                    return true;
                }
            });
        }
    }

    private static class InteralHandler extends Handler {
    }

    /**
     * Lays out two columns with swidth gaps. The image width wth is half of the screen width minus
     * six gaps, and each cell adds two gaps. E.g. a 1080 px screen with swidth 18 gives wth 486
     * and a cell width of 522; a work 200 high and 100 wide gets a height of 200*486/100+36 =
     * 1008. Integer division rounds down, and the work's width must be nonzero. Returns the cell
     * width and height.
     */
    public int[] ItemSetMargin(RecyclerView.ViewHolder holder, int position, int swidth) {
        RecyclerView.LayoutParams margin = new RecyclerView.LayoutParams(0, 0);
        Point outSize = new Point();

        int[] size = new int[2];

        mContext.getWindowManager().getDefaultDisplay().getSize(outSize);
        int wth = (outSize.x - 6 * swidth) / 2;
        margin.width = wth + 2 * swidth;
        margin.height = (mData.get(position).getHeight() * wth) / mData.get(position).getWidth() + 2 * swidth;

        holder.itemView.setLayoutParams(margin);

        size[0] = margin.width;
        size[1] = margin.height;

        return size;
    }

    public void clickDraw(int position) {
        final CrossStitch crossStitch = mData.get(position);

        // Locked works stop at the type 0 unlock dialog, priced with the work's prices.
        if (!unlock(position)) {
            unlockDraw(crossStitch, 0, crossStitch.getPrices(), position);
            return;
        }

        float percent = 0f;
        char[][] pieces = crossStitch.getPieceArr();

        if (pieces != null && pieces.length != 0) {
            // percent is the fraction of cells still remaining. It stays 0 when there is no piece
            // grid, which sends an unfinished work to the dialog below.
            percent = (float) crossStitch.getRemainNum() / (pieces.length * pieces[0].length);
        }

        if (crossStitch.getComplete() == 1) {
            goShare(crossStitch);
        } else {
            // More than four fifths remaining, i.e. under a fifth stitched, opens coloring
            // directly: 100 cells with 90 left gives 0.9. Otherwise the type 1 dialog is shown,
            // e.g. 50 left gives 0.5.
            if (percent > (float) 4 / 5) {
                goColor(position);
            } else {
                unlockDraw(crossStitch, 1, crossStitch.getPrices(), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        // The 6dp dimension in pixels is the grid gap passed to ItemSetMargin.
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
        int[] size = ItemSetMargin(holder, position, width);
        CrossStitch cross = mData.get(position);
        holder.mCv.setTag(cross.getName());
        holder.mCollection.setVisibility(View.VISIBLE);
        // With a saved path, the stored image is drawn and the third argument is true; without
        // one, only the name is passed and it is false. The fourth argument is true unless
        // noAssert is 1, and the cell size from ItemSetMargin is passed on.
        if (cross.getSavePath() != null) {
            holder.mCv.setSrcBitmap(cross.getSavePath(), cross.getName(), true, cross.getNoAssert() != 1, size[0], size[1]);
        } else {
            holder.mCv.setSrcBitmap(null, cross.getName(), false, cross.getNoAssert() != 1, size[0], size[1]);
        }
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.complete_item, null, false);
        return new CollectionViewHolder(view);
    }
}
