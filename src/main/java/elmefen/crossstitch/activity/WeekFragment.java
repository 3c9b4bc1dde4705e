/*
 * Shows weekly pictures in a RecyclerView backed by mWeekList, a list shared with WeekAdapter and
 * kept in step with the WeeklyBean database table. onCreateViewLazy runs initView to wire up the
 * views and then initData, which registers a local broadcast receiver, loads stored rows and
 * builds the adapter. The receiver is removed again in unregisterDataReceiver. Rows change through
 * broadcasts that replace or mark a row, through getFreeData pages from WeeklyDataManager, and
 * through notifyUpdate, which puts a header row at the top. The adapter's collect callback saves
 * the row and plays a coin animation and sound.
 */
package elmefen.crossstitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.WeekAdapter;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.AnimUtil;
import elmefen.crossstitch.util.GetWeeklyCounterListener;
import elmefen.crossstitch.util.NetworkUtil;
import elmefen.crossstitch.util.WeeklyDataManager;
import elmefen.crossstitch.view.HorizontalDividerItemDecoration;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WeekFragment extends IBaseFragment implements GetWeeklyCounterListener {

    private static final InteralHandler MHANDLER = new InteralHandler();


    private RecyclerView            mRv;
    private DataChangeBroadcast     mReceiver;
    /**
     * Rows shown by WeekAdapter, which is given this same list object, so every change here is
     * followed by a notify call. It is typed Object, but every read casts its entries to
     * WeeklyBean, so only WeeklyBean entries may be added.
     */
    private List<Object> mWeekList;
    private WeekAdapter mWeekAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView            mTvGetGold;
    private RelativeLayout      mRlGold;

    /**
     * Range of the next page to load; both advance by the number of items loaded.
     */
    private int startPos = 1;
    private int endPos   = 5;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private AppBarLayout appBarLayout;
    private long mLastTime=0;

    /**
     * Listens on the local broadcast manager for the two actions registered in initData; both
     * handlers change mWeekList in place and then notify the adapter.
     */
    private class DataChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A row was changed elsewhere: it is reloaded by name from the database and the fresh
            // copy is swapped into the list.
            if ("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA".equals(intent.getAction())) {
                String imageName = intent.getStringExtra("key_image_name");
                List<WeeklyBean> weeklyBeans = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                        .where(WeeklyBeanDao.Properties.Name.eq(imageName)).build().list();
                if (weeklyBeans == null || weeklyBeans.size() == 0) {
                    return;
                }
                WeeklyBean bean = weeklyBeans.get(0);
                if (TextUtils.isEmpty(imageName)) {
                    return;
                }
                // The loop does not stop at a match, so if two rows share the name, the last one
                // is replaced.
                int pos = -1;
                for (int i = 0; i < mWeekList.size(); i++) {
                    if (imageName.equals(((WeeklyBean) mWeekList.get(i)).getName())) {
                        pos = i;
                    }
                }
                // A name that is stored in the database but not in the list is ignored.
                if(pos == -1){
                    return;
                }
                mWeekList.set(pos,bean);
                mWeekAdapter.notifyItemChanged(pos);
            }else if("elmefen.crossstitch.update_picture_complete".equals(intent.getAction())){
                CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("data");
                if(crossStitch.getIsWeek() == 1){
                    int position =-1;
                    for (int i = 0; i < mWeekList.size(); i++) {
                        if(((WeeklyBean)mWeekList.get(i)).getImgArray() != null){
                            List<String> nameList = new ArrayList<>();
                            List<String> ImgArray = ((WeeklyBean)mWeekList.get(i)).getImgArray();
                            for (int j = 0; j < ImgArray.size(); j++) {
                                // Each image entry is a '|'-separated string whose first field is
                                // compared with the picture name, e.g. "rose|extra" yields "rose".
                                String[] split = ImgArray.get(j).split("\\|");
                                nameList.add(split[0]);
                            }
                            if(nameList.contains(crossStitch.getName())){
                                position = i;
                                break;
                            }
                        }
                    }
                    // The finished list is copied into a new ArrayList before adding, and the
                    // changed row is written back to the database so the progress is still there
                    // after a reload.
                    if(position != -1){
                        List<String> drawFinished = ((WeeklyBean)mWeekList.get(position)).getDrawFinished();
                        if(drawFinished == null){
                            drawFinished = new ArrayList<>();
                        }
                        ArrayList<String> newFinished= new ArrayList<String>(drawFinished);
                        newFinished.add(crossStitch.getName());
                        ((WeeklyBean)mWeekList.get(position)).setDrawFinished(newFinished);
                        CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update((WeeklyBean)mWeekList.get(position));
                        mWeekAdapter.notifyDataSetChanged();
                    }
                }else{
                    return;
                }

            }
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // initView must run first, because initData hands mRv to the adapter and sets the adapter
        // on it.
        setContentView(R.layout.fragment_week);
        initView();
        initData();
    }

    private void initView() {
        mRlGold = (RelativeLayout) findViewById(R.id.rl_gold);
        mTvGetGold = (TextView) findViewById(R.id.tv_gold);
        mRv = (RecyclerView) findViewById(R.id.rv_week);
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRv.setLayoutManager(mLinearLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.setNestedScrollingEnabled(false);
        mRv.setItemAnimator(new DefaultItemAnimator());
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(CrossStitchApplication.getInstance())
                .size(getResources().getDimensionPixelSize(R.dimen.dimen_12dp)).colorResId(R.color.color_f1f1f1).build());

        // Pull-to-refresh and load-more both start disabled; onLoadMore below is the only place
        // that calls getFreeData.
        twinklingRefreshLayout.setEnableLoadmore(false);
        twinklingRefreshLayout.setEnableRefresh(false);
        twinklingRefreshLayout.setOverScrollRefreshShow(false);
        twinklingRefreshLayout.setTargetView(mRv);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                getFreeData();
            }
        });

        // Whatever the app bar offset, refresh and over-scroll stay disabled.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if(i>=0){
                    twinklingRefreshLayout.setEnableRefresh(false);
                    twinklingRefreshLayout.setEnableOverScroll(false);
                }else{
                    twinklingRefreshLayout.setEnableRefresh(false);
                    twinklingRefreshLayout.setEnableOverScroll(false);
                }
            }
        });

    }

    /**
     * Asks WeeklyDataManager for the page startPos..endPos and merges the result into mWeekList.
     */
    private void getFreeData() {
        WeeklyDataManager.getInstance().getWeekly(startPos, endPos, new WeeklyDataManager.WeeklyDataListener() {
            @Override
            public void weeklyData(List<WeeklyBean> datas) {
                if (datas == null || datas.size() < 0) {
                    return;
                }
                // An incoming row is skipped when a listed row has the same non-null weeklyFileId;
                // rows with a null id are always appended. Each appended row is also stored
                // through saveWeekData.
                for (int i = 0; i < datas.size(); i++) {
                    boolean isHave = false;
                    for (int j = 0; j < mWeekList.size(); j++) {
                        if (datas.get(i).getWeeklyFileId() != null && datas.get(i).getWeeklyFileId().equals(((WeeklyBean)mWeekList.get(j)).getWeeklyFileId())) {
                            isHave = true;
                        }
                    }
                    if (!isHave) {
                        mWeekList.add(datas.get(i));
                        saveWeekData(datas.get(i));
                    }
                }

                // Merging into the list happens before this hop; only the adapter notification,
                // the spinner stop, the toasts and the counter updates run on the UI thread.
                // getActivity() must still be non-null when the callback arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(datas.size() == 0){
                            twinklingRefreshLayout.finishLoadmore();
                            Toast.makeText( getApplicationContext() , "No more data!" , Toast.LENGTH_SHORT ).show();
                        }else{
                            mWeekAdapter.notifyDataSetChanged();
                            twinklingRefreshLayout.finishLoadmore();
                            // The counters advance by the number of rows received, including
                            // skipped duplicates: with startPos 1 and endPos 5, five received rows
                            // make them 6 and 10.
                            startPos+=datas.size();
                            endPos+=datas.size();
                            Toast.makeText( getApplicationContext() , "Load Finished!" , Toast.LENGTH_SHORT ).show();
                        }
                    }
                });

            }

            @Override
            public void weeklyNull() {

            }

            @Override
            public void weeklyError() {
                // The load-more spinner is stopped on every error, whatever the network state.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        twinklingRefreshLayout.finishLoadmore();
                        if(NetworkUtil.getAPNType(getContext()) == 0){
                            Toast.makeText(getApplicationContext(),"network anomaly!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }



        });

    }

    /**
     * Forwards to the hosting activity, which must be a MainActivity or the cast fails.
     */
    @Override
    public long onGetWeeklyCounterTime() {
        return ((MainActivity)getActivity()).getWeeklyCounterTime();
    }

    /**
     * Inserts the row only when the table has no row with the same weeklyFileId, or, when that id
     * is null, no row with the same name, so a repeated page never stores a second copy.
     */
    private void saveWeekData(WeeklyBean weeklyBean) {
        if (weeklyBean.getWeeklyFileId() != null) {
            List<WeeklyBean> beans = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                    .where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).list();
            if (beans == null || beans.size() == 0) {
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(weeklyBean);
            }
        }else{
            List<WeeklyBean> beans = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                    .where(WeeklyBeanDao.Properties.Name.eq(weeklyBean.getName())).list();
            if (beans == null || beans.size() == 0) {
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(weeklyBean);
            }
        }

    }


    /**
     * Puts the most recently inserted stored row at the top as a header when it differs from the
     * current first row. Lists with fewer than two rows are left alone, and both rows need a
     * non-empty weeklyFileId. The query takes its first result without a size check, so the table
     * must hold at least one row.
     */
    private void initDefaultWeek() {
        if (mWeekList == null || mWeekList.size() <= 1) {
            return;
        }
        WeeklyBean weeklyBean=(WeeklyBean)mWeekList.get(0);
        WeeklyBean weeklyBean2;

        weeklyBean2 = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                .orderDesc(WeeklyBeanDao.Properties.DataInsertTime).build().list().get(0);

        if(weeklyBean2 ==null){
            return;
        }
        if(TextUtils.isEmpty(weeklyBean.getWeeklyFileId())){
            return;
        }
        if(TextUtils.isEmpty(weeklyBean2.getWeeklyFileId())){
            return;
        }
        if(!weeklyBean2.getWeeklyFileId().equals(weeklyBean.getWeeklyFileId())){
            weeklyBean2.setIsHeader(1);
            mWeekList.add(0,weeklyBean2);
        }

    }

    /**
     * Places weeklyBean at the top of the list as the header row (isHeader 1). Nothing happens
     * before initData has created the list, or for a bean whose describe is "week_none".
     */
    public void notifyUpdate(WeeklyBean weeklyBean) {
        if (weeklyBean == null || mWeekList == null) return;
        if("week_none".equals(weeklyBean.getWeeklyDescribe()))return;
        List<WeeklyBean> beans = null;
        // For a bean with a positive endTime, the stored copy with the same weeklyFileId is used
        // instead, which keeps its saved fields; with no stored copy, the passed bean is used.
        if (weeklyBean.getEndTime() > 0) {
            beans = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                    .where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).build().list();
        }
        if (beans != null && beans.size() > 0) {
            weeklyBean = beans.get(0);
        }
        // An empty list takes the else branch, where the bean is added as the first row.
        if(!mWeekList.isEmpty() && ((WeeklyBean)mWeekList.get(0)).getWeeklyFileId()!=null){
            if(weeklyBean.getWeeklyFileId() != null){
                if(weeklyBean.getWeeklyFileId().equals(((WeeklyBean)mWeekList.get(0)).getWeeklyFileId())){
                    weeklyBean.setIsHeader(1);
                    mWeekList.set(0,weeklyBean);
                    mWeekAdapter.notifyDataSetChanged();
                }else{
                    weeklyBean.setIsHeader(1);
                    mWeekList.add(0,weeklyBean);
                    mWeekAdapter.notifyDataSetChanged();
                }
            }

        }else{
            // Here the list is empty or its first row has no id. A bean with an id, or any bean on
            // an empty list, is inserted; otherwise the id-less first row is replaced.
            if(weeklyBean.getWeeklyFileId() != null || mWeekList.isEmpty()){
                weeklyBean.setIsHeader(1);
                mWeekList.add(0,weeklyBean);
                mWeekAdapter.notifyDataSetChanged();
            }else{
                weeklyBean.setIsHeader(1);
                mWeekList.set(0,weeklyBean);
                mWeekAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initData() {

        // The receiver is registered before any rows load; unregisterDataReceiver removes it.
        mReceiver = new DataChangeBroadcast();
        IntentFilter filter = new IntentFilter("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA");
        filter.addAction("elmefen.crossstitch.update_picture_complete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);

        // Only stored rows with a null weeklyFileId are listed at start; rows with an id come in
        // through getFreeData or notifyUpdate.
        mWeekList = new ArrayList<>();
        List<WeeklyBean> weeklyBeans = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().loadAll();
        for (int i = 0; i < weeklyBeans.size(); i++) {
            if(weeklyBeans.get(i).getWeeklyFileId() == null){
                mWeekList.add(weeklyBeans.get(i));
            }
        }
        initDefaultWeek();
        // The adapter must exist before the activity is told to update the week, because
        // notifyUpdate calls mWeekAdapter.
        mWeekAdapter = new WeekAdapter(mRv, getActivity(), mWeekList);
        ((MainActivity)getActivity()).updateWeekFragmentWeek();
        mRv.setAdapter(mWeekAdapter);
        mWeekAdapter.setOnCollectListener(new WeekAdapter.OnCollectListener() {
            @Override
            public void collect(WeeklyBean weeklyBean, long newCoins) {
                // The collected flag is saved before the reward is shown and newCoins is added to
                // the "coin" total.
                weeklyBean.setCollect(1);
                CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(weeklyBean);
                goldCoinsPurchasedDialog(newCoins);
                DbAction.addCoin("coin",newCoins);
            }
        });
        mWeekAdapter.setGetWeeklyCounterListener(this);
    }

    /**
     * Shows "+coins" (50 gives "+50"). The listener is registered on the AnimUtil singleton before
     * the animation starts, so the sound plays when it starts and the layout is hidden when it
     * stops.
     */
    private void goldCoinsPurchasedDialog(long coins) {
        mRlGold.setVisibility(View.VISIBLE);
        mTvGetGold.setText("+" + coins);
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

    private void coinsSoundPool() {
        // A new SoundPool with up to 10 streams is built for each reward. Playing waits for the
        // load-complete callback because load returns before the sample is ready; playback uses
        // 0.3 volume on both channels, priority 1, no loop and normal rate.
        SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        final int soundId = sp.load(CrossStitchApplication.getInstance(), R.raw.coin, 1);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1);
            }
        });
    }



    @Override
    protected void unregisterDataReceiver() {
        super.unregisterDataReceiver();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private static class InteralHandler extends Handler {

    }
}
