/*
 * Shows the cross-stitch library as a two-column staggered grid. getData reads every non-weekly
 * pattern from the database off the main thread, cuts the list at the stored "current_position",
 * moves the last six to the front, mixes in recommendation entries and puts the newest weekly bean
 * at index 0. A local broadcast receiver patches single rows by pattern name or starts a reload. A
 * self-rescheduling handler loop polls preference flags to release the next batch of new patterns
 * and to refresh daily and weekly data. Two countdown utilities run alongside, and the adapter
 * reads the weekly one through onGetWeeklyCounterTime; the host activity must be a MainActivity,
 * since its getFreeData is called directly.
 */
package elmefen.crossstitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.LibraryAdapter;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.listener.DailyCheckResultListener;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.AdUtil;
import elmefen.crossstitch.util.DailyTimeUtil;
import elmefen.crossstitch.util.GetWeeklyCounterListener;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.WeeklyDataManager;
import elmefen.crossstitch.util.WeeklyTimeUtil;
import elmefen.crossstitch.view.SettingDialog;

import com.synotix.ui.BSInnerRmdManager;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own GetWeeklyCounterListener, so the adapter can ask for the weekly countdown
 * without holding the timer itself.
 */
public class LibraryFragment extends IBaseFragment implements GetWeeklyCounterListener {
    /**
     * Static, so every instance shares one handler; removeCallbacksAndMessages(null) in pause or
     * destroy clears the polling loop and the week-timer posts of all instances at once.
     */
    private static final InternalHandler MHANDLER = new InternalHandler();
    private ImageView menu;
    private RecyclerView mRv;
    private LibraryAdapter mAdapter;
    /**
     * Rows of different kinds sit side by side here: CrossStitch patterns, recommendation objects
     * and a WeeklyBean header at index 0; every lookup below checks the type before casting.
     */
    private ArrayList<Object> mData;
    private DataChangeBroadcast mReceiver;
    private TextView title;
    private AppBarLayout appBarLayout;
    /**
     * Collects the subscription of each getData call; a new one is added on every reload.
     */
    public CompositeDisposable mDispose = new CompositeDisposable();
    private WeeklyBean weeklyBean;
    /**
     * While true, NOTIFY_NEW_UPDATE_DATA broadcasts start no reload.
     */
    private boolean mSingleIsGeting = false;
    private long mLastTime = 0;
    /**
     * Start time of the last reload triggered by NOTIFY_NEW_UPDATE_DATA, used to drop reloads that
     * follow within 150 ms.
     */
    private long mLastReloadTime = 0;
    /**
     * Daily countdown; null when none runs, and startTimer cancels the old one before creating a
     * new one.
     */
    private DailyTimeUtil dailyTimeUtil;
    /**
     * Tick length in milliseconds for both the daily and the weekly countdown.
     */
    private static final long INTERVAL = 1000L;
    /**
     * Weekly countdown; it stays null when startWeekTimer finds no network, and
     * getWeeklyCounterTime then returns -1.
     */
    private WeeklyTimeUtil weeklyTimeUtil;
    public GetWeeklyCounterListener getWeeklyCounterListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initView looks up views, and initView must
        // set mRv before initData gives it a layout manager and adapter.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_library);
        initView();
        initData();
    }

    /**
     * Each branch that touches one row finds it by a linear scan of mData, comparing pattern
     * names, and takes the first match; only that index is rebound instead of reloading the whole
     * list.
     */
    private class DataChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA".equals(intent.getAction())) {
            } else if ("single_item_delete".equals(intent.getAction())) {
                // The matching row is replaced by the object from the intent, not merged, so every
                // field of the stored row now comes from the sender.
                CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("data");
                int position = -1;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i) instanceof CrossStitch && crossStitch.getName().equals(((CrossStitch) mData.get(i)).getName())) {
                        position = i;
                        break;
                    }
                }
                // -1 means no shown row has that name, for example a pattern beyond the current
                // cut, and the broadcast is then ignored.
                if (position != -1) {
                    mData.set(position, crossStitch);
                    mAdapter.notifyItemChanged(position);

                }
            } else if ("elmefen.crossstitch.NOTIFY_NEW_UPDATE_DATA".equals(intent.getAction())) {
                // Reloads at most once per 150 ms burst of these broadcasts; Math.abs makes a
                // clock set backwards still count as elapsed time.
                if (Math.abs(System.currentTimeMillis() - mLastReloadTime) > 150 && !mSingleIsGeting) {
                    mLastReloadTime = System.currentTimeMillis();
                    getData();
                }
            } else if ("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA".equals(intent.getAction())) {
                // Here the row object already in mData is kept and only rebound; the object from
                // the intent is used just to find it.
                CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("key_image_name");
                int position = -1;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i) instanceof CrossStitch && crossStitch.getName().equals(((CrossStitch) mData.get(i)).getName())) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    mAdapter.notifyItemChanged(position);

                }
            } else if ("elmefen.crossstitch.TIME_TICKER".equals(intent.getAction())) {
            } else if ("cross_stitch_update_picture".equals(intent.getAction())) {
                // Same name lookup as above, but the new object replaces the stored row before
                // rebinding.
                CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("cross_stitch");
                int position = -1;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i) instanceof CrossStitch && crossStitch.getName().equals(((CrossStitch) mData.get(i)).getName())) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    mData.set(position, crossStitch);
                    mAdapter.notifyItemChanged(position);
                }

            } else if ("elmefen.crossstitch.update_picture_complete".equals(intent.getAction())) {
                // Handled like single_item_delete: the object under "data" replaces the row with
                // the same name.
                CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("data");
                int position = -1;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i) instanceof CrossStitch && crossStitch.getName().equals(((CrossStitch) mData.get(i)).getName())) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    mData.set(position, crossStitch);
                    mAdapter.notifyItemChanged(position);

                }
            } else if ("elmefen.crossstitch_update_data_enough".equals(intent.getAction())) {
                // A daily pack is in (DailyUpdateManager): the next batch is marked new.
                updateNewData();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            }
        }

    }

    /**
     * Returns early while mData is empty or the adapter is missing, so a call made before the
     * first load is dropped rather than queued.
     */
    public void notifyUpdate(WeeklyBean weeklyBean) {
        if (mData == null || mData.size() == 0)
            return;
        if (mAdapter == null)
            return;
        if (weeklyBean == null)
            return;

        // The stored copy is preferred: it is looked up by weekly file id when present, otherwise
        // by name, and the argument is used as is only when the query finds nothing.
        if (weeklyBean.getWeeklyFileId() != null) {
            List<WeeklyBean> weeklyBeanList = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.WeeklyFileId.eq(weeklyBean.getWeeklyFileId())).build().list();
            if (weeklyBeanList != null && weeklyBeanList.size() > 0) {
                weeklyBean = weeklyBeanList.get(0);
            }
        } else {
            List<WeeklyBean> weeklyBeanList = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().where(WeeklyBeanDao.Properties.Name.eq(weeklyBean.getName())).build().list();
            if (weeklyBeanList != null && weeklyBeanList.size() > 0) {
                weeklyBean = weeklyBeanList.get(0);
            }
        }
        // The field is set even when the bean has no file id, but only a bean with a file id is
        // shown as the header.
        this.weeklyBean = weeklyBean;
        if (this.weeklyBean.getWeeklyFileId() != null) {
            // Inserting shifts every row down by one, so the full notifyDataSetChanged below is
            // needed rather than a single-item change.
            if (mData.size() == 0 || !(mData.get(0) instanceof WeeklyBean)) {
                mData.add(0, this.weeklyBean);
            } else {
                // This overwrites the weekly header that getData put at index 0.
                mData.set(0, this.weeklyBean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Stops the doUpdate loop and any pending week-timer rebind while the fragment is hidden;
        // onFragmentResume starts the loop again.
        MHANDLER.removeCallbacksAndMessages(null);
        System.gc();
        System.gc();
    }

    private void doUpdate() {

        MHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run reposts itself 1500 ms ahead before running the checks, so the loop
                // continues until the handler is cleared in onFragmentPause or onDestroy.
                doUpdate();
                dailyNewJudge();
                dailyWeekJudge();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are cleared before teardown, so no runnable rebinds rows while the list is
        // being emptied.
        MHANDLER.removeCallbacksAndMessages(null);

        // Removes the receiver that initData registered, so broadcasts stop reaching a fragment
        // whose mData is cleared next.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        // Errors during this teardown are swallowed.
        try {
            if (mData != null)
                mData.clear();
            if (mRv != null) {
                mRv.removeAllViews();
                mRv.clearOnScrollListeners();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        doUpdate();
        // A pending rate reward is resolved once on resume: AdUtil.getAdShow decides, from the
        // stored rate (default 1) and 2, whether "rate" is set or a failure toast is shown, and
        // the pending flag is cleared either way.
        if (SpUtil.getBoolean("motivational_rate_show", false)) {
            long motivationalRate = SpUtil.getLong("motivational_rate", 1);
            if (AdUtil.getAdShow(motivationalRate, 2)) {

                SpUtil.putBoolean("rate", true);
            } else
                Toast.makeText(getActivity(), "Failed to Rate !!", Toast.LENGTH_SHORT).show();
            SpUtil.putBoolean("motivational_rate_show", false);
        }
    }

    /**
     * The query runs on the io scheduler and the list is built on the main thread; a null or empty
     * result leaves mData and the screen unchanged.
     */
    private void getData() {
        mDispose.add(

                Observable.fromCallable(new Callable<ArrayList<CrossStitch>>() {
                            @Override
                            public ArrayList<CrossStitch> call() {
                                // Patterns with IsWeek 1 are left out; weekly content enters the
                                // list only as the WeeklyBean header.
                                return (ArrayList<CrossStitch>) CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.IsWeek.notEq(1)).build().list();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<CrossStitch>>() {
                            @Override
                            public void accept(ArrayList<CrossStitch> crossStitchArrayList) {
                                if (crossStitchArrayList != null && crossStitchArrayList.size() > 0) {

                                    List<Object> objectArrayList = new ArrayList<>();

                                    List<?> listFromMemory = BSInnerRmdManager.getInstance().newGetInnerRmdList(getActivity());
                                    // mData is cleared only once the query result is in hand, so
                                    // the old rows stay visible during the io work.
                                    mData.clear();
                                    int position = SpUtil.getInt("current_position", 37);
                                    // If more than one past the stored position exceeds the
                                    // fetched count, the cut is capped so that it holds every row.
                                    // With current_position 37 and 100 rows, endPosition is 37 and
                                    // the sublist below holds rows 0..35 (36 items).
                                    final int endPosition = position - 1 > crossStitchArrayList.size() ? crossStitchArrayList.size() + 1 : position;

                                    // move the last six items (all, when fewer) to the front
                                    List<CrossStitch> datas = crossStitchArrayList.subList(0, endPosition - 1);
                                    // datas is a view over crossStitchArrayList, so removeAll and
                                    // addAll reorder that list as well, while lastSix is a
                                    // separate copy. With 36 rows, rows 30..35 move to the front,
                                    // followed by rows 0..29.
                                    List<CrossStitch> lastSix = new ArrayList<>();
                                    lastSix.addAll(datas.subList(Math.max(0, datas.size() - 6), datas.size()));
                                    datas.removeAll(lastSix);
                                    datas.addAll(0, lastSix);

                                    // The merge puts a recommendation at slot 1 and at each
                                    // multiple of 11 while one is left, and patterns everywhere
                                    // else. With 20 patterns and 2 recommendations: slot 0 is
                                    // pattern 0, slot 1 rec 0, slots 2..10 patterns 1..9, slot 11
                                    // rec 1, slots 12..21 patterns 10..19.
                                    if (listFromMemory != null) {
                                        int datasSize = datas.size();
                                        int innerSize = listFromMemory.size();
                                        int index = 0;
                                        for (int i = 0; i < datasSize + innerSize; i++) {
                                            // When there are no recommendations, slot 1 falls
                                            // through to the pattern branch, since 1 is not a
                                            // multiple of 11.
                                            if (i == 1 && innerSize > 0) {
                                                objectArrayList.add(listFromMemory.get(0));
                                            } else {
                                                if (i != 0 && i % 11 == 0) {
                                                    // Slot 11 takes recommendation 1 and slot 22 takes
                                                    // recommendation 2; slot 0 is excluded, so
                                                    // recommendation 0 appears only at slot 1.
                                                    int position_i = i / 11;
                                                    if (position_i < innerSize) {
                                                        objectArrayList.add(listFromMemory.get(position_i));
                                                    } else {
                                                        if (index < datasSize) {
                                                            objectArrayList.add(datas.get(index));
                                                            index++;
                                                        } else {
                                                            // The loop ends as soon as patterns run out, so
                                                            // later recommendations are not placed; with 5
                                                            // patterns and 3 recommendations only the first one
                                                            // appears.
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    if (index < datasSize) {
                                                        objectArrayList.add(datas.get(index));
                                                        index++;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else
                                        objectArrayList.addAll(datas);

                                    mData.addAll(objectArrayList);
                                    // The newest weekly bean by insert time is put at index 0,
                                    // ahead of everything else. startWeekTimer and
                                    // LibraryItemDecoration rely on index 0 being this header;
                                    // notifyUpdate adds it there when none was stored.
                                    List<WeeklyBean> weeklyBeanList = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder().orderDesc(WeeklyBeanDao.Properties.DataInsertTime).build().list();
                                    // After this insert every merged row moves down one, so the
                                    // first recommendation sits at adapter position 2.
                                    if (weeklyBeanList != null && weeklyBeanList.size() > 0) {
                                        mData.add(0, weeklyBeanList.get(0));
                                    }

                                    // A full refresh, because the order, the header and the size
                                    // may all have changed.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }));
    }

    private void initView() {
        mRv = (RecyclerView) findViewById(R.id.rv_list);
        mRv.setNestedScrollingEnabled(false);
        mRv.setHasFixedSize(true);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingDialog(getActivity());
            }
        });
        // Exposes this fragment as the weekly-counter listener through the public field.
        getWeeklyCounterListener =this;
    }

    private void initData() {
        // Registers one receiver for eight local actions, sets up the grid and the adapter around
        // a fresh mData, then starts the first load and the daily countdown.
        mReceiver = new DataChangeBroadcast();
        IntentFilter updateIntentFilter = new IntentFilter("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA");
        updateIntentFilter.addAction("elmefen.crossstitch.NOTIFY_NEW_UPDATE_DATA");
        updateIntentFilter.addAction("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA");
        updateIntentFilter.addAction("elmefen.crossstitch.TIME_TICKER");
        updateIntentFilter.addAction("cross_stitch_update_picture");
        updateIntentFilter.addAction("single_item_delete");
        updateIntentFilter.addAction("elmefen.crossstitch.update_picture_complete");
        updateIntentFilter.addAction("elmefen.crossstitch_update_data_enough");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, updateIntentFilter);
        // Two vertical columns; LibraryItemDecoration reads each child's span index to choose its
        // margins.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setAutoMeasureEnabled(true);

        mRv.setLayoutManager(staggeredGridLayoutManager);
        mRv.addItemDecoration(new LibraryItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_12dp)));

        mData = new ArrayList<Object>();
        // The adapter gets the mData reference itself, and each change to mData in this class is
        // followed by a notify call on mAdapter.
        mAdapter = new LibraryAdapter(mData, getActivity(), mRv);
        mAdapter.setGetWeeklyCounterListener(this);
        mRv.setAdapter(mAdapter);
        getData();
        // The remaining time comes from DailyUpdateManager; if it returns -999, startTimer creates
        // no daily countdown.
        startTimer(DailyUpdateManager.getInstance().getRemainingTime());
        ((MainActivity) getActivity()).getFreeData();

    }

    private void startTimer(long remainingTime) {
        // Cancelling first means at most one daily countdown ticks, since this is the only place
        // one is created.
        cancelTimer();
        if (remainingTime == -999) {
            return;
        }
        dailyTimeUtil = new DailyTimeUtil(remainingTime, INTERVAL);
        dailyTimeUtil.start();
    }

    private void cancelTimer() {
        if (dailyTimeUtil != null) {
            dailyTimeUtil.cancel();
            dailyTimeUtil = null;
        }
    }

    public void startWeekTimer(long time) {
        cancelWeekTimer();
        // Without network no weekly countdown is created, so getWeeklyCounterTime reports -1.
        if (DailyUpdateManager.getInstance().isNoNet())
            return;
        weeklyTimeUtil = new WeeklyTimeUtil(time, INTERVAL);
        weeklyTimeUtil.start();
        // One second after the start, the header at adapter position 0 is rebound to show the
        // running countdown; this is skipped if the timer was cancelled or its getTime is no
        // longer positive.
        MHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached by the time this post runs.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((weeklyTimeUtil != null && weeklyTimeUtil.getTime() > 0))
                            mAdapter.notifyItemChanged(0);
                    }
                });
            }
        }, 1000);
    }

    private void cancelWeekTimer() {
        if (weeklyTimeUtil != null) {
            weeklyTimeUtil.cancel();
            weeklyTimeUtil = null;
        }
    }

    /**
     * Asks DailyUpdateManager to reset its schedule and restarts the daily countdown from the new
     * remaining time, both on success and on a network error; on a network error, waitingForNet is
     * called first.
     */
    private void updateTimerCounter(boolean isUpdate) {
        DailyUpdateManager.getInstance().resetTimer(getActivity(), new DailyCheckResultListener() {
            @Override
            public void onCheckSuccess() {
                // Posted through MHANDLER, so startTimer runs on that handler's looper whatever
                // thread the callback arrives on.
                MHANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startTimer(DailyUpdateManager.getInstance().getRemainingTime());
                    }
                });
            }

            @Override
            public void onNetError() {
                DailyUpdateManager.getInstance().waitingForNet();
                MHANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startTimer(DailyUpdateManager.getInstance().getRemainingTime());
                    }
                });
            }
        });
    }

    private void dailyNewJudge() {
        // A nonzero flag means new daily data is due; it is cleared only after the batch update
        // and the timer reset have been started.
        if (SpUtil.getInt("alarm_has_new_data", 0) == 0)
            return;
        updateNewData();
        updateTimerCounter(true);
        SpUtil.putInt("alarm_has_new_data", 0);
    }

    private void dailyWeekJudge() {
        if (SpUtil.getInt("alarm_has_new_weekdata", 0) == 0)
            return;
        // The flag is cleared right after the request starts, not in the callbacks, so a slow
        // reply doesn't cause a second request on the next 1500 ms tick.
        WeeklyDataManager.getInstance().resetTimer(getActivity(), new DailyCheckResultListener() {
            @Override
            public void onCheckSuccess() {
                // Both callbacks check for a missing or finishing activity, since the reply may
                // arrive after the fragment has left.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((MainActivity) getActivity()).getFreeData();
            }

            @Override
            public void onNetError() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((MainActivity) getActivity()).getFreeData();
            }
        });
        SpUtil.putInt("alarm_has_new_weekdata", 0);
    }

    private void updateNewData() {
        // Once the branch below sets this to 1, every later call returns at once.
        int updateDone = SpUtil.getInt("could_update_newdata_xxx", 0);
        //如果已经更新完毕
        if (updateDone == 1)
            return;
        List<CrossStitch> sectionDatasList = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.IsWeek.notEq(1)).build().list();
        int position = SpUtil.getInt("current_position", 37);
        // When the stored position is past the last pattern, every pattern loses its new mark, in
        // memory and in the database, and the done flag is set so no further batches are released.
        if (position > sectionDatasList.size()) {
            for (Object sectionData : mData) {
                if (sectionData instanceof CrossStitch)
                    ((CrossStitch) sectionData).setIsNew(0);
            }
            mAdapter.notifyDataSetChanged();
            for (CrossStitch sectionDatas : sectionDatasList) {
                sectionDatas.setIsNew(0);
            }
            CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().updateInTx(sectionDatasList);
            SpUtil.putInt("could_update_newdata_xxx", 1);
            return;
        }
        // All new marks are cleared before the next batch is marked, so only the latest batch
        // stays new.
        for (CrossStitch sectionDatas : sectionDatasList) {
            sectionDatas.setIsNew(0);
        }

        // Batches have up to six rows and start at index position-1. With position 37 and 100
        // patterns, indices 36..41 are marked and current_position becomes 43; getData then cuts
        // at 42 rows and moves exactly those six to the front. With position 98, only indices
        // 97..99 are marked.
        int updateSize = 6;
        if (position + updateSize > sectionDatasList.size()) {
            for (int i = position - 1; i < sectionDatasList.size(); i++) {
                sectionDatasList.get(i).setIsNew(1);
            }
        } else {
            for (int i = position - 1; i < position - 1 + updateSize; i++) {
                sectionDatasList.get(i).setIsNew(1);
            }
        }
        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().updateInTx(sectionDatasList);
        // The stored position grows by six even for a short last batch, so 98 becomes 104 and the
        // next call takes the done branch above.
        SpUtil.putInt("current_position", position += updateSize);
        // Reloads so the new batch shows at the front of the grid.
        getData();
    }

    /**
     * Spaces the grid cells evenly and leaves the header at position 0 flush with the edges.
     */
    public class LibraryItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public LibraryItemDecoration(int dimens) {
            this.spacing = dimens;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position 0 is the weekly header whenever getData or notifyUpdate has placed
            // one.
            int position = parent.getChildAdapterPosition(view);
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            // the first item gets no spacing
            if (position == 0) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                // The right column (span 1) gets only a right margin, while the left column gets
                // both sides. The gap between the columns and at each outer edge is therefore one
                // spacing.
                if (spanIndex == 1) {
                    outRect.right = spacing;
                    outRect.left = 0;
                } else {
                    outRect.left = outRect.right = spacing;
                }
                // Half above and half below add up to one spacing between rows; an odd spacing
                // loses a pixel to integer division, so 25 gives 12 + 12.
                outRect.bottom = spacing / 2;
                outRect.top = spacing / 2;
            }
        }
    }

    private static class InternalHandler extends Handler {
    }

    @Override
    public long onGetWeeklyCounterTime() {
        return getWeeklyCounterTime();
    }

    public long getWeeklyCounterTime() {
        // -1 tells the caller that no weekly countdown is running.
        if (weeklyTimeUtil == null) {
            return -1;
        } else {
            return weeklyTimeUtil.getTime();
        }
    }
}
