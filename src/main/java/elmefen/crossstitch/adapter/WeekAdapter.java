/*
 * Feeds a RecyclerView from a list of WeeklyBean records, drawing header rows and content cards
 * from the same list and picking the layout from each record's header flag. Binding uses the
 * record's end time, purchase state and image counts to decide whether a card shows a running
 * countdown, an end date, a coin price, a progress bar or a collect button. Tapping a header or
 * card either opens WishActivity at once, or first downloads and stores the weekly data and writes
 * its patterns into the database, then opens WishActivity. The adapter shares the caller's list
 * and the RecyclerView, which it uses to read live countdowns back from bound views, plus two
 * optional callbacks that callers set before rows are bound or tapped.
 */
package elmefen.crossstitch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.activity.WishActivity;
import elmefen.crossstitch.bean.Weekly;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.ClickProxy;
import elmefen.crossstitch.util.FileUtil;
import elmefen.crossstitch.util.GetWeeklyCounterListener;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.TimeUtils;
import elmefen.crossstitch.util.WeeklyDataManager;
import elmefen.crossstitch.view.CountDownTextView;
import elmefen.crossstitch.view.ItemCounterTextView;
import elmefen.crossstitch.view.LibraryDownCountTextView;
import elmefen.crossstitch.view.WeekProgress;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so every holder arrives as RecyclerView.ViewHolder and
 * is cast to HeaderViewHolder or ContentViewHolder according to getItemViewType.
 */
public class WeekAdapter extends RecyclerView.Adapter {
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_HEADER is used for any record whose header flag is non-zero.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Used to inflate layouts, show toasts and start WishActivity; the download callback also
     * casts it to MainActivity, so taps that trigger a download need a MainActivity here.
     */
    Context mContext;
    /**
     * Held by reference, not copied, so the caller's later changes are what gets bound; although
     * typed as Object, every element is cast to WeeklyBean, so any other element throws
     * ClassCastException when bound or tapped.
     */
    List<Object> mWeekList;
    /**
     * Supplies the header countdown in milliseconds; when it is null the header treats the time as
     * -1 and hides its timer.
     */
    public GetWeeklyCounterListener getWeeklyCounterListener;

    /**
     * Kept only so getCountDownTime can find the holder currently bound at a position.
     */
    private RecyclerView mRecyclerView;

    /**
     * Stores the three references as given; nothing is loaded or bound until RecyclerView asks for
     * items.
     */
    public WeekAdapter(RecyclerView recyclerView, Context context, List<Object> weekList) {
        mContext = context;
        mWeekList = weekList;
        mRecyclerView = recyclerView;
    }

    /**
     * Reads the remaining time back from the timer view of the holder now bound at itemPosition,
     * so the value follows the ticking display rather than the record's end time.
     */
    private long getCountDownTime(int itemPosition) {
        try {
            if (null == mRecyclerView) {
                return -1;
            }

            // Returns null when that position is not laid out, for example when the row has
            // scrolled off screen or the list changed since a tap, which makes this method return
            // -1.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(itemPosition);
            if (holder == null) {
                return -1;
            }
            // Header rows read their ItemCounterTextView and content rows their CountDownTextView;
            // any other holder leaves the array null.
            int[] timeArr = null;
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                timeArr = headerViewHolder.mTvHeaderTime.getTime();
            } else if (holder instanceof  ContentViewHolder) {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                timeArr = contentViewHolder.mTvFreeNowTime.getTime();
            }
            if (null == timeArr) {
                return -1;
            }

            // The array is read as days, hours, minutes and seconds and summed in milliseconds;
            // for {1, 2, 3, 4} that is 86,400,000 + 7,200,000 + 180,000 + 4,000 = 93,784,000.
            return (timeArr[0] * 24 * 60 * 60 * 1000
            + timeArr[1] * 60 * 60 * 1000
            + timeArr[2] * 60 * 1000)
            + timeArr[3] * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the lookup threw; -1 is also the result for a missing view, holder or
        // array, so callers cannot tell these cases apart.
        return -1;
    }

    /**
     * Opens WishActivity in one of two modes chosen by whether data is null; the content of data
     * is never passed on, only its presence matters.
     */
    final void goWish(int itemPosition, String data, String stitchName, String bgUrl){
        // The null branch is used by the ended-item taps: it sends type 0 and "assert" true, with
        // no countdown.
        if (data == null) {
            Intent intent = new Intent(mContext, WishActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("weekly", stitchName);
            intent.putExtra("bgUrl", bgUrl);
            intent.putExtra("assert", true);
            mContext.startActivity(intent);
        } else {
            // The non-null branch sends the live countdown from getCountDownTime, which may be -1,
            // and "assert" false; it does not set the "type" extra.
            Intent intent = new Intent(mContext, WishActivity.class);
            intent.putExtra("weekly", stitchName);
            intent.putExtra("bgUrl", bgUrl);
            intent.putExtra("countDown", getCountDownTime(itemPosition));
            intent.putExtra("assert", false);
            mContext.startActivity(intent);
        }
    }

    //是否可以玩
    private boolean isBuy(WeeklyBean weekly){

        // A stored "subscribe_type" of 1 makes every item count as bought; otherwise an item
        // counts as bought when its lock value is anything but 0.
        if (SpUtil.getInt("subscribe_type", 0) == 1)
            return true;
        else {
            if (weekly.getLock() != 0)
                return true;
            else
                return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return mWeekList == null ? 0 : mWeekList.size();
    }

    @Override
    public int getItemViewType(int position) {
        //判断当前item是头部还是普通内容
        WeeklyBean weekly = (WeeklyBean) mWeekList.get(position);
        // Only an isHeader value of exactly 0 gives a content row; any other value, such as 1 or
        // -1, gives a header row.
        return (0 == weekly.getIsHeader()) ? TYPE_NORMAL : TYPE_HEADER;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Recomputes the view type from the record so the cast below matches the holder that
        // onCreateViewHolder built for the same type.
        if (getItemViewType(position) == TYPE_HEADER){
            final WeeklyBean weekly = (WeeklyBean) mWeekList.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // The no-network layout is hidden on every bind, even when isNoNet() is true below;
            // only the countdown views react to the network state.
            headerViewHolder.noWifiLayout.setVisibility(View.GONE);

            // While the end time is later than TimeUtils.standardToTime() the header reads "Free
            // now"; otherwise it shows the record's name, falling back to weeklyName when the name
            // is empty.
            if(weekly.getEndTime()> TimeUtils.standardToTime()){
                headerViewHolder.mTvHeaderTitle.setText("Free now");
            }else {
                headerViewHolder.mTvHeaderTitle.setText(TextUtils.isEmpty(weekly.getName()) ? weekly.getWeeklyName() : weekly.getName());
            }
            headerViewHolder.mIvHeaderWish.setVisibility(View.VISIBLE);

            // A remote bgUrl takes priority here, while content rows prefer bgimg; both header
            // requests carry the "CrossStitchweek" tag, which Picasso can use to pause, resume or
            // cancel them as a group.
            if(!TextUtils.isEmpty(weekly.getBgUrl())){
                Picasso.get().load(weekly.getBgUrl()).tag("CrossStitchweek").into(headerViewHolder.mIvHeaderWish);
            }else {
                Picasso.get().load("file:///android_asset/encrypt_images/"+weekly.getBgimg() + ".jpg").
                        tag("CrossStitchweek").into(headerViewHolder.mIvHeaderWish);
            }

            // With no network both the countdown text and its icon are made INVISIBLE, which keeps
            // their space in the layout, rather than GONE.
            if (DailyUpdateManager.getInstance().isNoNet()) {
                headerViewHolder.mTvHeaderTime.setVisibility(View.INVISIBLE);
                headerViewHolder.mIvHeaderTime.setVisibility(View.INVISIBLE);
            } else {
                // The countdown comes from the listener, not from the record; a missing listener
                // or a value of 0 or less hides the timer the same way as having no network.
                long countDownTime = (null == getWeeklyCounterListener) ? -1 : getWeeklyCounterListener.onGetWeeklyCounterTime();
                if (countDownTime > 0) {
                    headerViewHolder.mTvHeaderTime.setVisibility(View.VISIBLE);
                    headerViewHolder.mIvHeaderTime.setVisibility(View.VISIBLE);
                    headerViewHolder.mTvHeaderTime.setTimes(countDownTime);
                    // The stop callback does nothing, so when the header timer reaches zero the
                    // views keep their last state until the next bind.
                    headerViewHolder.mTvHeaderTime.setOnTimerStopLisener(new LibraryDownCountTextView.OnTimerStopLisener() {
                        @Override
                        public void stopLisener() {

                        }
                    });
                } else {
                    headerViewHolder.mTvHeaderTime.setVisibility(View.INVISIBLE);
                    headerViewHolder.mIvHeaderTime.setVisibility(View.INVISIBLE);
                }
            }
        }else {
            final WeeklyBean weeklyBean = (WeeklyBean) mWeekList.get(position);
            final ContentViewHolder contentHolder = (ContentViewHolder) holder;

            boolean isbuy = false;
            // Items whose end time is still ahead of TimeUtils.getCurrentTimeM() get the free-now
            // look: clock icon, running countdown, no end date and no coins; isbuy stays false for
            // them.
            if((weeklyBean.getEndTime()-TimeUtils.getCurrentTimeM())>0){
                contentHolder.mLlTime.setVisibility(View.VISIBLE);
                contentHolder.mIvTime.setBackgroundResource(R.drawable.icon_time_home);
                contentHolder.mTvWishTime.setVisibility(View.GONE);
                contentHolder.mTvFreeNowTime.setVisibility(View.VISIBLE);
                // The timer starts from the milliseconds left at bind time, e.g. an end time
                // 90,000 ms ahead starts it at 90,000.
                long time = weeklyBean.getEndTime()-TimeUtils.getCurrentTimeM();
                contentHolder.mTvFreeNowTime.setTimes(time);
                // When the countdown ends the card switches in place to the ended look without a
                // rebind, using the record and holder captured here.
                contentHolder.mTvFreeNowTime.setOnTimerStopListener(new CountDownTextView.OnTimerStopListener() {
                    @Override
                    public void stopListener() {
                        contentHolder.mIvTime.setBackgroundResource(R.drawable.icon_week_home);
                        contentHolder.mTvFreeNowTime.setVisibility(View.GONE);
                        contentHolder.mTvWishTime.setVisibility(View.VISIBLE);
                        // An upload time of 0 hides the date text; any other value is shown as its
                        // raw number, not as a formatted date.
                        if(weeklyBean.getUploadtime()==0){
                            contentHolder.mTvWishTime.setVisibility(View.GONE);
                        }else {
                            contentHolder.mTvWishTime.setText(weeklyBean.getUploadtime() + "");
                        }
                        contentHolder.mTvCoinsNum.setText(weeklyBean.getUnitprice()+"");
                        // The price shown here is one unit price; the coins stay hidden when
                        // isBuy() reports the item as bought.
                        contentHolder.mLlCoins.setVisibility(isBuy(weeklyBean) ? View.GONE : View.VISIBLE);
                    }
                });

                // Coins start hidden while the timer runs; only the stop callback can show them.
                contentHolder.mLlCoins.setVisibility(View.GONE);

            }else {
                // From here on the end time is now, past or 0, so purchase state decides between a
                // coin price and the progress block.
                isbuy = isBuy(weeklyBean);
                if(weeklyBean.getUploadtime()==0){
                    contentHolder.mLlTime.setVisibility(View.GONE);
                }

                // Any non-zero end time shows the week icon and the end time formatted as a date;
                // an end time of 0 hides the time row.
                if(weeklyBean.getEndTime() != 0){
                    contentHolder.mLlTime.setVisibility(View.VISIBLE);
                    contentHolder.mIvTime.setBackgroundResource(R.drawable.icon_week_home);
                    contentHolder.mTvFreeNowTime.setVisibility(View.GONE);
                    contentHolder.mTvWishTime.setVisibility(View.VISIBLE);
                    contentHolder.mTvWishTime.setText(TimeUtils.stampToDate(weeklyBean.getEndTime()));
                }else {
                    contentHolder.mLlTime.setVisibility(View.GONE);
                }

                // A bought item never shows a price.
                if(isbuy==true){
                    contentHolder.mLlCoins.setVisibility(View.GONE);
                }else {
                    // The price is the unit price added once per image entry, so 3 entries at a
                    // unit price of 20 show 60; a null or empty image list hides the coins.
                    if(weeklyBean.getImgArray()!=null &&weeklyBean.getImgArray().size() >0){
                        int price = 0;
                        for(String s:weeklyBean.getImgArray()){
                            price +=weeklyBean.getUnitprice();
                        }
                        contentHolder.mLlCoins.setVisibility(View.VISIBLE);
                        contentHolder.mTvCoinsNum.setText(price+"");
                    }else {
                        contentHolder.mLlCoins.setVisibility(View.GONE);
                    }

                }
            }

            // Progress is shown only for ended or undated items that count as bought; the free-now
            // branch leaves isbuy false, so its cards always skip this block.
            if(weeklyBean.getEndTime()<=0&&isbuy==true){
                contentHolder.mProgressWeek.setVisibility(View.VISIBLE);
                int unfinish = 0;
                // Total is the number of image entries and done is the number of names in
                // drawFinished, each 0 when its list is null; 5 entries with 2 finished give the
                // bar (5, 2).
                if(weeklyBean.getImgArray()!=null &&weeklyBean.getImgArray().size() >0){
                    unfinish = weeklyBean.getImgArray().size();
                }
                List<String> drawFinished = weeklyBean.getDrawFinished();
                int finish = drawFinished==null? 0:drawFinished.size();
                contentHolder.mProgressWeek.setProgress(unfinish,finish);
                // When every entry is finished, e.g. 5 of 5, the bar gives way to the collect row;
                // 0 of 0 does not count as finished and keeps the bar.
                if(unfinish!=0&&unfinish==finish){
                    contentHolder.mProgressWeek.setCollect(false);
                    contentHolder.mProgressWeek.setVisibility(View.GONE);
                    contentHolder.mLlCollect.setVisibility(View.VISIBLE);
                    int collect = weeklyBean.getCollect();
                    // A collect value of 0 shows the collect label with the gold icon; any other
                    // value hides the label and shows the complete icon.
                    if(collect==0){
                        contentHolder.collect.setVisibility(View.VISIBLE);
                        contentHolder.type.setImageResource(R.drawable.icon_gold_week);
                    }else {
                        contentHolder.collect.setVisibility(View.GONE);
                        contentHolder.type.setImageResource(R.drawable.icon_complete_week);
                    }
                }else {
                    contentHolder.mProgressWeek.setCollect(false);
                    contentHolder.mProgressWeek.setVisibility(View.VISIBLE);
                    contentHolder.mLlCollect.setVisibility(View.GONE);
                }

            }else {
                contentHolder.mProgressWeek.setVisibility(View.GONE);
            }

            // Name wins over weeklyName; when both are empty the title is left as it was.
            if (!TextUtils.isEmpty(weeklyBean.getName())) {
                contentHolder.mTvTitle.setText(weeklyBean.getName());
            } else if (!TextUtils.isEmpty(weeklyBean.getWeeklyName())) {
                contentHolder.mTvTitle.setText(weeklyBean.getWeeklyName());
            }

            // Bundled bgimg assets are preferred here and decoded as RGB_565, which uses 2 bytes
            // per pixel instead of 4 and has no alpha; bgUrl is used only when bgimg is empty, and
            // with neither no image request is made.
            if(!TextUtils.isEmpty(weeklyBean.getBgimg())){
                Picasso.get().load("file:///android_asset/encrypt_images/" + weeklyBean.getBgimg() + ".jpg")
                        .config(Bitmap.Config.RGB_565)
                        .into(contentHolder.mIvBgImg);
            }else if(!TextUtils.isEmpty(weeklyBean.getBgUrl())){
                Picasso.get().load(weeklyBean.getBgUrl()).into(contentHolder.mIvBgImg);
            }

            // A new listener is set on every bind, so it always acts on the record bound last to
            // this holder.
            contentHolder.mLlCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext," collect ",Toast.LENGTH_SHORT).show();
                    // The bar switches to its collected state and replaces the collect row before
                    // the callback runs; the record itself is not changed here.
                    contentHolder.mProgressWeek.setCollect(true);
                    contentHolder.mProgressWeek.setVisibility(View.VISIBLE);
                    contentHolder.mLlCollect.setVisibility(View.GONE);
                    if(onCollectListener!=null){
                         // The reward is unit price × image count × 0.3, cut to int, e.g. 10 × 5 ×
                         // 0.3 = 15 and 7 × 3 × 0.3 = 6.3 becomes 6; the row is made visible only
                         // when the image list has entries, so there is a size to count.
                         double collect = weeklyBean.getUnitprice()*weeklyBean.getImgArray().size()*0.3;
                        onCollectListener.collect(weeklyBean,(int) collect);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated against the parent without attaching, so RecyclerView can add them
        // itself.
        switch (viewType) {
            case TYPE_HEADER: {
                View v = LayoutInflater.from(mContext).inflate(R.layout.week_header, parent, false);
                return new HeaderViewHolder(v);
            }
            case TYPE_NORMAL: {
                View v = LayoutInflater.from(mContext).inflate(R.layout.week_item, parent, false);
                return new ContentViewHolder(v);
            }
        }
        // Reached only for a type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * Replaces any earlier listener; the header reads it only on bind, so a change shows once the
     * header is rebound.
     */
    public void setGetWeeklyCounterListener(GetWeeklyCounterListener getWeeklyCounterListener) {
        this.getWeeklyCounterListener = getWeeklyCounterListener;
    }

    /**
     * Holds the views of one content card and owns its tap handling; as an inner class it reads
     * the adapter's list and context directly.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder{
        private CardView mCardView;
        private ImageView mIvBgImg;
        private TextView mTvTitle;
        private LinearLayout mLlTime;
        private ImageView mIvTime;
        private CountDownTextView mTvFreeNowTime;
        private TextView mTvWishTime;
        private TextView mTvCoinsNum;
        private LinearLayout mLlCoins;
        private WeekProgress mProgressWeek;

        private LinearLayout mLlCollect;
        private ImageView type;
        private TextView collect;

        /**
         * View lookups run once per created holder; onBindViewHolder then only changes their
         * content and visibility.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.card_view);
            mIvBgImg = itemView.findViewById(R.id.iv_bg_img);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mLlTime = itemView.findViewById(R.id.ll_time);
            mIvTime = itemView.findViewById(R.id.iv_time);
            mTvFreeNowTime = itemView.findViewById(R.id.tv_free_now_time);
            mTvWishTime = itemView.findViewById(R.id.tv_wish_time);
            mProgressWeek = itemView.findViewById(R.id.progress_week);
            mTvCoinsNum = itemView.findViewById(R.id.tv_coins_num);
            mLlCoins = itemView.findViewById(R.id.ll_coins);
            mLlCollect = itemView.findViewById(R.id.ll_collect);
            type = itemView.findViewById(R.id.type);
            collect = itemView.findViewById(R.id.collect);

            // The card tap handler is wrapped in ClickProxy before being set.
            mCardView.setOnClickListener(new ClickProxy(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int itemPosition = getAdapterPosition();
                    // getAdapterPosition() can be NO_POSITION (-1) while the item is being removed
                    // or rebound. Such a tap is ignored, as it cannot be used as a list index.
                    if (itemPosition == RecyclerView.NO_POSITION) return;
                    final WeeklyBean weeklyBean = (WeeklyBean) mWeekList.get(getAdapterPosition());

                    // An end time above 0 takes the play path, which needs the weekly JSON; 0 or a
                    // negative end time takes the stored-images path at the end.
                    if (weeklyBean.getEndTime() > 0) {
                        //可以玩
                        //判断周更json文件是否存在
                        String data = FileUtil.isJsonFile(weeklyBean.getWeeklyFileId());
                        // A non-empty JSON string from FileUtil.isJsonFile means the data is
                        // already local, so WishActivity opens at once with the countdown read
                        // from this card's timer.
                        if (null != data && !data.isEmpty()) {
                            // Parsing still runs first, so malformed JSON or an empty weekly list
                            // throws here before WishActivity is opened.
                            Weekly weekly = new Gson().fromJson(data, Weekly.class);
                            WeeklyBean newWeeklyBean = weekly.getWeekly().get(0);
                            goWish(itemPosition, data, weeklyBean.getWeeklyFileId(), weeklyBean.getBgUrl());
                        }else {
                            // Otherwise the data is downloaded, and the callback posts all
                            // database work and the activity start to the UI thread through
                            // MainActivity.
                            WeeklyDataManager.getInstance().downZipData(mContext, weeklyBean.getWeeklyFileId(), new WeeklyDataManager.JsonDataListener() {
                                @Override
                                public void jsonData(final String data) {
                                    ((MainActivity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null parse result ends the flow silently, with
                                            // nothing stored and no screen opened.
                                            Weekly weekly = new Gson().fromJson(data, Weekly.class);
                                            if (null != weekly) {
                                                //更新数据库
                                                List<WeeklyBean> weeklyBeans = CrossStitchApplication.getInstance().getDaoSession().
                                                        getWeeklyBeanDao().queryBuilder().
                                                        where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).
                                                        list();
                                                WeeklyBean newWeeklyBean ;
                                                // Records are matched by WeeklyFileId; with no
                                                // stored match the first downloaded weekly takes the
                                                // tapped item's end time, file id, insert time and
                                                // bgUrl, is flagged no_assets 1 and is inserted.
                                                if (weeklyBeans == null || weeklyBeans.size() == 0) {
                                                    newWeeklyBean = weekly.getWeekly().get(0);
                                                    List<String> imgArray=new ArrayList<>();
                                                    // The downloaded img entries are copied into a new
                                                    // ArrayList that becomes imgArray, the list the
                                                    // pattern loop below reads.
                                                    for (String str : newWeeklyBean.getImg()){
                                                        imgArray.add(str);
                                                    }
                                                    newWeeklyBean.setEndTime(weeklyBean.getEndTime());      //到期时间
                                                    newWeeklyBean.setWeeklyFileId(weeklyBean.getWeeklyFileId());    //下载文件的FileId
                                                    newWeeklyBean.setDataInsertTime(weeklyBean.getDataInsertTime());     //本地插入时间
                                                    newWeeklyBean.setNo_assets(1);
                                                    newWeeklyBean.setName(newWeeklyBean.getName()!=null?newWeeklyBean.getName():"");    //名字
                                                    newWeeklyBean.setImgArray(imgArray);
                                                    newWeeklyBean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(newWeeklyBean);

                                                } else {
                                                    // With one or more matches only the first is
                                                    // updated: its name and images come from the
                                                    // download, and its times, file id and bgUrl from
                                                    // the tapped item.
                                                    WeeklyBean daoWeeklyBean = weeklyBeans.get(0);
                                                    newWeeklyBean= weekly.getWeekly().get(0);
                                                    List<String> imgArray=new ArrayList<>();
                                                    for (String str : newWeeklyBean.getImg()){
                                                        imgArray.add(str);
                                                    }
                                                    daoWeeklyBean.setEndTime(weeklyBean.getEndTime());      //到期时间
                                                    daoWeeklyBean.setWeeklyFileId(weeklyBean.getWeeklyFileId());    //下载文件的FileId
                                                    daoWeeklyBean.setDataInsertTime(weeklyBean.getDataInsertTime());     //本地插入时间
                                                    daoWeeklyBean.setNo_assets(1);
                                                    daoWeeklyBean.setName(newWeeklyBean.getName()!=null?newWeeklyBean.getName():"");    //名字
                                                    daoWeeklyBean.setImgArray(imgArray);
                                                    daoWeeklyBean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(daoWeeklyBean);
                                                    // continue with the stored record
                                                    newWeeklyBean = daoWeeklyBean;
                                                }

                                                // Each image entry becomes a CrossStitch row flagged
                                                // as weekly and not new, with no_assert 1 and the
                                                // weekly's unit price.
                                                List<String> imgArray = newWeeklyBean.getImgArray();
                                                for (int i = 0; i < imgArray.size(); i++) {
                                                    CrossStitch stitch = new CrossStitch();
                                                    //title:xxx, img:[ asuka|428x612|7,Colombia.Normal|428x612|7,edge.Normal|428x612|6 ]
                                                    String[] strings = imgArray.get(i).split("\\|");
                                                    // Entries need at least three parts split by | and a
                                                    // size written as WIDTHxHEIGHT; e.g. rose|300x400|5
                                                    // gives name rose, width 300, height 400 and size
                                                    // "5", while a missing part or a non-numeric size
                                                    // throws.
                                                    stitch.setName(strings[0]);
                                                    String[] sizeArray = strings[1].split("x");
                                                    stitch.setWidth(Integer.parseInt(sizeArray[0]));
                                                    stitch.setHeight(Integer.parseInt(sizeArray[1]));
                                                    stitch.setPSize(strings[2]);
                                                    stitch.setIsNew(0);
                                                    stitch.setPrices(newWeeklyBean.getUnitprice());
                                                    stitch.setExtend(-1);
                                                    stitch.setIsWeek(1);
                                                    stitch.setNoAssert(1);
                                                    // Patterns are matched by name only, so an existing
                                                    // row with the same name is kept unchanged and the
                                                    // new one is dropped; repeated taps add nothing.
                                                    List<CrossStitch> daoList = CrossStitchApplication.getInstance().getDaoSession().
                                                                    getCrossStitchDao().queryBuilder().where
                                                                    (CrossStitchDao.Properties.Name.eq(strings[0])).build().list();
                                                    if (daoList == null || daoList.size() <= 0) {
                                                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(stitch);
                                                    }
                                                }
                                                // itemPosition was captured at tap time, so if the
                                                // list changed or the card scrolled away during the
                                                // download, the countdown sent is -1.
                                                goWish(itemPosition, data, newWeeklyBean.getWeeklyFileId(), newWeeklyBean.getBgUrl());
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        //到期了
                        List<String> imgArray = weeklyBean.getImgArray();
                        // Ended items skip any download and build their patterns from the stored
                        // imgArray, which must not be null; entries follow the same format as
                        // above.
                        for (int i = 0; i < imgArray.size(); i++) {
                            CrossStitch stitch = new CrossStitch();
                            //title:xxx, img:[ asuka|428x612|7,Colombia.Normal|428x612|7,edge.Normal|428x612|6 ]
                            String[] strings = imgArray.get(i).split("\\|");
                            stitch.setName(strings[0]);
                            String[] sizeArray = strings[1].split("x");
                            stitch.setWidth(Integer.parseInt(sizeArray[0]));
                            stitch.setHeight(Integer.parseInt(sizeArray[1]));
                            stitch.setPSize(strings[2]);
                            stitch.setIsNew(0);
                            stitch.setPrices(weeklyBean.getUnitprice());
                            stitch.setExtend(-1);
                            stitch.setIsWeek(1);
                            // Ended items are stored with no_assert 0, where the download path
                            // uses 1.
                            stitch.setNoAssert(0);
                            List<CrossStitch> daoList = CrossStitchApplication.getInstance().getDaoSession().
                                    getCrossStitchDao().queryBuilder().where
                                    (CrossStitchDao.Properties.Name.eq(strings[0])).build().list();
                            if (daoList == null || daoList.size() <= 0) {
                                CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(stitch);
                            }
                        }
                        // Null data opens WishActivity in its non-countdown mode, and the "weekly"
                        // extra carries the item's name here rather than its file id.
                        goWish(itemPosition, null, weeklyBean.getName(), weeklyBean.getBgUrl());
                    }
                }
            }));
        }
    }

    /**
     * Header counterpart of ContentViewHolder; its tap flow repeats the content card's, with a
     * network check first.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        private CardView mCardViewHeader;
        private TextView mTvHeaderTitle;
        private ImageView mIvHeaderTime;
        private ImageView mIvHeaderWish;
        private LinearLayout noWifiLayout;
        private ItemCounterTextView mTvHeaderTime;

        /**
         * Looks up the header views once per holder and installs the tap handler that opens or
         * downloads the header's weekly.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mCardViewHeader = itemView.findViewById(R.id.cardview_header);
            mTvHeaderTitle = itemView.findViewById(R.id.tv_header_title);
            mIvHeaderTime = itemView.findViewById(R.id.iv_header_time);
            mTvHeaderTime = itemView.findViewById(R.id.tv_header_time);
            mIvHeaderWish = itemView.findViewById(R.id.iv_hearder_wish);
            noWifiLayout = itemView.findViewById(R.id.no_wifi_layout);

            mCardViewHeader.setOnClickListener(new ClickProxy(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Unlike content cards, a header tap does nothing while DailyUpdateManager
                    // reports no network, which matches the hidden countdown on bind.
                    if (DailyUpdateManager.getInstance().isNoNet()) {
                        return ;
                    }

                    int itemPosition = getAdapterPosition();
                    if (itemPosition == RecyclerView.NO_POSITION) return;

                    final WeeklyBean weeklyBean = (WeeklyBean) mWeekList.get(itemPosition);
                    // From here the steps match the content card: local JSON opens WishActivity at
                    // once, missing JSON is downloaded and stored first, and an end time of 0 or
                    // less uses the stored images.
                    if (weeklyBean.getEndTime() > 0) {
                        //可以玩
                        //判断周更json文件是否存在
                        String data = FileUtil.isJsonFile(weeklyBean.getWeeklyFileId());
                        if (null != data && !data.isEmpty()) {
                            Weekly weekly = new Gson().fromJson(data, Weekly.class);
                            WeeklyBean newWeeklyBean = weekly.getWeekly().get(0);
                            goWish(itemPosition, data, weeklyBean.getWeeklyFileId(), weeklyBean.getBgUrl());
                        }else {
                            // The downloaded JSON string is also what goWish receives as data, so
                            // only whether it is null matters there.
                            WeeklyDataManager.getInstance().downZipData(mContext, weeklyBean.getWeeklyFileId(), new WeeklyDataManager.JsonDataListener() {
                                @Override
                                public void jsonData(final String data) {
                                    ((MainActivity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Weekly weekly = new Gson().fromJson(data, Weekly.class);
                                            if (null != weekly) {
                                                //更新数据库
                                                List<WeeklyBean> weeklyBeans = CrossStitchApplication.getInstance().getDaoSession().
                                                        getWeeklyBeanDao().queryBuilder().
                                                        where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).
                                                        list();
                                                WeeklyBean newWeeklyBean ;
                                                if (weeklyBeans == null || weeklyBeans.size() == 0) {
                                                    newWeeklyBean = weekly.getWeekly().get(0);
                                                    List<String> imgArray=new ArrayList<>();
                                                    for (String str : newWeeklyBean.getImg()){
                                                        imgArray.add(str);
                                                    }
                                                    newWeeklyBean.setEndTime(weeklyBean.getEndTime());      //到期时间
                                                    newWeeklyBean.setWeeklyFileId(weeklyBean.getWeeklyFileId());    //下载文件的FileId
                                                    newWeeklyBean.setDataInsertTime(weeklyBean.getDataInsertTime());     //本地插入时间
                                                    newWeeklyBean.setNo_assets(1);
                                                    newWeeklyBean.setName(newWeeklyBean.getName()!=null?newWeeklyBean.getName():"");    //名字
                                                    newWeeklyBean.setImgArray(imgArray);
                                                    newWeeklyBean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(newWeeklyBean);

                                                } else {
                                                    WeeklyBean daoWeeklyBean = weeklyBeans.get(0);
                                                    newWeeklyBean= weekly.getWeekly().get(0);
                                                    List<String> imgArray=new ArrayList<>();
                                                    for (String str : newWeeklyBean.getImg()){
                                                        imgArray.add(str);
                                                    }
                                                    daoWeeklyBean.setEndTime(weeklyBean.getEndTime());      //到期时间
                                                    daoWeeklyBean.setWeeklyFileId(weeklyBean.getWeeklyFileId());    //下载文件的FileId
                                                    daoWeeklyBean.setDataInsertTime(weeklyBean.getDataInsertTime());     //本地插入时间
                                                    daoWeeklyBean.setNo_assets(1);
                                                    daoWeeklyBean.setName(newWeeklyBean.getName()!=null?newWeeklyBean.getName():"");    //名字
                                                    daoWeeklyBean.setImgArray(imgArray);
                                                    daoWeeklyBean.setBgUrl(weeklyBean.getBgUrl());
                                                    CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(daoWeeklyBean);
                                                    // continue with the stored record
                                                    newWeeklyBean = daoWeeklyBean;
                                                }

                                                List<String> imgArray = newWeeklyBean.getImgArray();
                                                for (int i = 0; i < imgArray.size(); i++) {
                                                    CrossStitch stitch = new CrossStitch();
                                                    //title:xxx, img:[ asuka|428x612|7,Colombia.Normal|428x612|7,edge.Normal|428x612|6 ]
                                                    String[] strings = imgArray.get(i).split("\\|");
                                                    stitch.setName(strings[0]);
                                                    String[] sizeArray = strings[1].split("x");
                                                    stitch.setWidth(Integer.parseInt(sizeArray[0]));
                                                    stitch.setHeight(Integer.parseInt(sizeArray[1]));
                                                    stitch.setPSize(strings[2]);
                                                    stitch.setIsNew(0);
                                                    stitch.setPrices(newWeeklyBean.getUnitprice());
                                                    stitch.setExtend(-1);
                                                    stitch.setIsWeek(1);
                                                    stitch.setNoAssert(1);
                                                    List<CrossStitch> daoList = CrossStitchApplication.getInstance().getDaoSession().
                                                                    getCrossStitchDao().queryBuilder().where
                                                                    (CrossStitchDao.Properties.Name.eq(strings[0])).build().list();
                                                    if (daoList == null || daoList.size() <= 0) {
                                                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(stitch);
                                                    }
                                                }
                                                // The countdown sent is read from the header's
                                                // ItemCounterTextView at the captured position, or
                                                // is -1 if that row is no longer laid out.
                                                goWish(itemPosition, data, newWeeklyBean.getWeeklyFileId(), newWeeklyBean.getBgUrl());
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        //到期了
                        List<String> imgArray = weeklyBean.getImgArray();
                        for (int i = 0; i < imgArray.size(); i++) {
                            CrossStitch stitch = new CrossStitch();
                            //title:xxx, img:[ asuka|428x612|7,Colombia.Normal|428x612|7,edge.Normal|428x612|6 ]
                            String[] strings = imgArray.get(i).split("\\|");
                            stitch.setName(strings[0]);
                            String[] sizeArray = strings[1].split("x");
                            stitch.setWidth(Integer.parseInt(sizeArray[0]));
                            stitch.setHeight(Integer.parseInt(sizeArray[1]));
                            stitch.setPSize(strings[2]);
                            stitch.setIsNew(0);
                            stitch.setPrices(weeklyBean.getUnitprice());
                            stitch.setExtend(-1);
                            stitch.setIsWeek(1);
                            stitch.setNoAssert(0);
                            List<CrossStitch> daoList = CrossStitchApplication.getInstance().getDaoSession().
                                    getCrossStitchDao().queryBuilder().where
                                    (CrossStitchDao.Properties.Name.eq(strings[0])).build().list();
                            if (daoList == null || daoList.size() <= 0) {
                                CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(stitch);
                            }
                        }
                        // Same ended path as content cards: stored patterns are added by name if
                        // new, then WishActivity opens with type 0.
                        goWish(itemPosition, null, weeklyBean.getName(), weeklyBean.getBgUrl());
                    }
                }
            }));
        }
    }

    /**
     * Optional; without it a collect tap updates the views but reports nothing.
     */
    public OnCollectListener onCollectListener ;
    public void setOnCollectListener(OnCollectListener onCollectListener) {
        this.onCollectListener = onCollectListener;
    }

    /**
     * 收集点数回调
     */
    public interface OnCollectListener{
        /**
         * Receives the tapped record and the reward computed in the tap handler; the int amount is
         * widened to long on the call.
         */
        void collect(WeeklyBean weeklyBean, long collect);
    }
}
