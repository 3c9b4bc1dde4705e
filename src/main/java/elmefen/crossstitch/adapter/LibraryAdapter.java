/*
 * Binds a mixed list into a two-column staggered grid with three row kinds: a full-width weekly
 * header, picture tiles and promotional tiles, picked by each item's runtime class. Tile sizes
 * come from the display width and each picture's own aspect ratio. A tap on a tile goes through
 * clickDraw, which asks unlock and then opens sharing, opens coloring or shows an unlock dialog. A
 * long press toggles the collected flag and saves it. A tap on the header stores the weekly
 * pictures, downloading weekly data first when needed, then opens the wish screen with the
 * header's remaining countdown. Several methods cast the context to MainActivity, so the adapter
 * must be built with that activity.
 */
package elmefen.crossstitch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.activity.ShareActivity;
import elmefen.crossstitch.activity.UserGuideActivity;
import elmefen.crossstitch.activity.WishActivity;
import elmefen.crossstitch.bean.Weekly;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.ClickProxy;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.FileUtil;
import elmefen.crossstitch.util.GetWeeklyCounterListener;
import elmefen.crossstitch.util.MenuUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.TimeUtils;
import elmefen.crossstitch.util.WeeklyDataManager;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.ItemCounterTextView;
import elmefen.crossstitch.view.LibraryDownCountTextView;
import elmefen.crossstitch.view.RippleLayout;
import elmefen.crossstitch.view.UnlockDialog;
import elmefen.crossstitch.view.WorkShowView;

import com.synotix.ui.BSInnerRmdManager;
import com.synotix.ui.bean.RmdAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter {

    /**
     * The list is shared with the caller and changed in place by long presses. Items are expected
     * to be WeeklyBean, RmdAd or CrossStitch. Any other class is typed as a tile and then fails
     * the CrossStitch cast when bound.
     */
    private ArrayList<Object> mData;
    private Context mContext;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AD = 2;
    /**
     * Kept only so getCountDownTime can find the live header holder and read its running timer.
     */
    private RecyclerView mRecyclerView;

    public LibraryAdapter(ArrayList<Object> data, Context context, RecyclerView recyclerView) {
        mData = data;
        mContext = context;
        mRecyclerView = recyclerView;
    }

    /**
     * Returns the header's remaining time in milliseconds, or -1 when there is no RecyclerView,
     * the position has no bound holder (for example it is scrolled off), the holder is not a
     * header, or anything throws. The timer gives {days, hours, minutes, seconds}; {1,2,3,4} gives
     * 86400000 + 7200000 + 180000 + 4000 = 93784000.
     */
    private long getCountDownTime(int position) {
        try {
            if (mRecyclerView == null)
                return -1;
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null)
                return -1;
            if (holder instanceof HeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                int[] time = headerHolder.mTvTime.getTime();
                return (time[0] * 24 * 60 * 60 * 1000)
                        + (time[1] * 60 * 60 * 1000)
                        + (time[2] * 60 * 1000)
                        + (time[3] * 1000);
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Makes a square promotional tile as wide as a picture tile. For a 1080 px display and an 18
     * px margin: (1080 - 108) / 2 + 54 = 540, so the tile is 540 x 540.
     */
    public void ItemAdSetMargin(AdHolder allViewHolder, int margin) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
        Point outSize = new Point();
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay().getSize(outSize);
        layoutParams.width = (outSize.x - 2 * 3 * margin) / 2 + 3 * margin;
        layoutParams.height = layoutParams.width;
        allViewHolder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Relies on the header having been inflated with the RecyclerView as parent, so its params are
     * StaggeredGridLayoutManager.LayoutParams. Full span lets it cross both columns at the full
     * display width.
     */
    public void ItemHeaderSetMargin(HeaderHolder headerHolder) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        // 这里可以调整间距
        lp.setMargins(0, 0, 0, 0);
        Point outSize = new Point();
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay().getSize(outSize);
        lp.width = outSize.x;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        headerHolder.itemView.setLayoutParams(lp);
    }

    /**
     * Width matches the promotional tile. Height scales the content width (the tile width without
     * margins) by the picture's height/width, then adds the margins back. For 1080 px, an 18 px
     * margin and a 40x60 picture: 60 * 486 / 40 = 729, + 54 = 783. Multiplying before dividing
     * keeps integer precision. A picture width of zero throws ArithmeticException. Returns {width,
     * height} so the bitmap can be sized to the tile.
     */
    public int[] ItemSetMargin(AllViewHolder allViewHolder, int position, int margin) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
        Point outSize = new Point();
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = (outSize.x - 2 * 3 * margin) / 2 + 3 * margin;
        layoutParams.width = width;
        layoutParams.height = ((CrossStitch) mData.get(position)).getHeight() * ((outSize.x - 2 * 3 * margin) / 2) / ((CrossStitch) mData.get(position)).getWidth() + 3 * margin;
        allViewHolder.itemView.setLayoutParams(layoutParams);
        allViewHolder.workShowView.setHeight(layoutParams.height);
        return new int[]{layoutParams.width, layoutParams.height};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // Only the header is inflated against the parent, which gives it the grid's layout params
        // that ItemHeaderSetMargin casts. Tiles are inflated without a parent, and their params
        // are replaced during binding. An unknown view type returns null.
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.library_header, viewGroup, false));
            case TYPE_NORMAL:
                return new AllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.library_item, null, false));
            case TYPE_AD:
                return new AdHolder(LayoutInflater.from(mContext).inflate(R.layout.ad_item, null, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AllViewHolder) {
            AllViewHolder allViewHolder = (AllViewHolder) viewHolder;
            // The size is worked out before the bitmap is set, so the image is produced at the
            // tile's final pixel size.
            int[] itemSize = ItemSetMargin(allViewHolder, position, mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp));
            CrossStitch data = (CrossStitch) mData.get(position);
            // With a save path the saved picture is shown; without one, only the name is passed
            // and the third argument is false. The fourth argument is true for every item whose
            // isWeek is not 1.
            if (data.getSavePath() != null) {
                allViewHolder.workShowView.setSrcBitmap(data.getSavePath(), data.getName(), true, data.getIsWeek() != 1, itemSize[0], itemSize[1]);
            } else {
                allViewHolder.workShowView.setSrcBitmap(null, data.getName(), false, data.getIsWeek() != 1, itemSize[0], itemSize[1]);
            }
            // The label is the third underscore-separated part of the name, so "a_b_c" shows "c".
            // A name with fewer than two underscores throws ArrayIndexOutOfBoundsException.
            String[] name = data.getName().split("_");
            allViewHolder.size.setText(name[2]);
            // The size label is hidden once a picture has been drawn or unlocked (isLock 1).
            if (data.getIsDraw() == 1 || data.getIsLock() == 1) {
                allViewHolder.sizeLayout.setVisibility(View.GONE);
            } else {
                allViewHolder.sizeLayout.setVisibility(View.VISIBLE);
            }
            if (data.getCollected() == 1) {
                allViewHolder.mCollection.setVisibility(View.VISIBLE);
            } else {
                allViewHolder.mCollection.setVisibility(View.GONE);
            }
            if (data.getIsNew() == 1) {
                allViewHolder.mNew.setVisibility(View.VISIBLE);
            } else {
                allViewHolder.mNew.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            WeeklyBean weeklyBean = (WeeklyBean) mData.get(position);
            String bgUrl = weeklyBean.getBgUrl();
            ItemHeaderSetMargin(headerHolder);
            // With no network the header shows an error title and hides the picture and both timer
            // views. The background load below still runs.
            if (DailyUpdateManager.getInstance().isNoNet()) {
                headerHolder.noWifiLayout.setVisibility(View.VISIBLE);
                headerHolder.mTvTitle.setText("Net error");
                headerHolder.mIvWish.setVisibility(View.INVISIBLE);
                headerHolder.mTvTime.setVisibility(View.INVISIBLE);
                headerHolder.mIvTime.setVisibility(View.INVISIBLE);
            } else {
                headerHolder.noWifiLayout.setVisibility(View.GONE);
                // An end time later than the current standard time shows "Free now". Otherwise the
                // title is the name, or the weekly name when the name is empty.
                if (weeklyBean.getEndTime() > TimeUtils.standardToTime()) {
                    headerHolder.mTvTitle.setText("Free now");
                } else {
                    headerHolder.mTvTitle.setText(TextUtils.isEmpty(weeklyBean.getName()) ? weeklyBean.getWeeklyName() : weeklyBean.getName());
                }
                headerHolder.mIvWish.setVisibility(View.VISIBLE);
                // The countdown comes from the listener, or -1 when none is set. Only a positive
                // value shows and starts the timer. The stop callback does nothing.
                long timedown = getWeeklyCounterListener == null ? -1 : getWeeklyCounterListener.onGetWeeklyCounterTime();
                if (timedown > 0) {
                    headerHolder.mTvTime.setVisibility(View.VISIBLE);
                    headerHolder.mIvTime.setVisibility(View.VISIBLE);
                    headerHolder.mTvTime.setTimes(timedown);
                    headerHolder.mTvTime.setOnTimerStopLisener(new LibraryDownCountTextView.OnTimerStopLisener() {
                        @Override
                        public void stopLisener() {

                        }
                    });
                } else {
                    headerHolder.mTvTime.setVisibility(View.INVISIBLE);
                    headerHolder.mIvTime.setVisibility(View.INVISIBLE);
                }
            }
            // A remote background URL wins. Otherwise a bundled asset jpg named by bgimg is
            // loaded. When both are empty, nothing is loaded into the view.
            if (!TextUtils.isEmpty(bgUrl)) {
                Picasso.get().load(bgUrl).into(headerHolder.mIvWish);
            } else {
                if (headerHolder != null && headerHolder.mIvWish != null) {
                    try {
                        if (!TextUtils.isEmpty(weeklyBean.getBgimg())) {
                            bgUrl = "file:///android_asset/encrypt_images/" + weeklyBean.getBgimg() + ".jpg";
                            Picasso.get().load(bgUrl).into(headerHolder.mIvWish);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any holder that is neither a tile nor a header is treated as a promotional tile, and
            // its item must be an RmdAd.
            AdHolder adHolder = (AdHolder) viewHolder;
            ItemAdSetMargin(adHolder, mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp));
            RmdAd rmdAd = (RmdAd) mData.get(position);
            Picasso.get().load(rmdAd.getImgUrl()).into(adHolder.icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind is chosen by the runtime class of the data item, and every other object is
        // treated as a CrossStitch.
        if (mData.get(position) instanceof WeeklyBean) {
            return TYPE_HEADER;
        } else if (mData.get(position) instanceof RmdAd) {
            return TYPE_AD;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Holds the header views. Its click handler shares mData and calls back into the outer
     * adapter.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private ItemCounterTextView mTvTime;
        private ImageView mIvWish;
        private ImageView mIvTime;
        private LinearLayout noWifiLayout;

        private LinearLayout mLlHeaderParent;

        public HeaderHolder(View view) {
            super(view);
            mLlHeaderParent = view.findViewById(R.id.ll_header_parent);
            mTvTitle = view.findViewById(R.id.tv_header_title);
            mIvTime = view.findViewById(R.id.iv_header_time);
            mTvTime = view.findViewById(R.id.tv_header_time);
            mIvWish = view.findViewById(R.id.iv_hearder_wish);
            noWifiLayout = view.findViewById(R.id.no_wifi_layout);

            mLlHeaderParent.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while offline, and also when the holder is no longer bound
                    // to a position, such as during removal animations.
                    if (DailyUpdateManager.getInstance().isNoNet())
                        return;
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final WeeklyBean weeklyBean = (WeeklyBean) mData.get(getAdapterPosition());
                    // A positive end time takes the weekly-data path, which uses cached or
                    // downloaded JSON. Zero or less builds pictures straight from the image list
                    // the bean already holds.
                    if (weeklyBean.getEndTime() > 0) {
                        String data = FileUtil.isJsonFile(weeklyBean.getWeeklyFileId());
                        // Cached JSON text is passed on as-is to goWish. Null or empty text starts
                        // a download of the weekly file instead.
                        if (data == null || data.isEmpty()) {
                            WeeklyDataManager.getInstance().downZipData(mContext, weeklyBean.getWeeklyFileId(), new WeeklyDataManager.JsonDataListener() {
                                @Override
                                public void jsonData(final String data) {
                                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A parse that yields null skips storing and opening
                                            // anything.
                                            Weekly weekly = new Gson().fromJson(data, Weekly.class);
                                            if (weekly != null) {
                                                List<WeeklyBean> list = CrossStitchApplication.getInstance().getDaoSession()
                                                        .getWeeklyBeanDao().queryBuilder()
                                                        .where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).list();
                                                WeeklyBean bean;
                                                // With no stored row for this file id, the first
                                                // weekly entry becomes the stored row, with timing,
                                                // id and background copied from the clicked bean.
                                                // With a stored row, that row is updated with the
                                                // fresh name and image list. An empty weekly list
                                                // throws here.
                                                if (list == null || list.size() == 0) {
                                                    bean = weekly.getWeekly().get(0);
                                                    ArrayList<String> imgSize = new ArrayList<>();
                                                    String[] imgSizeArray = bean.getImg();
                                                    for (String img : imgSizeArray) {
                                                        imgSize.add(img);
                                                    }
                                                    bean.setEndTime(weeklyBean.getEndTime());
                                                    bean.setWeeklyFileId(weeklyBean.getWeeklyFileId());
                                                    bean.setDataInsertTime(weeklyBean.getDataInsertTime());
                                                    bean.setNo_assets(1);
                                                    String name = bean.getName() != null ? bean.getName() : "";
                                                    bean.setName(name);
                                                    bean.setImgArray(imgSize);
                                                    bean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(bean);
                                                } else {
                                                    bean = list.get(0);
                                                    WeeklyBean newBean = weekly.getWeekly().get(0);
                                                    ArrayList<String> imgSize = new ArrayList<>();
                                                    String[] imgSizeArray = newBean.getImg();
                                                    for (String img : imgSizeArray) {
                                                        imgSize.add(img);
                                                    }
                                                    bean.setEndTime(weeklyBean.getEndTime());
                                                    bean.setWeeklyFileId(weeklyBean.getWeeklyFileId());
                                                    bean.setDataInsertTime(weeklyBean.getDataInsertTime());
                                                    bean.setNo_assets(1);
                                                    String name = newBean.getName() != null ? newBean.getName() : "";
                                                    bean.setName(name);
                                                    bean.setImgArray(imgSize);
                                                    bean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(bean);
                                                }
                                                // Each image entry reads "name|WxH|psize". For
                                                // example "rose|40x60|s" gives name rose, width 40,
                                                // height 60 and psize s. A picture is inserted only
                                                // when no row with that name exists, so existing
                                                // progress is kept.
                                                List<String> imgs = bean.getImgArray();
                                                for (int i = 0; i < imgs.size(); i++) {
                                                    CrossStitch crossStitch = new CrossStitch();
                                                    String[] name = imgs.get(i).split("\\|");
                                                    crossStitch.setName(name[0]);
                                                    String[] width_height = name[1].split("x");
                                                    crossStitch.setWidth(Integer.parseInt(width_height[0]));
                                                    crossStitch.setHeight(Integer.parseInt(width_height[1]));
                                                    crossStitch.setPSize(name[2]);
                                                    crossStitch.setIsNew(0);
                                                    crossStitch.setPrices(bean.getUnitprice());
                                                    crossStitch.setExtend(-1);
                                                    crossStitch.setIsWeek(1);
                                                    // NoAssert is 1 on this downloaded path and 0 on the
                                                    // bundled path below.
                                                    crossStitch.setNoAssert(1);
                                                    List<CrossStitch> crossStitchList = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(name[0])).build().list();
                                                    if (crossStitchList == null || crossStitchList.size() <= 0)
                                                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(crossStitch);
                                                }
                                                // The position is read again when the download
                                                // finishes. If the holder has since lost it, the
                                                // countdown lookup returns -1.
                                                getAdapter().goWish(getAdapterPosition(), data, bean);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Cached JSON opens the wish screen directly with the clicked bean;
                            // nothing is stored.
                            getAdapter().goWish(getAdapterPosition(), data, weeklyBean);
                        }
                    } else {
                        List<String> imgs = weeklyBean.getImgArray();
                        for (int i = 0; i < imgs.size(); i++) {
                            CrossStitch crossStitch = new CrossStitch();
                            String[] name = imgs.get(i).split("\\|");
                            crossStitch.setName(name[0]);
                            String[] width_height = name[1].split("x");
                            crossStitch.setWidth(Integer.parseInt(width_height[0]));
                            crossStitch.setHeight(Integer.parseInt(width_height[1]));
                            crossStitch.setPSize(name[2]);
                            crossStitch.setIsNew(0);
                            crossStitch.setPrices(weeklyBean.getUnitprice());
                            crossStitch.setExtend(-1);
                            crossStitch.setIsWeek(1);
                            crossStitch.setNoAssert(0);
                            List<CrossStitch> crossStitchList = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(name[0])).build().list();
                            if (crossStitchList == null || crossStitchList.size() <= 0)
                                CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(crossStitch);
                        }
                        // Passing null data makes goWish open the wish screen in asset mode, by
                        // name.
                        getAdapter().goWish(getAdapterPosition(), null, weeklyBean);
                    }
                }
            }));
        }

        /**
         * Gives the anonymous callbacks a direct reference to the outer adapter.
         */
        LibraryAdapter getAdapter() {
            return LibraryAdapter.this;
        }
    }

    /**
     * Progress is the share of cells still remaining, taken from the first row's length for width.
     * For 2400 cells, 2000 remaining gives 0.83, which opens coloring; 1200 remaining gives 0.5,
     * which shows the unlock dialog with tag 1. With no piece array progress stays 1. Completed
     * work always goes to sharing first. A locked item shows the dialog with tag 0.
     */
    public void clickDraw(int position) {
        CrossStitch work = (CrossStitch) mData.get(position);
        if (unlock(position)) {
            char[][] array = work.getPieceArr();
            float progress = 1;
            if (array != null && array.length != 0) {
                progress = work.getRemainNum() / ((float) array.length * array[0].length);
            }
            if (work.getComplete() == 1) {
                goShare(work);
            } else if (progress > 0.8F) {
                goColor(position);
            } else {
                unlockDraw(work, 1, work.getPrices(), position);
            }
        } else {
            unlockDraw(work, 0, work.getPrices(), position);
        }
    }

    private void goShare(CrossStitch work) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("data", work);
        mContext.startActivity(intent);
    }

    /**
     * When the dialog confirms, isLock is set to 1, which unlock treats as unlocked. The item is
     * saved, then coloring opens for the same position.
     */
    private void unlockDraw(final CrossStitch work, int tag, int price, final int position) {
        DialogHelper.showUnlock(((MainActivity) mContext).getFragmentManager(),
                (MainActivity) mContext, work, tag, price, false, null, new UnlockDialog.UnlockListener() {
                    @Override
                    public void unlock() {
                        work.setIsLock(1);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(work);
                        goColor(position);
                    }
                });
    }

    /**
     * The first coloring opens the guide and then clears the preference, so later taps open the
     * coloring screen for a result with Constant.COLOR_RESULT. Failures are printed and otherwise
     * ignored.
     */
    private void goColor(int position) {
        try {
            if (SpUtil.getBoolean("first_color", true)) {
                Intent intent = new Intent(mContext, UserGuideActivity.class);
                intent.putExtra("path", ((CrossStitch) mData.get(position)).getName());
                intent.putExtra("continue_draw", true);
                mContext.startActivity(intent);
                SpUtil.putBoolean("first_color", false);
            } else {
                Intent intent = new Intent(mContext, CrossStitchActivity.class);
                intent.putExtra("path", ((CrossStitch) mData.get(position)).getName());
                ((MainActivity) mContext).startActivityForResult(intent, Constant.COLOR_RESULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null data opens the wish screen in asset mode, keyed by name. Otherwise it is keyed by file
     * id and also gets the background URL and the header countdown in milliseconds, or -1.
     */
    private void goWish(int position, String data, WeeklyBean weeklyBean) {
        if (data == null) {
            Intent intent = new Intent(mContext, WishActivity.class);
            intent.putExtra("weekly", weeklyBean.getName());
            intent.putExtra("assert", true);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, WishActivity.class);
            intent.putExtra("weekly", weeklyBean.getWeeklyFileId());
            intent.putExtra("bgUrl", weeklyBean.getBgUrl());
            intent.putExtra("countDown", getCountDownTime(position));
            intent.putExtra("assert", false);
            mContext.startActivity(intent);
        }
    }

    /**
     * A promotional tile. A tap passes the bound RmdAd to the manager.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public AdHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder without a position (for example during removal) ignores the tap, so
                    // mData is never indexed with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    BSInnerRmdManager.getInstance().clickInnerRmdAd(mContext, (RmdAd) mData.get(getAdapterPosition()));
                }
            });
        }

    }

    /**
     * A picture tile. A tap starts drawing and a long press toggles the collected flag.
     */
    public class AllViewHolder extends RecyclerView.ViewHolder {

        private ImageView mNew;
        private ImageView mCollection;
        private WorkShowView workShowView;
        private RippleLayout rippleLayout;
        private FrameLayout sizeLayout;
        private TextView size;

        public AllViewHolder(View itemView) {
            super(itemView);

            mNew = itemView.findViewById(R.id.iv_new);
            mCollection = itemView.findViewById(R.id.iv_collection);
            workShowView = itemView.findViewById(R.id.work);
            rippleLayout = itemView.findViewById(R.id.view);
            sizeLayout = itemView.findViewById(R.id.size_layout);
            size = itemView.findViewById(R.id.size);
            rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against stale positions after the list has shrunk but before the
                    // layout has caught up.
                    if (mData == null || mData.size() == 0)
                        return;
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= mData.size())
                        return;
                    clickDraw(pos);
                }
            });
            rippleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Toggles collected on the shared item and saves it. MenuUtil is told true
                    // when the item is removed from the collection and false when it is added. The
                    // badge is updated at once, and notifyItemChanged then rebinds the row.
                    // Returning true uses up the press, so no click follows.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return false;
                    CrossStitch crossStitch = ((CrossStitch) mData.get(pos));
                    if (crossStitch.getCollected() == 1) {
                        crossStitch.setCollected(0);
                        mData.set(pos, crossStitch);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
                        MenuUtil.updateCollectionData(crossStitch, mContext, true, "library");
                        mCollection.setVisibility(View.GONE);
                    } else {
                        crossStitch.setCollected(1);
                        mData.set(pos, crossStitch);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
                        MenuUtil.updateCollectionData(crossStitch, mContext, false, "library");
                        mCollection.setVisibility(View.VISIBLE);
                    }
                    notifyItemChanged(pos);
                    return true;
                }
            });
        }

    }

    /**
     * Subscription type 1 unlocks everything. Otherwise an item is open when its price is zero or
     * less, or when it was unlocked earlier (isLock 1). Price 0 gives true; price 5 with isLock 0
     * gives false.
     */
    private boolean unlock(int position) {
        if (SpUtil.getInt("subscribe_type", 0) == 1) {
            return true;
        }
        CrossStitch work = (CrossStitch) mData.get(position);
        boolean advertisng = work.getPrices() > 0;
        boolean lock = work.getIsLock() == 1;
        return !advertisng || lock;
    }

    /**
     * Supplies the header countdown when the header is bound. While it is null, the timer stays
     * hidden.
     */
    public GetWeeklyCounterListener getWeeklyCounterListener;

    public void setGetWeeklyCounterListener(GetWeeklyCounterListener getWeeklyCounterListener) {
        this.getWeeklyCounterListener = getWeeklyCounterListener;
    }
}
