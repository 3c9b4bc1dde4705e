/*
 * Hosts the app's four main pages in a pager that cannot be swiped, with a bottom bar of four tab
 * layouts whose icons follow the selected page. On start it records the first-open time, schedules
 * the privacy-policy dialog, sets up billing and writes subscription state to shared preferences.
 * For users whose vip_type is not 1, it works out from stored sign records whether to show the
 * daily sign dialog. getFreeData picks a WeeklyBean (fetched, stored or a placeholder) and pushes
 * it to the pages in fragment slots 0 and 1, so initTab must have run first. A successful coloring
 * result can lead to a rating prompt.
 */
package elmefen.crossstitch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.SignBean;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.CommonUtil;
import elmefen.crossstitch.util.Constant;
import com.synotix.ui.utils.DateUtil;
import elmefen.crossstitch.util.DialogUtil;
import elmefen.crossstitch.util.GoogleBillingUtil;
import elmefen.crossstitch.util.LogUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.WeeklyDataManager;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.NoScrollViewPager;
import elmefen.crossstitch.view.PrivacyPolicyDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.synotix.ui.BSActivity;
import com.synotix.ui.BSApplication;
import com.synotix.ui.BasePlatform;
import com.synotix.ui.BSPvtePlcyManager;
import com.synotix.ui.BSRateManager;
import com.synotix.ui.BSTrackManager;
import com.synotix.ui.bean.PvtPcyDialogDetail;
import com.synotix.ui.bean.RateDialogDetail;
import com.synotix.ui.listener.GetRateDialogListener;
import com.synotix.ui.listener.OnGetPvtPcyDialogListener;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.SDKAgent;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BSActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pages change only through tab clicks, gotoStore or other setCurrentItem calls, because
     * swiping is turned off in initView.
     */
    private NoScrollViewPager mViewPager;

    /**
     * Pager positions map to these as 0 library, 1 coloring, 2 work, 3 task, as set in
     * changeSelectedTab.
     */
    private ImageView mLibIcon, mWorkIcon, mColorIcon, mTaskIcon;
    /**
     * The weekly item last chosen by getFreeData, read later by the two fragment update methods
     * and by updateWeekCountTime.
     */
    private WeeklyBean mWeeklyBean;

    /**
     * In onClick, mTwoLayout (mywork) opens page 2 and mThreeLayout (coloring) opens page 1, so
     * layout order is not page order.
     */
    private LinearLayout mOneLayout, mTwoLayout, mThreeLayout, mFourLayout;
    /**
     * Static, so one handler serves every instance of this activity; it posts the delayed privacy
     * dialog and the week timer start.
     */
    private static final InteralHandler MHANDLER = new InteralHandler();

    /**
     * Holds the four pages by pager position, filled in initTab and replaced by restored instances
     * in instantiateItem.
     */
    private Fragment[] mFragments;

    /**
     * Each icon shows its selected drawable only when its page is current, so one call resets all
     * four. Position 1 drives mColorIcon (week icon) and position 2 drives mWorkIcon (needle
     * icon).
     */
    private void changeSelectedTab(int position) {
        mLibIcon.setImageResource(position == 0 ? R.drawable.icon_librory_home_select : R.drawable.icon_librory_home);
        mColorIcon.setImageResource(position == 1 ? R.drawable.icon_week_home_select : R.drawable.icon_week_home);
        mWorkIcon.setImageResource(position == 2 ? R.drawable.icon_needle_home_select : R.drawable.icon_needle_home);
        mTaskIcon.setImageResource(position == 3 ? R.drawable.icon_store_home_select : R.drawable.icon_store_home);
    }

    @Override
    public boolean needHomeAd() {
        return true;
    }

    /**
     * Returns "show" (whether the daily sign dialog is due) and "count" (the streak passed to the
     * dialog, capped at 4), judged from the last stored sign record. untilNextDay is the time from
     * that sign to the end of its day. Taking DAY_1 as one day, a sign at 22:00 gives untilNextDay
     * of 2 hours. Under 2 hours later is the same day, 2 to 26 hours later is the next day, and
     * more than 26 hours resets the streak.
     */
    private HashMap<String, Object> doSign() {
        List<SignBean> mSignList = DbAction.getSignDays();
        HashMap<String, Object> map = new HashMap<>();
        // With no sign records yet, the dialog is due and the streak starts at 0.
        if (mSignList.size() == 0) {
            map.put("show", true);
            map.put("count", 0);
        } else {
            long currentTimestamp = System.currentTimeMillis();
            // The last element is treated as the latest sign, so this relies on getSignDays
            // returning records in time order.
            long lastSignTimestamp = mSignList.get(mSignList.size() - 1).getDate();
            long untilNextDay = DateUtil.Date2ms(DateUtil.ms2DateOnlyDay(lastSignTimestamp)) + Constant.DAY_1 - lastSignTimestamp;
            long sinceLastSign = currentTimestamp - lastSignTimestamp;
            // A whole calendar day was missed, so the stored records are deleted and the streak
            // restarts at 0.
            if (sinceLastSign > untilNextDay + Constant.DAY_1) {
                DbAction.clearSignData();
                mSignList.clear();
                map.put("show", true);
                map.put("count", 0);
            } else if (sinceLastSign > untilNextDay && sinceLastSign <= untilNextDay + Constant.DAY_1) {
                map.put("show", true);
                // Five or more records are reported as 4.
                if (mSignList.size() >= 5) {
                    map.put("count", 4);
                } else {
                    map.put("count", mSignList.size());
                }

            } else {
                // The user already signed today: no dialog, but count is still filled because
                // initData reads "show" and only then uses "count".
                map.put("show", false);
                if (mSignList.size() >= 5) {
                    map.put("count", 4);
                } else {
                    map.put("count", mSignList.size());

                }
            }
        }
        return map;
    }

    private void initTab() {
        // The fragments are made once and kept in this array, or taken from the fragment manager
        // when it restores them. Other methods cast mFragments[0] and mFragments[1] to
        // LibraryFragment and WeekFragment, so that order must not change.
        mFragments = new Fragment[]{new LibraryFragment(), new WeekFragment(), new PersonalCenterFragment(), new StoreFragment()};
        mViewPager.setAdapter(new FragmentPagerAdapter( getSupportFragmentManager() ) {
            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the manager hands back its own fragment instead of calling getItem.
                return mFragments[position] = (Fragment) super.instantiateItem(container, position);
            }
        });
        mViewPager.setCurrentItem( 0 );
        // A limit of 3 with four pages keeps every page alive, so the casts of mFragments[0] and
        // [1] elsewhere find fragments whose views stay created.
        mViewPager.setOffscreenPageLimit( 3 );


    }


    @Override
    protected void initView() {
        mViewPager = findViewById( R.id.main_pager );
        mViewPager.setNoScroll( true );
        mLibIcon = findViewById( R.id.icon_library );
        mWorkIcon = findViewById( R.id.icon_mywork );
        mColorIcon = findViewById( R.id.icon_coloring );
        mTaskIcon = findViewById( R.id.icon_task );
        mOneLayout = findViewById( R.id.library_layout );
        mTwoLayout = findViewById( R.id.mywork_layout );
        mThreeLayout = findViewById( R.id.coloring_layout );
        mFourLayout = findViewById( R.id.task_layout );
        // initTab needs mViewPager, so it runs after the lookups.
        initTab();
    }


    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener( this );
        mOneLayout.setOnClickListener( this );
        mTwoLayout.setOnClickListener( this );
        mThreeLayout.setOnClickListener( this );
        mFourLayout.setOnClickListener( this );
    }


    /**
     * Asks WeeklyDataManager for the current weekly item. Only a non-empty result is saved to the
     * database and starts the countdown. Every path ends by pushing mWeeklyBean to both fragments.
     */
    public void getFreeData() {
        WeeklyDataManager.getInstance().getWeeklyByTime(this,0,0, new WeeklyDataManager.WeeklyDataListener() {
            @Override
            public void weeklyNull() {
                // This falls back to the most recently inserted stored weekly record; with none
                // stored it is handled as no weekly item, as weeklyError does.
                List<WeeklyBean> stored = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().orderDesc(WeeklyBeanDao.Properties.DataInsertTime)
                        .build().list();
                if (stored.isEmpty()) {
                    weeklyError();
                    return;
                }
                mWeeklyBean = stored.get(0);
                updateLibraryFragmentWeek();
                updateWeekFragmentWeek();
            }

            @Override
            public void weeklyError() {
                mWeeklyBean = new WeeklyBean();
                mWeeklyBean.setWeeklyDescribe("week_none");
                updateLibraryFragmentWeek();
                updateWeekFragmentWeek();
            }

            @Override
            public void weeklyData(List<WeeklyBean> weeklyBeans) {
                // Logs the received count, printing "0" for a null list.
                LogUtil.d((weeklyBeans != null ? weeklyBeans.size() : "0") + "");

                // An empty or null list gets the same "week_none" placeholder as weeklyError.
                if (weeklyBeans == null || weeklyBeans.size() == 0) {
                    mWeeklyBean = new WeeklyBean();
                    mWeeklyBean.setWeeklyDescribe("week_none");
                    updateLibraryFragmentWeek();
                    updateWeekFragmentWeek();
                    return;
                }
                // Only the first item is used; it is stored before the countdown and the fragment
                // updates read it.
                mWeeklyBean = weeklyBeans.get(0);
                saveWeekData(mWeeklyBean);
                updateWeekCountTime();
                updateLibraryFragmentWeek();
                updateWeekFragmentWeek();
            }
        });
    }

    /**
     * Inserts the item only if no stored row matches it, so repeated fetches do not duplicate
     * rows. The match is by file id when one is set, otherwise by name. Items with a file id are
     * marked with no_assets set to 1 before insertion.
     */
    private void saveWeekData(WeeklyBean mWeeklyBean) {
        if (mWeeklyBean.getWeeklyFileId() != null) {
            List<WeeklyBean> mListWeekly = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.WeeklyFileId.eq(mWeeklyBean.getWeeklyFileId())).list();
            if (mListWeekly == null || mListWeekly.size() == 0) {
                mWeeklyBean.setNo_assets(1);
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(mWeeklyBean);
            }
        } else {
            List<WeeklyBean> mListWeekly = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.Name.eq(mWeeklyBean.getName())).list();
            if (mListWeekly == null || mListWeekly.size() == 0) {
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(mWeeklyBean);
            }
        }
    }

    /**
     * Shows the privacy dialog with the application context. Agree and the policy link are
     * reported to BSPvtePlcyManager. On disagree, the manager may return a follow-up detail, which
     * reopens the dialog with that text. This repeats until it returns null.
     */
    private void showPrivacyPolicy(String title, String leftBtn, String rightBtn, PvtPcyDialogDetail pvtPcyDialogDetail) {
        new PrivacyPolicyDialog(BSApplication.mContext, title, leftBtn, rightBtn, new PrivacyPolicyDialog.OnPrivacyListener() {
            @Override
            public void agree() {
                BSPvtePlcyManager.getInstance().clickAgree(BSApplication.mContext);
            }

            @Override
            public void disagree() {
                PvtPcyDialogDetail detail = BSPvtePlcyManager.getInstance().clickDisagree(BSApplication.mContext, pvtPcyDialogDetail);
                if (detail == null) {
                    return;
                }
                showPrivacyPolicy(detail.getTitle(), detail.getLeftBtn(), detail.getRightBtn(), detail);
            }

            @Override
            public void privacyPolicy() {
                BSPvtePlcyManager.getInstance().clickPrivate(BSApplication.mContext);
            }
        });
    }

    /**
     * Returns the library page's remaining week time, or -1 if the cast or the call throws, for
     * example before initTab has filled mFragments.
     */
    public long getWeeklyCounterTime() {
        long remainingTime = -1;
        try {
            LibraryFragment mLibraryFragemnt = (LibraryFragment) mFragments[0];
            remainingTime =  mLibraryFragemnt.getWeeklyCounterTime();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  remainingTime;
    }

    public  void gotoStore(){
        // Jumps to the store page without animation; onPageSelected then updates the icons.
        mViewPager.setCurrentItem( 3,false );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        changeSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private GoogleBillingUtil googleBillingUtil = null;
    private MyOnQueryFinishedListener mOnQueryFinishedListener = new MyOnQueryFinishedListener();
    private MyOnStartSetupFinishedListener mOnStartSetupFinishedListener = new MyOnStartSetupFinishedListener();
    @Override
    protected void initData() {
        // Stored only on the first launch: -1 is the default for a missing key, so later launches
        // keep the first timestamp.
        if (SpUtil.getLong("first_open_app",-1) == -1){
            SpUtil.putLong("first_open_app",System.currentTimeMillis());
        }
                    // The privacy dialog request runs 100 ms later on the shared handler; a null
                    // detail from the manager means no dialog is shown.
                    MHANDLER.postDelayed(() -> {
                        LogUtil.e("显示对话框");
                        BSPvtePlcyManager.getInstance().showPvtPcyDialog(new OnGetPvtPcyDialogListener() {
                            @Override
                            public void onGetPvtPcyDialog(PvtPcyDialogDetail detail) {
                                if (detail == null) {
                                    return;
                                }
                                showPrivacyPolicy(detail.getTitle(), detail.getLeftBtn(), detail.getRightBtn(), detail);
                            }
                        });
                    }, 100);

        // The listeners are attached before build; queryInventorySubs then reports its results to
        // mOnQueryFinishedListener, which updates the subscription preferences.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setOnStartSetupFinishedListener(mOnStartSetupFinishedListener)
                .setOnQueryFinishedListener(mOnQueryFinishedListener)
                .build();
        googleBillingUtil.queryInventorySubs();

        // Users with vip_type 1 never get the sign dialog.
        if (SpUtil.getInt("vip_type", 0) != 1) {
            HashMap<String, Object> map = doSign();
            // Every branch of doSign puts both keys, so these unboxing casts do not meet null.
            boolean showSign = (boolean) map.get("show");
            if (showSign) {
                DialogUtil.everyDaySignDialog(MainActivity.this, (Integer) map.get("count"));
            }
        }
        SDKAgent.onLoadAds(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

    }

    @Override
    protected void onResume() {
        super.onResume();
        BSTrackManager.getInstance().mainTrackResume(MainActivity.this);
        // The flag is consumed once: it is cleared after switching so later resumes stay on the
        // current page.
        if(SpUtil.getBoolean("go_to_store",false)){
            gotoStore();
            SpUtil.putBoolean("go_to_store",false);
        }
    }


    @Override
    public void onClick(View v) {
        // Maps each bottom layout to its page, with no animation; onPageSelected then updates the
        // icons.
        switch (v.getId()) {
            case R.id.library_layout: {
                mViewPager.setCurrentItem( 0 ,false);
            }
            break;
            case R.id.mywork_layout: {
                mViewPager.setCurrentItem( 2 ,false);
            }
            break;

            case R.id.coloring_layout: {
                mViewPager.setCurrentItem( 1 ,false);
            }
            break;

            case R.id.task_layout: {
                mViewPager.setCurrentItem( 3 ,false);
            }
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the shared callback manager first, whatever its request code.
        CrossStitchApplication.sCallbackManager.onActivityResult(requestCode, resultCode, data);
        // A rating prompt follows only a COLOR_RESULT that returns RESULT_OK with data. The count
        // passed on is the number of stored works whose Complete is 1, so zero completed works
        // means no prompt.
        if (data != null) {
            if (Constant.COLOR_RESULT == requestCode) {
                if(resultCode == Activity.RESULT_OK){
                    List<CrossStitch> mCrossStitchList = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Complete.eq(1)).build().list();
                    if (mCrossStitchList != null && mCrossStitchList.size() > 0) {
                        rate(mCrossStitchList.size() );
                    }
                }


            }
        }
    }

    /**
     * BSRateManager decides, from the completed-work count, which dialog fits. Requst and Collect
     * both show showLikeOurGame with different dialog constants. Filter shows a star dialog whose
     * chosen star value goes back to the manager with the count. A null detail or any other type
     * shows nothing.
     */
    private void rate(int rate_count) {
        BSRateManager.getInstance().getCtlRate(rate_count,new GetRateDialogListener() {
            @Override
            public void getRateDialogListener(RateDialogDetail rateDialogDetail) {
                if(rateDialogDetail == null){
                    return;
                }
                if(rateDialogDetail.getType().equals(BSRateManager.RateType.Requst)){
                    DialogHelper.showLikeOurGame(getFragmentManager(), Constant.DIALOG_RATE,rate_count);
                }else if(rateDialogDetail.getType().equals(BSRateManager.RateType.Collect)){
                    DialogHelper.showLikeOurGame(getFragmentManager(), Constant.DIALOG_LOVE_IT,rate_count);
                }else  if(rateDialogDetail.getType().equals(BSRateManager.RateType.Filter)){
                    DialogHelper.showRate(getFragmentManager(), new DialogHelper.OnRateListener() {
                        @Override
                        public void rate(int rate) {
                            BSRateManager.getInstance().clickRateStar(BSApplication.mContext,rate,rate_count,"service@support.example");
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back is handled by the SDK's exit dialog instead of the default behaviour. Only onExit
        // closes the app, through SDKAgent.exit; onNo leaves the activity as it is.
        SDKAgent.showExit(this, new ExitListener() {
            @Override
            public void onExit() {
                SDKAgent.exit(MainActivity.this);
            }

            @Override
            public void onNo() {

            }
        });
    }

    public void updateLibraryFragmentWeek(){
        // Wrapped in runOnUiThread so it can be called from any thread; the cast relies on slot 0
        // holding the LibraryFragment.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LibraryFragment mLibraryFragemnt = (LibraryFragment) mFragments[0];
                mLibraryFragemnt.notifyUpdate(mWeeklyBean);
            }
        });
    }

    public void updateWeekCountTime() {
        MHANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Remaining time is the weekly end time minus the current GMT timestamp. For
                    // example, an end 5,000 ms after now gives 5,000 and starts the timer, while
                    // an end already past gives a negative value and nothing starts.
                    long remainingTime = mWeeklyBean.getEndTime() - CommonUtil.getStampByGmtTime(BasePlatform.getGmtTime(DailyUpdateManager.getInstance().getCurrentTime()));
                    // Only a positive remaining time up to 604800000 ms starts the library page's
                    // timer.
                    if (remainingTime > 0 && remainingTime <= 604800000) {
                        LibraryFragment mLibraryFragemnt = (LibraryFragment) mFragments[0];
                        mLibraryFragemnt.startWeekTimer(remainingTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void updateWeekFragmentWeek(){
        // Same pattern as updateLibraryFragmentWeek, but for slot 1, which must hold the
        // WeekFragment.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WeekFragment weekFragment = (WeekFragment) mFragments[1];
                weekFragment.notifyUpdate(mWeeklyBean);
            }
        });
    }
    /**
     * Adds nothing, so it behaves as a plain Handler.
     */
    private static class InteralHandler extends Handler {

    }

    /**
     * Turns the subscription query into preferences. A size of -1 or less writes nothing. A size
     * of 0 sets subscribe_type to 0. Otherwise each purchase whose product id matches one of the
     * three listed ids sets subscribe_type to 1, and the first listed id also sets remove_ad.
     * Unmatched purchases change nothing.
     */
    private class MyOnQueryFinishedListener implements GoogleBillingUtil.OnQueryFinishedListener {

        @Override
        public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
            int subsSize = GoogleBillingUtil.getInstance().getPurchasesSizeSubs();
            if (subsSize <= -1) {
                return;
            } else if (subsSize == 0) {

                SpUtil.putInt("subscribe_type",0);

            } else {
                List<Purchase> purchases = GoogleBillingUtil.getInstance().queryPurchasesSubs();
                for (int i = 0; i < purchases.size(); i++) {
                    if (purchases.get(i).getSku().equals("g7_tmaa1804002.subscription79.99")) {
                        SpUtil.putBoolean("remove_ad", true);
                        SpUtil.putInt("subscribe_type",1);
                    } else if (purchases.get(i).getSku().equals("g7_tmaa1804002.subscription13.99")) {
                        SpUtil.putInt("subscribe_type",1);
                    } else if (purchases.get(i).getSku().equals("g7_tmaa1804002.subscription4.99")) {
                        SpUtil.putInt("subscribe_type",1);
                    }


                }
            }
        }

        /**
         * Failures leave the stored subscription preferences unchanged.
         */
        @Override
        public void onQueryFail(int responseCode) {

        }

        @Override
        public void onQueryError() {
        }

    }

    /**
     * Setup results are received but do not change any state.
     */
    private class MyOnStartSetupFinishedListener implements GoogleBillingUtil.OnStartSetupFinishedListener {

        @Override
        public void onSetupSuccess() {
        }

        @Override
        public void onSetupFail(int responseCode) {
        }

        @Override
        public void onSetupError() {

        }
    }
}
