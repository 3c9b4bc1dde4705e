/*
 * Lists the cross-stitch patterns marked as drawn in a two-column staggered grid, and switches to
 * an empty-state layout when there are none. onCreateViewLazy finds the views, and initData then
 * wires the adapter, registers a local broadcast receiver for four actions, and loads rows with
 * IsDraw equal to 1 on an io thread, delivering them on the main thread. After that, the receiver
 * keeps mDatas and the adapter in step by name: most actions replace a matching entry in place,
 * while a picture update for an unknown name inserts it at the top. onDestroy unregisters the
 * receiver.
 */
package elmefen.crossstitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.CompleteAdapter;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.view.WorkItemDecoration;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CompleteFragment extends IBaseFragment {
    private RecyclerView mRvList;
    private CompleteAdapter completeAdapter;
    private LinearLayout mLlNone;
    private DataChangeBroadcast mReceiver;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * Backing list handed to completeAdapter; each change is paired with the matching notify call.
     */
    private List<CrossStitch> mDatas;

    @Override
    protected void releaseView() {
        super.releaseView();
    }

    /**
     * Returns the first position whose name matches, or -1 when none does.
     */
    private int getDeleteIndex(String images_id) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getName().equals(images_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Must run after initView, because it configures mRvList and later shows or hides the views
     * initView found.
     */
    private void initData() {
        mDatas = new ArrayList<>();
        completeAdapter = new CompleteAdapter(getActivity(), mDatas, mRvList);
        mRvList.setAdapter(completeAdapter);
        mRvList.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        mRvList.addItemDecoration(new WorkItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_6dp)));
        mRvList.setNestedScrollingEnabled(false);
        mReceiver = new DataChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA");
        intentFilter.addAction("cross_stitch_update_picture");
        intentFilter.addAction("elmefen.crossstitch.update_picture_complete");
        // Unlike the collection screen, this registration also listens for "single_item_delete",
        // so code 2 in onReceive can occur here.
        intentFilter.addAction("single_item_delete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);

        Observable.fromCallable(new Callable<List<CrossStitch>>() {
            @Override
            public List<CrossStitch> call() {
                return CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder()
                        .where(CrossStitchDao.Properties.IsDraw.eq(1))
                        .build().list();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CrossStitch>>() {
                    @Override
                    public void accept(@NonNull List<CrossStitch> uploadImages) {
                        // Both a null and an empty result show the empty layout and hide the list.
                        if (uploadImages != null && uploadImages.size() > 0) {
                            mDatas.addAll(uploadImages);
                            completeAdapter.notifyDataSetChanged();
                            mLlNone.setVisibility(View.GONE);
                            twinklingRefreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLlNone.setVisibility(View.VISIBLE);
                            twinklingRefreshLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initView() {
        mRvList = (RecyclerView) findViewById(R.id.rv_list);
        mLlNone = (LinearLayout) findViewById(R.id.ll_none);
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_complete);
        // initData replaces this list with a new one before the adapter is built, so the adapter
        // and the receiver use the list created there.
        mDatas = new ArrayList<>();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching this fragment once
        // it is being destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 广播接收器
     */
    private class DataChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getAction();
            int code = -1;
            // Maps the action string to a code; an action with no case leaves -1, and nothing
            // matches below.
            switch (what) {
                case "elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA":
                    code = 0;
                    break;
                case "cross_stitch_update_picture":
                    code = 1;
                    break;
                case "single_item_delete":
                    code = 2;
                    break;
                case "elmefen.crossstitch.update_picture_complete":
                    code = 3;
                    break;
            }
            switch (code) {
                case 0:
                    // Makes the list visible, then replaces the entry with the same name. An
                    // unknown name is ignored and the empty layout is left as it was.
                    twinklingRefreshLayout.setVisibility(View.VISIBLE);
                    CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("key_image_name");
                    String images_id = crossStitch.getName();
                    int deleteIndex = getDeleteIndex(images_id);
                    if (deleteIndex != -1) {
                        mDatas.set(deleteIndex, crossStitch);
                        completeAdapter.notifyItemChanged(deleteIndex);
                    }
                    break;
                case 1:
                    twinklingRefreshLayout.setVisibility(View.VISIBLE);
                    CrossStitch crossStitch1;
                    crossStitch1 = (CrossStitch) intent.getSerializableExtra("cross_stitch");
                    // Only this branch hides the empty layout, because only this branch can add an
                    // item to a list that may be empty.
                    mLlNone.setVisibility(View.GONE);
                    int index = -1;
                    for (int i = 0, size = mDatas.size(); i < size; i++) {
                        if (crossStitch1.getName().equals(mDatas.get(i).getName())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        mDatas.set(index, crossStitch1);
                        completeAdapter.notifyItemChanged(index);
                    } else {
                        mDatas.add(0, crossStitch1);
                        completeAdapter.notifyItemInserted(0);
                    }
                    break;
                case 2:
                    twinklingRefreshLayout.setVisibility(View.VISIBLE);
                    CrossStitch crossStitch2 = (CrossStitch) intent.getSerializableExtra("data");
                    int index2 = -1;
                    for (int i = 0, size = mDatas.size(); i < size; i++) {
                        // instanceof is false for a null entry, so null slots are skipped without
                        // calling getName on them.
                        if (mDatas.get(i) instanceof CrossStitch
                                && crossStitch2.getName().equals(mDatas.get(i).getName())) {
                            index2 = i;
                            break;
                        }
                    }
                    if (index2 != -1) {
                        mDatas.set(index2, crossStitch2);
                        completeAdapter.notifyItemChanged(index2);
                    }
                    break;
                // Replaces a matching entry in place, like the branches above, but leaves the
                // visibility of the list and the empty layout unchanged.
                case 3:
                    CrossStitch crossStitch3 = (CrossStitch) intent.getSerializableExtra("data");
                    int index3 = -1;
                    for (int i = 0, size = mDatas.size(); i < size; i++) {
                        if (mDatas.get(i) instanceof CrossStitch
                                && crossStitch3.getName().equals(mDatas.get(i).getName())) {
                            index3 = i;
                            break;
                        }
                    }
                    if (index3 != -1) {
                        mDatas.set(index3, crossStitch3);
                        completeAdapter.notifyItemChanged(index3);
                    }
                    break;
            }

        }
    }
}
