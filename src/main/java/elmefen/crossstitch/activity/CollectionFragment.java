/*
 * Shows the collected cross-stitch patterns in a two-column staggered grid. When there are none,
 * it shows an empty view with a looping hint animation of a finger tapping a phone and a heart
 * popping up. onCreateViewLazy builds the views, registers a local broadcast receiver and starts a
 * background database query whose result picks between the grid and the animated empty state. The
 * animation is a chain: fingerMove, then switchPressFinger, then fingerMoveBack and scaleHeartUp,
 * then scaleHeartDown, which reposts fingerMove after 2000 ms. The isNull flag and the static
 * handler's pending runnables keep the chain alive, and closeAnim clears both to stop it.
 */
package elmefen.crossstitch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.CollectionAdapter;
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

public class CollectionFragment extends IBaseFragment {
    private CollectionAdapter mAdapter;
    private TextView mTvNone;
    /**
     * Backing list handed to mAdapter, so the adapter reads this same list; every change to it is
     * followed by the matching notify call so the grid stays in step.
     */
    private List<CrossStitch> crossStitches;
    private RecyclerView mRvList;
    private TwinklingRefreshLayout refreshLayout;
    private DataChangeBroadcast mReceiver;
    /**
     * Static, so one handler is shared by every instance of this fragment; all delayed animation
     * steps are posted here, which lets removeHandler cancel them all at once.
     */
    public static final InternalHandler MYHANDLER = new InternalHandler();
    private RelativeLayout mRlParent;
    private ImageView mIvPhone;
    private ImageView mIvFinger;
    /**
     * Scratch coordinates recomputed on each run of fingerMove and fingerMoveBack; fingerMove also
     * overwrites endX/endY with the heart's margins on its first run.
     */
    private int startX, startY;
    private int endX, endY;
    /**
     * The heart's layout margins are set only on the first fingerMove; later loops reuse them.
     */
    private boolean mHeartPlaced;
    private ImageView mIvCollect1;
    private long mLastTime = 0;
    private PopupWindow mPopupWindow;
    /**
     * Gates the animation loop: fingerMove only chains to switchPressFinger, and scaleHeartDown only
     * reposts fingerMove, while this is true. closeAnim sets it false to stop the loop after the
     * current step.
     */
    private boolean isNull = true;


    /**
     * Plain Handler subclass with no overrides, used only for postDelayed and for clearing pending
     * runnables.
     */
    private static class InternalHandler extends Handler {
    }

    /**
     * Linear search by name that returns the first matching position, or -1 when no entry has that
     * name.
     */
    private int getDeleteIndex(String images_id) {
        for (int i = 0; i < crossStitches.size(); i++) {
            if (crossStitches.get(i).getName().equals(images_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the phone, finger and heart views that the hint animation moves, plus the empty-state
     * container that holds them.
     */
    private void initAnim() {
        mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        mIvFinger = (ImageView) findViewById(R.id.iv_finger);
        mIvCollect1 = (ImageView) findViewById(R.id.iv_collect1);
    }

    /**
     * Must run after initView, because it uses mRvList.
     */
    private void initData() {
        mReceiver = new DataChangeBroadcast();
        // Only these three actions reach the receiver, so onReceive never sees any other action
        // from this registration.
        IntentFilter intentFilter = new IntentFilter("elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA");
        intentFilter.addAction("cross_stitch_update_picture");
        intentFilter.addAction("elmefen.crossstitch.update_picture_complete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
        crossStitches = new ArrayList<>();

        mAdapter = new CollectionAdapter(getActivity(), crossStitches, mRvList);
        mRvList.setAdapter(mAdapter);
        // Two vertical columns whose items keep their own heights.
        mRvList.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        // Spacing between cards is taken from the 6dp dimension resource, in pixels.
        mRvList.addItemDecoration(new WorkItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_6dp)));

        // Nested scrolling is turned off, so the list does not pass scroll deltas to a nesting
        // parent.
        mRvList.setNestedScrollingEnabled(false);
    }

    private void initEvent() {
        setData();
    }

    private void initView() {
        mRvList = (RecyclerView) findViewById(R.id.rv_list);
        mTvNone = (TextView) findViewById(R.id.tv_none);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mTvNone.setText(R.string.collection_none);
    }

    /**
     * Loads every row with Collected equal to 1 and appends it to crossStitches; this runs once
     * per view creation on a freshly made list, so nothing is doubled.
     */
    private void setData() {
        Observable.fromCallable(new Callable<List<CrossStitch>>() {
            @Override
            public List<CrossStitch> call() {
                return CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder()
                        .where(CrossStitchDao.Properties.Collected.eq(1))
                        .build().list();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CrossStitch>>() {
                    @Override
                    public void accept(@NonNull List<CrossStitch> uploadImages) {
                        // A non-empty result shows the grid and stops the hint loop. An empty
                        // result shows the empty view, sets isNull and starts the loop.
                        if (uploadImages.size() > 0) {
                            crossStitches.addAll(uploadImages);
                            mAdapter.notifyDataSetChanged();
                            mRlParent.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            mTvNone.setVisibility(View.GONE);
                            closeAnim();
                        } else {
                            mRlParent.setVisibility(View.VISIBLE);
                            mTvNone.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            isNull = true;
                            fingerMove();
                        }
                    }
                });
    }



    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_complete2);
        initView();
        initData();
        initEvent();
        initAnim();
    }

    /**
     * Runs one tap after the finger arrives. At 300 ms the pressed image is shown; at 1200 ms the
     * normal image returns and the finger slides back; at 1400 ms, midway through that 700 ms
     * retreat, the heart appears and grows.
     */
    private void switchPressFinger() {
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvFinger.setImageResource(R.drawable.sec_click_ing);
            }
        }, 300);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvFinger.setImageResource(R.drawable.sec_click_normal);
                fingerMoveBack();

            }
        }, 1200);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvCollect1.setVisibility(View.VISIBLE);
                scaleHeartUp();
            }
        }, 1400);

    }

    /**
     * Setting isNull to false stops a chain step whose animation is already running from
     * continuing. Clearing the handler drops any tap, retreat, heart or 2000 ms restart that is
     * still pending.
     */
    public void closeAnim() {
        isNull = false;
        removeHandler();
    }

    /**
     * Hides the heart, then slides the finger from just beyond the phone's lower-right corner to a
     * point 70% across and 20% down the phone, fading it in over 700 ms.
     */
    public void fingerMove() {
        mIvCollect1.setVisibility(View.GONE);
        startX = (int) mIvPhone.getX() + mIvPhone.getWidth() + 20;
        startY = (int) mIvPhone.getY() + mIvPhone.getHeight() + 20;
        // Width is divided before multiplying, so it is truncated first. For example, phone x=100
        // and width=305 give startX=100+305+20=425 and endX=100+30*7=310. With y=50 and
        // height=500, startY=570 and endY=50+100=150.
        endX = (int) mIvPhone.getX() + mIvPhone.getWidth() / 10 * 7;
        endY = (int) mIvPhone.getY() + mIvPhone.getHeight() / 5;
        // TranslateAnimation treats these values as pixel offsets from the finger view's own
        // laid-out position.
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
        translateAnimation.setDuration(700);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Continues the chain only while the empty state is still wanted.
                if (isNull) {
                    switchPressFinger();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(700);
        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after keeps the finger at its end point and full opacity until the next animation
        // replaces it.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        mIvFinger.setVisibility(View.VISIBLE);
        mIvFinger.startAnimation(animationSet);
      /*  红心位置*/
        if (!mHeartPlaced) {
            mHeartPlaced = true;
            // The heart sits 20 px left of and 18 px above the finger's end point; with the
            // numbers above, its margins become (290, 132).
            endX = (int) mIvPhone.getX() + mIvPhone.getWidth() / 10 * 7 - 20;
            endY = (int) mIvPhone.getY() + mIvPhone.getHeight() / 5 - 18;
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(endX, endY, 0, 0);
            mIvCollect1.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Reverses the slide in fingerMove, fading the finger out over 700 ms.
     */
    public void fingerMoveBack() {
        startX = (int) mIvPhone.getX() + mIvPhone.getWidth() + 20;
        startY = (int) mIvPhone.getY() + mIvPhone.getHeight() + 20;
        endX = (int) mIvPhone.getX() + mIvPhone.getWidth() / 10 * 7;
        endY = (int) mIvPhone.getY() + mIvPhone.getHeight() / 5;
        // Same coordinates as fingerMove with from and to swapped, and no fill-after on the
        // translation itself.
        TranslateAnimation translateAnimation = new TranslateAnimation(endX, startX, endY, startY);
        translateAnimation.setDuration(700);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(700);
        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after on the set leaves the finger invisible at its starting corner until
        // fingerMove runs again.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        mIvFinger.setVisibility(View.VISIBLE);
        mIvFinger.startAnimation(animationSet);

    }

    /**
     * Passing null removes every pending runnable and message on the shared handler, including
     * ones posted by any other instance of this fragment.
     */
    public void removeHandler() {
        MYHANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    protected void a() {
        super.a();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        removeHandler();
        closeAnim();
    }

    /**
     * The heart pops in from scale 0 to 1 around its centre over 200 ms, then scaleHeartDown shrinks it.
     */
    public void scaleHeartUp() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains straight into the shrink without checking isNull; the stop check comes
                // later in scaleHeartDown's delayed restart.
                scaleHeartDown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIvCollect1.setAnimation(scaleAnimation);
    }

    /**
     * Shrinks the heart from full size to 80% around its centre over 300 ms and keeps it there. It
     * then waits 2000 ms and restarts fingerMove only if isNull is still true.
     */
    public void scaleHeartDown() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This post is also cleared by removeHandler, so closeAnim can cancel a restart
                // that is still waiting.
                MYHANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isNull) {
                            fingerMove();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIvCollect1.setAnimation(scaleAnimation);
    }


    /**
     * 广播接收器
     */
    private class DataChangeBroadcast extends BroadcastReceiver {

        /**
         * Maps the action to a small code first, then dispatches on it; an action with no case
         * leaves code at -1, and nothing happens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getAction();
            int code = -1;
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
                    // The changed pattern arrives as a serializable extra; its name is the key
                    // used to find it in the list.
                    CrossStitch crossStitch = (CrossStitch) intent.getSerializableExtra("key_image_name");
                    String images_id = crossStitch.getName();
                    int deleteIndex = getDeleteIndex(images_id);
                    String fromWhere = intent.getStringExtra("from_update");
                    // A broadcast whose from_update extra is "collection" is ignored before any
                    // change is made.
                    if ("collection".equals(fromWhere)) {
                        return;
                    }
                    // A delete removes the first entry with that name, if present. When the list
                    // empties, the view switches back to the empty state and the hint loop
                    // restarts.
                    if (intent.getBooleanExtra("single_item_delete", false)) {//true说明是单个删除，从collection删除
                        if (deleteIndex != -1) {
                            crossStitches.remove(deleteIndex);
                            mAdapter.notifyItemRemoved(deleteIndex);
                            if (crossStitches.size() == 0) {
                                mRlParent.setVisibility(View.VISIBLE);
                                mTvNone.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                isNull = true;
                                fingerMove();
                            }
                        }
                    } else {
                        // Any other notice of this action inserts the pattern at the top, with no
                        // check for an existing entry of the same name, and stops the hint loop.
                        crossStitches.add(0, crossStitch);
                        mAdapter.notifyItemInserted(0);
                        if (crossStitches.size() > 0) {
                            mRlParent.setVisibility(View.GONE);
                            mTvNone.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            closeAnim();
                        }
                    }
                    break;
                // Picture update: replaces the entry with the same name in place. A name not in
                // the list is ignored, so this path never adds to the collection.
                case 1:
                    int index = -1;
                    CrossStitch crossStitch1 = (CrossStitch) intent.getSerializableExtra("cross_stitch");
                    for (int i = 0, size = crossStitches.size(); i < size; i++) {
                        if (crossStitch1.getName().equals(crossStitches.get(i).getName())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        crossStitches.set(index, crossStitch1);
                        mAdapter.notifyItemChanged(index);
                    }
                    break;
                // Same in-place replacement by name, reading the pattern from the "data" extra.
                case 2:
                    CrossStitch crossStitch2 = (CrossStitch) intent.getSerializableExtra("data");
                    int index1 = -1;
                    for (int i = 0, size = crossStitches.size(); i < size; i++) {
                        if (crossStitch2.getName().equals(crossStitches.get(i).getName())) {
                            index1 = i;
                            break;
                        }
                    }
                    if (index1 != -1) {
                        crossStitches.set(index1, crossStitch2);
                        mAdapter.notifyItemChanged(index1);
                    }
                    break;
                case 3:
                    int index3 = -1;
                    CrossStitch crossStitch3 = (CrossStitch) intent.getSerializableExtra("data");
                    for (int i = 0, size = crossStitches.size(); i < size; i++) {
                        // instanceof is false for a null entry, so a null slot is skipped before
                        // getName would be called on it.
                        if (crossStitches.get(i) instanceof CrossStitch
                                && crossStitch3.getName().equals(crossStitches.get(i).getName())) {
                            index3 = i;
                            break;
                        }
                    }
                    if (index3 != -1) {
                        crossStitches.set(index3, crossStitch3);
                        mAdapter.notifyItemChanged(index3);
                    }
                    break;
            }
        }
    }
}
