/*
 * Feeds a RecyclerView grid of cross-stitch patterns, sizing each card from the screen width and
 * the pattern's aspect ratio, and picks what a tap does from mType. A tap does one of three
 * things: it opens the coloring screen through goColor, it calls back through OnWeekBuyListener,
 * or, for a stored pattern that is not unlocked, it shows a dialog. In that dialog coins or a
 * rewarded video run updateState and then goColor. Unlock state lives in database rows looked up
 * by name. The item list is the caller's own list, kept by reference, and mType starts at 0 until
 * setmType is called.
 */
package elmefen.crossstitch.adapter;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;
import elmefen.crossstitch.activity.UserGuideActivity;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.model.CrossStitch;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.ToastUtil;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.WorkShowView;

import java.util.List;

public class WishAdapter extends RecyclerView.Adapter<WishAdapter.ViewHolder> {


    private static final InteralHandler MHANDLER = new InteralHandler();


    private List<CrossStitch> crossStitches;

    FragmentActivity mContext;
    private RecyclerView mRecyclerView;
    private OnWeekBuyListener onWeekBuyListener;
    /**
     * Chooses bind and tap behavior: 1 shows lock state and checks the database on tap, 0 forwards
     * taps to the listener, and 2 always opens the coloring screen; any other value only binds the
     * image and ignores taps.
     */
    private int mType;
    /**
     * Passed to the coloring screen as the "assert" extra, and decides the isWeek value that
     * updateState writes.
     */
    private boolean isAssert;

    public WishAdapter(FragmentManager fragmentManager, FragmentActivity mContext
            , RecyclerView recyclerView, List<CrossStitch> shareItems,boolean isAssert) {
        this.mContext = mContext;
        this.mRecyclerView = recyclerView;
        this.crossStitches = shareItems;
        this.isAssert=isAssert;
    }

    /**
     * On the first call, judged by the "first_color" preference that defaults to true, opens the
     * user guide with the pattern name and continue_draw, then clears the flag so later calls go
     * straight to CrossStitchActivity for a result under Constant.COLOR_RESULT. Any exception,
     * such as a position outside the list, is printed and swallowed, so no screen opens.
     */
    final void goColor(int position) {
        try {
            if (SpUtil.getBoolean("first_color", true)) {
                Intent intent = new Intent(mContext, UserGuideActivity.class);
                intent.putExtra("path", crossStitches.get(position).getName());
                intent.putExtra("continue_draw", true);
                mContext.startActivity(intent);
                SpUtil.putBoolean("first_color", false);
            } else {
                Intent intent = new Intent(mContext, CrossStitchActivity.class);
                intent.putExtra("path", crossStitches.get(position).getName());
                intent.putExtra("assert",isAssert);
                mContext.startActivityForResult(intent, Constant.COLOR_RESULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both unlock paths finish with updateState then goColor on the UI thread, so the record is
     * written before the coloring screen starts; type is passed through to the dialog unchanged.
     */
    private void showToolDialog(int type, final int position) {
        DialogHelper.showPaintAD(mContext.getFragmentManager(), type, new DialogHelper.onADListener() {
            @Override
            public void buy(final int price, final long balance) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Equal price and balance counts as affordable; only a strictly larger
                        // price shows the lack-of-coins toast.
                        if (price > balance) {
                            ToastUtil.showShort(mContext, mContext.getString(R.string.lack_of_coins));
                        } else {
                            updateState(position);
                            goColor(position);
                        }
                    }
                });

            }

            @Override
            public void lookAD() {
                if (SDKAgent.hasVideo("v_notice")) {
                    SDKAgent.showVideo("v_notice");
                    // The listener is set right after showVideo, and only onRewarded acts; errors
                    // and missing ads do nothing here.
                    SDKAgent.setAdListener(new AdListener() {
                        @Override
                        public void onAdError(AdBase adBase, String msg, Exception e) {
                        }

                        @Override
                        public void onAdLoadSucceeded(AdBase adBase) {
                        }

                        @Override
                        public void onAdNoFound(AdBase adBase) {
                        }

                        @Override
                        public void onRewarded(AdBase adBase) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateState(position);
                                    goColor(position);
                                }
                            });
                            super.onRewarded(adBase);
                        }
                    });
                } else {
                    ToastUtil.showShort(mContext, "No video availble, please try again later !!");
                }
            }

        });

    }


    /**
     * Inserts the pattern only when no row with the same name exists, marking it isLock 1 and
     * isWeek 0 for assert patterns or 1 otherwise; an existing row is left untouched. The list
     * item itself is changed in place before the insert.
     */
    final void updateState(int position) {
        List<CrossStitch> localdata = CrossStitchApplication.getInstance().getDaoSession().
                getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(crossStitches.get(position).getName())).
                build().list();
        if (localdata == null || localdata.size() == 0) {
            crossStitches.get(position).setIsLock(1);
            crossStitches.get(position).setIsWeek(isAssert?0:1);
            CrossStitchApplication.getInstance().getDaoSession().
                    getCrossStitchDao().insert(crossStitches.get(position));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Sizes the card first because the returned width and height are also handed to the image
        // view.
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
        int[] res = ItemSetMargin(holder, position, padding);
        // isDraw 0 draws from the name alone with a null path; otherwise the saved path is used.
        // The fourth argument is true unless noAssert is 1.
        if (crossStitches.get(position).getIsDraw()==0) {
            holder.mIvWish.setSrcBitmap(null,crossStitches.get(position).getName(),false,
                    crossStitches.get(position).getNoAssert()!=1, res[0],res[1]);
        } else {
            holder.mIvWish.setSrcBitmap(crossStitches.get(position).getSavePath(),crossStitches.get(position).getName(),true
                    , crossStitches.get(position).getNoAssert()!=1,res[0],res[1]);
        }

        // Lock state here comes from the in-memory item, while taps read it from the database row.
        if (mType == 1) {
            if (crossStitches.get(position).getIsLock() == 1) {
                holder.mIvFreeBg.setVisibility(View.GONE);
                holder.mIvWish.setVisibility(View.VISIBLE);
                holder.mTvWish.setVisibility(View.GONE);
            } else {
                holder.mIvFreeBg.setVisibility(View.VISIBLE);
                holder.mTvWish.setVisibility(View.VISIBLE);
                holder.mIvFreeBg.setBackgroundResource(R.drawable.icon_order_week);
                holder.mIvWish.setVisibility(View.GONE);
                // Shows the 1-based position, e.g. the third item shows 3.
                holder.mTvWish.setText(position + 1 + "");
            }

        }
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mType) {
                    case 1:
                        // In this mode a pattern with no stored row does nothing on tap.
                        List<CrossStitch> localdata = CrossStitchApplication.getInstance().getDaoSession().
                                getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(crossStitches.get(position).getName())).
                                build().list();
                        if (localdata != null && localdata.size() > 0) {
                            if (localdata.get(0).getIsLock() == 1) {
                                goColor(position);
                            } else {
                                showToolDialog(4, position);
                            }
                        }
                        break;
                    case 0:
                        if (onWeekBuyListener != null) {
                            onWeekBuyListener.weekBuy();
                        }
                        break;
                    case 2:
                        goColor(position);
                        break;
                }


            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent; ItemSetMargin replaces the layout params on every bind.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wish_item, null, false));

    }


    @Override
    public int getItemCount() {
        // A null list yields 0 items through the caught NullPointerException.
        try {
            return crossStitches.size();
        } catch (NullPointerException e) {

            return 0;
        }
    }

    public void setOnWeekBuyListener(OnWeekBuyListener onWeekBuyListener) {
        this.onWeekBuyListener = onWeekBuyListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mItem;
        private CardView mCardView;
        private WorkShowView mIvWish;
        private TextView mTvWish;
        private ImageView mIvFreeBg;

        public ViewHolder(View item) {
            super(item);
            mItem = item;
            mCardView = item.findViewById(R.id.card_view);
            mIvWish = item.findViewById(R.id.iv_wish);
            mTvWish = item.findViewById(R.id.tv_wish);
            mIvFreeBg = item.findViewById(R.id.iv_free_bg);

        }
    }

    /**
     * Callback for taps when mType is 0; taps are dropped if none is set.
     */
    public interface OnWeekBuyListener {
        void weekBuy();
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * Lays out two columns: each card gets half of the screen width left after three gaps of twice
     * the padding, plus padding on both sides, and a height scaled by pattern height over width.
     * With a 1080 px screen and padding 18: (1080 - 108) / 2 = 486, so the card width is 522, and
     * a 30 by 40 pattern gets 486 * 40 / 30 + 36 = 684. The pattern width must not be 0, as it is
     * the divisor. The method returns {width, height}.
     */
    public int[] ItemSetMargin(final ViewHolder holder, final int position, final int padding) {
        final ViewGroup.MarginLayoutParams layoutparams =
                new RecyclerView.LayoutParams(0, 0);
        Point size = new Point();
        int[] res = new int[2];
        mContext.getWindowManager().getDefaultDisplay().getSize(size);
        int width = (size.x - (padding * 2) * 3) / 2;
        layoutparams.width = width + padding * 2;
        layoutparams.height = width * crossStitches.get(position).getHeight() / crossStitches.get(position).getWidth() + padding * 2;
        holder.itemView.setLayoutParams(layoutparams);
        res[0] = layoutparams.width;
        res[1] = layoutparams.height;
        return res;
    }

    private static class InteralHandler extends Handler {

    }
}
