/*
 * Shows one weekly wish pack of cross-stitch pictures, lets the user unlock it with coins, and
 * lets them collect a reward once its pictures are drawn. getWeekData loads the pack row off the
 * main thread, picks a display state with getType, then hands the pack's picture names to getData,
 * which loads or builds one entry per name. Both feed setType, which redraws the header, countdown
 * and bottom bar for that state. The list crossStitches backs the adapter, and a local broadcast
 * receiver swaps single entries in it when a picture changes elsewhere. Buying and collecting
 * write through to the database, and buying moves the screen to state 2.
 */
package elmefen.crossstitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.WishAdapter;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.AnimUtil;
import elmefen.crossstitch.util.AnimationUtil;
import elmefen.crossstitch.util.CommonUtil;
import elmefen.crossstitch.util.MenuUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.TimeUtils;
import elmefen.crossstitch.util.ToastUtil;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.LibraryDownCountTextView;
import elmefen.crossstitch.view.WorkItemDecoration;

import com.synotix.ui.BSActivity;
import com.synotix.ui.BasePlatform;
import com.synotix.ui.listener.OnGetNetTimeListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WishActivity extends BSActivity implements View.OnClickListener {
    private CollapsingToolbarLayout mCollapsing;
    private Toolbar mToolbar;
    private RecyclerView mRvWish;
    private ImageView mIvBg;
    private RelativeLayout mRlWishBuy;
    private TextView mTvBuyName;
    private TextView mTvBuyCoinsNum;
    private LinearLayout mLlCoinsBuy;
    private RelativeLayout mRlWishComplete;
    private ProgressBar mProgressBar;
    private TextView mTvWishComplteCoins;
    private TextView mTvCollect;
    /**
     * True while the bottom bar has been slid off by a downward scroll; scrollMove flips it so
     * each direction animates only once.
     */
    private boolean isHide = false;
    /**
     * Copy of the pack's collect flag; 1 means the reward was taken, and setCollect then keeps the
     * completion bar hidden.
     */
    private int mCollect;
    /**
     * Same list instance the adapter was given in initData, so its contents are replaced in place
     * and followed by a notify call.
     */
    private List<CrossStitch> crossStitches;
    private DataChangeBroadcast mReceiver;
    private WishAdapter mAdapter;
    private LinearLayout mLlWishTime;
    private LibraryDownCountTextView mTvWishTime;
    private WeeklyBean mData;
    /**
     * Countdown passed in by the caller: 0 hides the timer, -1 asks for network time, and any
     * other value is counted down directly in state 1.
     */
    private long mHeaderCountDown;
    public CompositeDisposable mDispose = new CompositeDisposable();
    private ImageView mIvWishTime;
    private TextView mTvWishWeekTime;
    /**
     * Display state: 0 shows the buy bar, 1 shows the progress bar with a live countdown, and 2
     * shows the progress bar after purchase or subscription.
     */
    private int wishCurType = 0;
    private RelativeLayout mRlGold;
    private TextView mTvGetGold;
    private List<String> drawFinished;
    private CoordinatorLayout coordinatorLayout;
    private Context mContext;
    /**
     * Reward shown on the completion bar, which is 30% of the pack price; setType recomputes it.
     */
    private int completeCoins;

    @Override
    public int setLayoutId() {
        return R.layout.activity_wish;
    }

    @Override
    public boolean needHomeAd() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `MHANDLER` is static and shared, so pending posts from this screen are cleared here to
        // stop them touching views after the activity is gone; so are its receiver and queries.
        MHANDLER.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        mDispose.clear();
    }
    @Override
    protected void initView() {
        mContext = this;
        mCollapsing = findViewById(R.id.collapsing);
        mToolbar = findViewById(R.id.tl_toolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back_white_week);
        //时间面板
        mLlWishTime = findViewById(R.id.ll_time);
        mTvWishTime = findViewById(R.id.tv_wish_time);
        mTvWishWeekTime = findViewById(R.id.tv_wish_week_time);
        mIvWishTime = findViewById(R.id.iv_wish_time);
        //设置标题
        mCollapsing.setExpandedTitleTextAppearance(R.style.collapsing_TextAppearance);
        mIvBg = findViewById(R.id.iv_wish_bg);
        mRvWish = findViewById(R.id.rv_wish);
        mRlWishBuy = findViewById(R.id.rl_wish_buy);
        mRlWishComplete = findViewById(R.id.rl_wish_complete);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvWishComplteCoins = findViewById(R.id.tv_wish_complte_coins);
        mTvCollect = findViewById(R.id.tv_collect);
        mLlCoinsBuy = findViewById(R.id.ll_coins_buy);
        mTvBuyName = findViewById(R.id.tv_buy_name);
        mTvBuyCoinsNum = findViewById(R.id.tv_buy_coins);
        mRlGold = findViewById(R.id.rl_gold);
        mTvGetGold = findViewById(R.id.tv_gold);
        coordinatorLayout = findViewById(R.id.container);
        /*设置这个页面recycleView的布局，和每一个item相隔的距离*/
        mRvWish.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRvWish.setNestedScrollingEnabled(true);
        mRvWish.addItemDecoration(new WorkItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_6dp)));
    }

    @Override
    protected void initListener() {
        /*设置toolbar、LinearLayout、textview的点击监听*/
        mToolbar.setOnClickListener(this);
        mLlCoinsBuy.setOnClickListener(this);
        mTvCollect.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created before the adapter, which keeps this same instance.
        crossStitches = new ArrayList<>();
        mReceiver = new DataChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA");
        intentFilter.addAction("single_item_delete");
        intentFilter.addAction("cross_stitch_update_picture");
        intentFilter.addAction("elmefen.crossstitch.update_picture_complete");
        // Removed in onDestroy with the same receiver object.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
        mAdapter = new WishAdapter(getFragmentManager(), this, mRvWish, crossStitches, getIntent().getBooleanExtra("assert", true));
        mRvWish.setAdapter(mAdapter);
        // The adapter's buy callback routes to weeklyBuy, which opens the unlock dialog.
        mAdapter.setOnWeekBuyListener(new WishAdapter.OnWeekBuyListener() {
            @Override
            public void weekBuy() {
                weeklyBuy();
            }
        });
        // Read before the async load so it is ready when setType runs; it is 0 when the caller
        // passes nothing.
        mHeaderCountDown = getIntent().getLongExtra("countDown", 0);
        // Starts the chain getWeekData, then getData, then setType.
        getWeekData();

        mRvWish.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scroll steps over 50 px count. For example, dy 80 while the bar is shown
                // slides it out, dy 30 does nothing, and dy -80 while it is hidden brings it back.
                if (dy > 0 && dy > 50) {
                    if(isHide) {
                        return;
                    }
                    scrollMove(dy);
                }
                if (dy < 0 && Math.abs(dy) > 50) {
                    if(!isHide) {
                        return;
                    }
                    scrollMove(dy);
                }
            }
        });
    }

    /**
     * Plays the coin sound once. Loading is asynchronous, so play waits for the load listener. The
     * arguments are left and right volume 0.3, priority 1, no loop and normal rate. A new pool is
     * built on every call.
     */
    private void coinsSoundPool() {
        //创建SoundPool 对象
        SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        //载入音频流，返回在池中的id
        final int soundId = mSoundPlayer.load(CrossStitchApplication.getInstance(), R.raw.coin, 1);
        //设置装载完成监听事件，可以判断音频id是否相同来区别不同的音频文件。
        mSoundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1);
            }
        });
    }

    //获取单独数据
    private void getData(final List<String> weekSingleItemPic) {
        // Looks up saved picture rows by name on an io thread and fills crossStitches on the main
        // thread. If as many rows come back as names were asked for, they are shown as they are.
        // Otherwise placeholders fill the gaps. In both cases setType redraws the screen and the
        // buy button background follows the state.
        mDispose.add(Observable
                .fromCallable(new Callable<ArrayList<CrossStitch>>() {
                    @Override
                    public ArrayList<CrossStitch> call() {
                        // An IN query does not promise the order of weekSingleItemPic, so rows may
                        // come back in a different order.
                        return (ArrayList<CrossStitch>) CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.in(weekSingleItemPic)).build().list();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<CrossStitch>>() {
                    @Override
                    public void accept(ArrayList<CrossStitch> numbers) {
                        if (numbers != null && numbers.size() == weekSingleItemPic.size()) {
                            crossStitches.clear();
                            crossStitches.addAll(numbers);
                            mAdapter.notifyDataSetChanged();

                            // Counts pictures with remainNum 0 and isDraw 1; for example, 6 rows
                            // with 2 such pictures give a count of 2.
                            int count = 0;
                            for (int i = 0; i < numbers.size(); i++) {
                                if (numbers.get(i).getRemainNum() == 0 && numbers.get(i).getIsDraw() == 1) {
                                    count++;
                                }
                            }
                            // The count is used only in state 2; state 1 reads its progress from
                            // the pack's drawFinished list.
                            setType(wishCurType, count);

                            if (wishCurType == 2) {
                                mLlCoinsBuy.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
                            } else {
                                mLlCoinsBuy.setBackgroundResource(R.drawable.shape_watch_video_btn);
                            }

                        } else {
                            // Not every name has a saved row. Rows that do exist are kept, and a
                            // locally built placeholder is appended for each entry without one. Each
                            // entry is read as `name|WIDTHxHEIGHT|size`, split on `|` and then on
                            // `x`. An entry with fewer parts throws an index error, and a
                            // non-numeric size throws `NumberFormatException`.
                            crossStitches.clear();
                            //没有数据的情况下的赋值
                            for (int i = 0; i < weekSingleItemPic.size(); i++) {
                                // Marks that a saved row matched this name, so no placeholder is
                                // built for it.
                                boolean stored = false;
                                for (int j = 0; j < numbers.size(); j++) {
                                    if (weekSingleItemPic.get(i).equals(numbers.get(j).getName())) {
                                        crossStitches.add(numbers.get(j));
                                        stored = true;
                                    }
                                }
                                if (stored) {
                                    continue;
                                }
                                CrossStitch crossStitch = new CrossStitch();
                                // Reads index i of imgArray, so weekSingleItemPic must keep
                                // imgArray's order, as getWeekData builds it. For example,
                                // "a|40x60|M" gives width 40, height 60 and PSize M.
                                String[] split = mData.getImgArray().get(i).split("\\|");
                                crossStitch.setName(split[0]);
                                String[] s = split[1].split("x");
                                crossStitch.setWidth(Integer.parseInt(s[0]));
                                crossStitch.setHeight(Integer.parseInt(s[1]));
                                crossStitch.setPSize(split[2]);
                                crossStitch.setIsNew(0);
                                crossStitch.setPrices(mData.getUnitprice());
                                crossStitch.setExtend(-1);
                                // Both flags are 1 when the "assert" extra is false or absent, and
                                // 0 when it is true.
                                crossStitch.setIsWeek(!getIntent().getBooleanExtra("assert", false) ? 1 : 0);
                                crossStitch.setNoAssert(!getIntent().getBooleanExtra("assert", false) ? 1 : 0);

                                crossStitches.add(crossStitch);
                            }

                            mAdapter.notifyDataSetChanged();

                            // Placeholders are not drawn yet, so the finished count passed here is
                            // 0.
                            setType(wishCurType, 0);

                            if (wishCurType == 2) {
                                mLlCoinsBuy.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
                            } else {
                                mLlCoinsBuy.setBackgroundResource(R.drawable.shape_watch_video_btn);
                            }
                        }
                    }
                }));
    }

    /**
     * Loads the pack row named by the "weekly" extra on an io thread. It matches WeeklyFileId when
     * "assert" is false and Name when it is true, and takes the first match, so at least one row
     * must exist. On the main thread it stores the row, applies its colors, picks the state, loads
     * the background and passes the picture names on.
     */
    private void getWeekData() {
        mDispose.add(Observable
                .fromCallable(new Callable<WeeklyBean>() {
                    @Override
                    public WeeklyBean call() {
                        Intent intent = getIntent();
                        String weeklyName = intent.getStringExtra("weekly");
                        if (!getIntent().getBooleanExtra("assert", false)) {
                            return CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyName)).list().get(0);
                        } else {
                            return CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.Name.eq(weeklyName)).list().get(0);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WeeklyBean>() {
                    @Override
                    public void accept(WeeklyBean weekData) {
                        mData = weekData;
                        // Mirrors the stored flag so setCollect can hide the reward bar.
                        mCollect = mData.getCollect();
                        /*set the background of the active window*/
                        if (!TextUtils.isEmpty(mData.getBgcolor())) {
                            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and
                            // throws IllegalArgumentException for text it cannot read.
                            mCollapsing.setContentScrimColor(Color.parseColor(mData.getBgcolor()));
                            coordinatorLayout.setBackgroundColor(Color.parseColor(mData.getBgcolor()));
                            mRvWish.setBackgroundColor(Color.parseColor(mData.getBgcolor()));
                        }

                        // Set before getData fills the list, so the adapter already has the state
                        // when it redraws.
                        wishCurType = getType();
                        mAdapter.setmType(wishCurType);

                        /*load the assets bgimg*/
                        if (getIntent().getBooleanExtra("assert", false)) {
                            Picasso.get().
                                    load("file:///android_asset/encrypt_images/" + mData.getBgimg() + ".jpg").
                                    into(mIvBg);
                        }else {
                            Picasso.get().
                                    load(getIntent().getStringExtra("bgUrl")).
                                    into(mIvBg);
                        }

                        /*取出每张图片的名字*/
                        List<String> picArray = mData.getImgArray();
                        List<String> weekSingleItemPic = new ArrayList<>();
                        // Keeps the part before the first "|" of each entry, in imgArray order.
                        for (int i = 0; i < picArray.size(); i++) {
                            String[] split = picArray.get(i).split("\\|");
                            weekSingleItemPic.add(split[0]);
                        }
                        /*获取单独数据，多少items*/
                        getData(weekSingleItemPic);
                    }
                }));
    }

    /**
     * Decides the display state with checks in order. A saved subscription (subscribe_type 1) or a
     * purchased pack (lock 1, set by the buy paths) gives 2. An end time still ahead of the
     * current time gives 1. Anything else gives 0. For example, an unsubscribed pack with lock 0
     * and an end time one hour ahead gives 1, and the same pack after its end time gives 0.
     */
    private int getType() {
        if (SpUtil.getInt("subscribe_type", 0) == 1) {
            return 2;
        }
        if (mData.getLock() == 1) {
            return 2;
        }
        if (mData.getEndTime() - TimeUtils.getCurrentTimeM() > 0) {
            return 1;
        }

        return 0;
    }

    /**
     * Shows the +N badge and runs the coin animation. The listener is set on the AnimUtil instance
     * before starting, so the animation's start plays the sound and its stop hides the badge.
     */
    private void goldCoinsPurchasedDialog(int goldCoins) {
        mRlGold.setVisibility(View.VISIBLE);
        mTvGetGold.setText("+" + goldCoins);


        AnimUtil.getInstance().setOnStopAnimListener(new AnimUtil.OnStopAnimListener() {
            @Override
            public void startAnim() {
                coinsSoundPool();
            }

            @Override
            public void stopAnim() {
                mRlGold.setVisibility(View.GONE);
            }
        });
        AnimUtil.getInstance().startGoldAnim(mRlGold);
    }

    //执行动画  心愿单页面下移动画
    private void scrollMove(int dy) {
        /*购买按钮动画*/
        if (dy > 0 && !isHide) {
            // Flipped before animating, so further steps in the same direction are ignored.
            isHide=true;
            // State 0 moves the buy bar; states 1 and 2 move the completion bar.
            if (wishCurType == 0) {
                mRlWishBuy.setVisibility(View.VISIBLE);
                mRlWishBuy.startAnimation(AnimationUtil.moveToViewBottom());
            } else {
                mRlWishComplete.setVisibility(View.VISIBLE);
                mRlWishComplete.startAnimation(AnimationUtil.moveToViewBottom());
            }

        }
        if (dy < 0 && isHide) {
            isHide=false;
            if (wishCurType == 0) {
                mRlWishBuy.setVisibility(View.VISIBLE);
                mRlWishBuy.startAnimation(AnimationUtil.moveToViewLocation());
            } else {
                mRlWishComplete.setVisibility(View.VISIBLE);
                mRlWishComplete.startAnimation(AnimationUtil.moveToViewLocation());
            }

        }
    }

    /**
     * Only 1 has an effect: the completion bar slides down and goes GONE when the animation ends.
     * Any other value leaves the bar as setType set it.
     */
    private void setCollect(int i) {
        if (i == 1) {
            mRlWishComplete.startAnimation(AnimationUtil.moveToViewBottom(new AnimationUtil.AnimationEnd() {
                @Override
                public void end() {
                    mRlWishComplete.setVisibility(View.GONE);
                }
            }));
        }
    }

    private void setDrawBuy(String name, int price) {
        // Only the price is shown; for example, a unit price of 20 with 5 pictures reads 100.
        mTvBuyCoinsNum.setText(price + "");
    }

    /**
     * Progress is finished out of bought. When they match, for example 5 of 5, the progress bar
     * gives way to the collect button. With no pictures, 0 equals 0, so collect shows at once.
     */
    private void setDrawComplete(int price, int bought, int finished) {
        mTvWishComplteCoins.setText("+" + price);

        mProgressBar.setProgress(finished);
        mProgressBar.setMax(bought);

        if (finished == bought) {
            mProgressBar.setVisibility(View.GONE);
            mTvCollect.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Redraws the header and bottom bar for the given state and records it in wishCurType. It does
     * nothing until mData is loaded. num is the finished count and is used only by state 2.
     */
    private void setType(int type, int num) {
        if (mData == null) {
            return;
        }
        mToolbar.setTitle(mData.getName());
        if (mData.getFontcolor() != null) {
            mToolbar.setTitleTextColor(Color.parseColor(mData.getFontcolor()));
        }

        if (!TextUtils.isEmpty(mData.getBgcolor())) {
            mRvWish.setBackgroundColor(Color.parseColor(mData.getBgcolor()));
        }

        // no_assets 0 loads the bundled image; any other value loads the row's own URL.
        if (mData.getNo_assets() == 0) {
            Picasso.get().
                    load("file:///android_asset/encrypt_images/" + mData.getBgimg() + ".jpg").
                    into(mIvBg);
        } else {
            Picasso.get().
                    load(mData.getBgUrl()).
                    into(mIvBg);
        }
        // For example, a unit price of 20 and 5 pictures give a pack price of 100 and a reward of
        // (int)(100 × 0.3) = 30. The cast truncates, so a pack price of 7 gives 2.
        int packPrice = mData.getUnitprice() * crossStitches.size();

        completeCoins = (int) (packPrice * 0.3);

        // State 0 has no live countdown. It shows the end date when the pack has one, and
        // otherwise hides the date and its icon.
        if (type == 0) {
            wishCurType = 0;
            mTvWishTime.setVisibility(View.GONE);
            if(mData.getEndTime() > 0){
                mIvWishTime.setImageResource(R.drawable.icon_week_home);
                mTvWishWeekTime.setVisibility(View.VISIBLE);
                mTvWishWeekTime.setText(TimeUtils.stampToDate(mData.getEndTime()));
            }else {
                mTvWishWeekTime.setVisibility(View.GONE);
                mIvWishTime.setVisibility(View.GONE);
            }
            mRlWishComplete.setVisibility(View.GONE);
            mRlWishBuy.setVisibility(View.VISIBLE);
            setDrawBuy(mData.getName(), packPrice);

        } else if (type == 1) {
            wishCurType = 1;
            mIvWishTime.setImageResource(R.drawable.icon_time_home);
            mTvWishTime.setVisibility(View.VISIBLE);
            mTvWishWeekTime.setVisibility(View.GONE);
            // 0 hides the timer panel, -1 fetches network time to work out the remaining time, and
            // any other value is used as the remaining time directly.
            if(mHeaderCountDown!= 0) {
                if(mHeaderCountDown==-1){
                    // The panel stays hidden until the network time arrives.
                    mLlWishTime.setVisibility(View.GONE);

                    BasePlatform.getPostmanTime(new OnGetNetTimeListener() {
                        @Override
                        public void onGetNetTime(String date) {
                            // View work goes through MHANDLER, whose pending posts onDestroy
                            // removes.
                            MHANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(TextUtils.isEmpty(date)){
                                        mLlWishTime.setVisibility(View.GONE);
                                    }else {
                                        // Remaining time is the end time minus the network time.
                                        // The panel stays hidden if the time could not be read
                                        // (stamp 0), the pack has no end time, or the two values
                                        // are equal.
                                        long stamp = CommonUtil.getStampByGmtTime(BasePlatform.getGmtTime(date));
                                        if(stamp==0 || mData==null || mData.getEndTime()==0 || mData.getEndTime() -stamp==0){
                                            mLlWishTime.setVisibility(View.GONE);
                                        }else {
                                            mLlWishTime.setVisibility(View.VISIBLE);
                                            mTvWishTime.setTimes(mData.getEndTime() -stamp);

                                            // When the countdown stops, the whole panel hides.
                                            mTvWishTime.setOnTimerStopLisener(new LibraryDownCountTextView.OnTimerStopLisener() {
                                                @Override
                                                public void stopLisener() {
                                                    mLlWishTime.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    });

                }else {
                    mIvWishTime.setImageResource(R.drawable.icon_time_home);
                    mTvWishTime.setVisibility(View.VISIBLE);
                    mTvWishTime.setTimes(mHeaderCountDown);
                    mTvWishTime.setOnTimerStopLisener(new LibraryDownCountTextView.OnTimerStopLisener() {
                        @Override
                        public void stopLisener() {
                            mLlWishTime.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                mLlWishTime.setVisibility(View.GONE);
            }

            mRlWishComplete.setVisibility(View.VISIBLE);
            mRlWishBuy.setVisibility(View.GONE);

            // State 1 counts finished pictures from the pack's drawFinished list; a null list
            // counts as 0.
            List<String> finished = mData.getDrawFinished();
            drawFinished = finished;
            if (finished != null) {
                setDrawComplete(completeCoins, crossStitches.size(), finished.size());
            } else {
                setDrawComplete(completeCoins, crossStitches.size(), 0);
            }
        } else if (type == 2) {
            // State 2 (purchased or subscribed) takes its progress from num, the count built in
            // getData.
            wishCurType = 2;
            mTvWishTime.setVisibility(View.GONE);
            if(mData.getEndTime() > 0){
                mIvWishTime.setImageResource(R.drawable.icon_week_home);
                mTvWishWeekTime.setVisibility(View.VISIBLE);
                mTvWishWeekTime.setText(TimeUtils.stampToDate(mData.getEndTime()));
            }else {
                // Unlike state 0, the whole time panel hides here, not just the date.
                mLlWishTime.setVisibility(View.GONE);
            }

            mRlWishComplete.setVisibility(View.VISIBLE);
            mRlWishBuy.setVisibility(View.GONE);
            setDrawComplete(completeCoins, crossStitches.size(), num);
        }
        // Runs last so that an already collected reward hides again the completion bar the
        // branches above made visible.
        setCollect(mCollect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tl_toolbar:
                finish();
                break;
            case R.id.ll_coins_buy:
                // Packs without a positive unit price cannot be bought from this button.
                if (mData == null || mData.getUnitprice() <= 0) {
                    return;
                }
                int unitprice = mData.getUnitprice();
                int price = unitprice * crossStitches.size();
                long coinNumber = DbAction.getCoinNumber("coin");
                // For example, a price of 100 with a balance of 90 shows the toast and returns
                // before anything is written.
                if (coinNumber >= price) {
                    DbAction.consumeCoin("coin", price);
                } else {
                    ToastUtil.showShort(mContext, "The coins is not enough!");
                    return;
                }
                // Saving lock 1 makes getType return 2 on later loads.
                mData.setLock(1);
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(mData);
                // Placeholder pictures built by getData are saved now so they persist after the
                // unlock; rows already stored are left alone.
                for (int i = 0; i < crossStitches.size(); i++) {
                    String name = crossStitches.get(i).getName();
                    List<CrossStitch> list = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(name)).build().list();
                    if (list == null || list.size() <= 0) {
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(crossStitches.get(i));
                    }
                }
                wishCurType = 2;
                setType(wishCurType, 0);
                mAdapter.setmType(2);
                // Refreshes shared menu data under the weekly name for timed packs (end time > 0),
                // and under the pack name otherwise. The same rule is used in onBackPressed and
                // weeklyBuy.
                MenuUtil.updateSingleData(mData.getEndTime() > 0 ? mData.getWeeklyName() : mData.getName(), mContext, false);
                // Logs the lock event with the analytics library.
                MobclickAgent.onEvent(this, getResources().getString(R.string.lock_week));
                ToastUtil.showShort(mContext, "Successful purchase!");
                break;
            case R.id.tv_collect:
                // Saving collect 1 keeps the reward from being offered again; the fixed 60 coins
                // are then added with the badge animation.
                mData.setCollect(1);
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(mData);
                mCollect = 1;
                setCollect(mCollect);
                addGoldCoins(60);
                break;
            default:
                break;
        }
    }

    //这部分代码是将金币，增加到数据库对应的键里面，并保存。
    public void addGoldCoins(int num) {
        // The animation starts first, then the coins are added under the "coin" key through
        // DbAction.
        goldCoinsPurchasedDialog(num);
        DbAction.addCoin("coin", num);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reads mData to refresh shared menu data with the same key rule as the buy paths.
        MenuUtil.updateSingleData(mData.getEndTime() > 0 ? mData.getWeeklyName() : mData.getName(), mContext, false);
    }

    /**
     * One static handler shared by every instance of this screen; onDestroy removes all of its
     * pending posts.
     */
    public static final InternalHandler MHANDLER = new InternalHandler();

    private static class InternalHandler extends Handler {
    }

    //心愿单界面数据监听，接收到消息就根据消息更新页面具体商品
    private class DataChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each handled action carries a full CrossStitch. The first entry with the same name
            // is replaced in place and only that row is notified. A name not shown on this screen
            // is ignored.
            if ("cross_stitch_update_picture".equals(intent.getAction())) {
                // The update-picture action sends its entity under "cross_stitch", while the
                // delete and complete actions use "data".
                CrossStitch data = (CrossStitch) intent.getSerializableExtra("cross_stitch");
                //根据收到的新实体去更新界面数据
                int position = -1;
                for (int i = 0, len = crossStitches.size(); i < len; i++) {
                    if (crossStitches.get(i) instanceof CrossStitch) {
                        if (data.getName().equals(crossStitches.get(i).getName())) {
                            position = i;
                            break;
                        }
                    }
                }

                if (position != -1) {
                    crossStitches.set(position, data);
                    mAdapter.notifyItemChanged(position);
                }
            } else if ("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA".equals(intent.getAction())) {
                CrossStitch data = (CrossStitch) intent.getSerializableExtra("key_image_name");
                //根据收到的新实体去更新界面数据
                int position = -1;
                for (int i = 0, len = crossStitches.size(); i < len; i++) {
                    if (crossStitches.get(i) instanceof CrossStitch) {
                        if (data.getName().equals(crossStitches.get(i).getName())) {
                            position = i;
                            break;
                        }
                    }
                }

                if (position != -1) {
                    crossStitches.set(position, data);
                    mAdapter.notifyItemChanged(position);
                }
            } else if ("single_item_delete".equals(intent.getAction())) {
                // A delete also replaces the entry rather than removing it, so the grid keeps its
                // size and order.
                CrossStitch data = (CrossStitch) intent.getSerializableExtra("data");
                //根据收到的新实体去更新界面数据
                int position = -1;
                for (int i = 0, len = crossStitches.size(); i < len; i++) {
                    if (data.getName().equals(crossStitches.get(i).getName())) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    crossStitches.set(position, data);
                    mAdapter.notifyItemChanged(position);
                }
            } else if ("elmefen.crossstitch.update_picture_complete".equals(intent.getAction())) {
                CrossStitch data = (CrossStitch) intent.getSerializableExtra("data");
                //根据收到的新实体去更新界面数据
                int position = -1;
                for (int i = 0, len = crossStitches.size(); i < len; i++) {
                    if (data.getName().equals(crossStitches.get(i).getName())) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    crossStitches.set(position, data);
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * 每周弹窗解锁功能
     */
    private void weeklyBuy() {
        // The dialog gets mData and reports back through two callbacks: subscribe unlocks without
        // charging, and buy charges and unlocks.
        DialogHelper.showWishingBottle(getFragmentManager(), mContext, mData, new DialogHelper.UnlockListener() {
            @Override
            public void subscribe(int type) {
                // Nothing changes unless the saved subscription flag is now 1.
                if (SpUtil.getInt("subscribe_type", 0) == 1) {
                    wishCurType = 2;
                    setType(wishCurType, 0);
                    mAdapter.setmType(2);
                    MenuUtil.updateSingleData(mData.getEndTime() > 0 ? mData.getWeeklyName() : mData.getName(), mContext, false);

                }
            }

            @Override
            public void buy(int type) {
                // Same unlock sequence as the coin button: the dialog checked the balance, so take
                // the price it showed, save the lock, insert missing pictures, then move to state 2.
                DbAction.consumeCoin("coin", mData.getUnitprice() * mData.getImgArray().size());
                mData.setLock(1);
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(mData);
                for (int i = 0; i < crossStitches.size(); i++) {
                    String name = crossStitches.get(i).getName();
                    List<CrossStitch> list = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(name)).build().list();
                    if (list == null || list.size() <= 0) {
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(crossStitches.get(i));
                    }
                }
                /*设置购买后ui*/
                wishCurType = 2;
                setType(wishCurType, 0);
                mAdapter.setmType(2);
                MobclickAgent.onEvent(WishActivity.this, getResources().getString(R.string.lock_week));
                // Refreshes shared menu data with the same key rule as the coin button.
                MenuUtil.updateSingleData(mData.getEndTime() > 0 ? mData.getWeeklyName() : mData.getName(), mContext, false);
            }
        });
    }
}
