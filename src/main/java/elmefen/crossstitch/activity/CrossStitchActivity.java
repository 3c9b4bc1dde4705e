/*
 * Runs the screen where one cross-stitch pattern is filled in. A worker thread loads the pattern
 * row named by the "path" extra, either building a fresh board from an image or restoring saved
 * progress, and posts message 2 or 3 to MyHandler, which reveals the controls or hides the canvas.
 * CrossStitchView then drives the screen through listener callbacks such as update, finish,
 * unFinish and everyCharRemain. The palette grid, finishedColors, protectColors and
 * selectedCharPos are shared state kept in step by the adapter, onClick and those callbacks.
 * Progress goes back to the database and a thumbnail file on back, on stop, when the view asks,
 * and once more on completion.
 */
package elmefen.crossstitch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.OnePiece;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.AdUtil;
import elmefen.crossstitch.util.AnimUtil;
import elmefen.crossstitch.util.ByteUtil;
import elmefen.crossstitch.util.ClickProxy;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.DialogUtil;
import elmefen.crossstitch.util.FileUtil;
import elmefen.crossstitch.util.ImageJiami;
import elmefen.crossstitch.util.ModelCopyUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.TimeUtils;
import elmefen.crossstitch.util.ToastUtil;
import elmefen.crossstitch.view.ChangeColorView;
import elmefen.crossstitch.view.ColorChoiceView;
import elmefen.crossstitch.view.CrossStitchView;
import elmefen.crossstitch.view.CutAllErrorDialog;
import elmefen.crossstitch.view.GridSpacingItemDecoration;
import elmefen.crossstitch.view.LockColorDialog;
import elmefen.crossstitch.view.MyPreView;
import elmefen.crossstitch.view.PlayVedioWithGoldView;
import elmefen.crossstitch.view.PromptView;
import elmefen.crossstitch.view.RemoveAdDialog;

import com.synotix.ui.BSActivity;
import com.synotix.ui.BSApplication;
import com.synotix.ui.BSTrackManager;
import com.umeng.analytics.MobclickAgent;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the canvas listener and as the single click handler for the toolbar controls.
 * onClick dispatches on the view id.
 */
public class CrossStitchActivity extends BSActivity implements CrossStitchView.CrossStitchListener, View.OnClickListener {
    private LinearLayout errorTipsLayout;
    private LinearLayout content;
    private ProgressBar progressBar;
    public CrossStitchView crossStitchView;
    private RecyclerView recyclerView;
    /**
     * One flag per palette entry, indexed by palette position like colorsList. An entry is true
     * once that colour is marked done. The array is sized fresh on a first load and taken from the
     * view on restore.
     */
    public boolean[] finishedColors;
    /**
     * Holds one flag per palette position, true once the colour has been protected through the
     * lock button. On restore it comes from the row's saved protect data, and it reaches the view
     * through getProtectColors.
     */
    public boolean[] protectColors;
    private Dialog dialog;
    public ImageView eraser, model;
    public FrameLayout lock;
    public ImageView previewShow, narrow;
    public FrameLayout eraserAll;
    public ImageView ad;
    private ImageView back;
    private TextView errorCount;
    public TextView reciprocal;
    /**
     * Palette position of the chosen colour. The value 32 means no colour is chosen and the eraser
     * is active, which is why most uses check selectedCharPos < 32 before indexing. As a char, 32
     * is the space character that MyHandler treats as no selection.
     */
    public int selectedCharPos = 0;
    private CrossStitch crossStitch;
    private RelativeLayout toolLayout;
    /**
     * Set while the eraser is chosen and cleared when a palette colour is tapped.
     */
    private FrameLayout mRlAds;
    public boolean isCut;
    /**
     * Stops the banner listener from showing the banner again after further banner load events.
     */
    private boolean adLoadSucceeded;
    private RelativeLayout reciprocalLayout;
    private LinearLayout bottomLayout;
    public ArrayList<Integer> colorsList;
    private Dialog saveDialog;
    private FrameLayout animatorContainer;
    private ChangeColorView cardViewBack, cardViewFront;
    public CardView preViewLayout;
    private PromptView lockPro;
    public ImageView help;
    /**
     * Becomes true only for this screen after a rewarded video in the remove-ad dialog. Nothing in
     * this class writes it to preferences, unlike the remove_ad preference it reads.
     */
    private boolean isRemoveAd;
    /**
     * True once the pattern is complete, whether it was loaded as complete or finished here. Both
     * save paths, finish and the reward offer check it.
     */
    private boolean isFinish;
    private RelativeLayout gotCoinLayout;
    private TextView tvGold;
    private PlayVedioWithGoldView playVedioWithGoldView;
    /**
     * Receives the loader's result on the main thread (2 for success, 3 for failure) and
     * saveData's message 5.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Lets onWindowFocusChanged offer the reward view at most once per activity instance.
     */
    private boolean isPlay = true;
    private MyPreView preView;
    /**
     * Set false when loading starts and set true only by MyHandler's success case. Saving and the
     * update broadcast are skipped until then, so a board that never finished loading is not
     * written.
     */
    private boolean loadSuccess = false;
    private ColorChoiceAdapter colorChoiceAdapter;
    /**
     * When true, loading fills every cell but one and finish marks all colours done. It starts
     * false and nothing in this class assigns it again.
     */
    private boolean test = false;
    private Thread thread;

    /**
     * Shared static handler with no overridden behaviour. This class only clears its queue, in
     * onBackPressed.
     */
    public static final InteralHandler MHANDLER = new InteralHandler();
    private long rangeTime;

    private static class InteralHandler extends Handler {
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_cross_stitch;
    }

    @Override
    public boolean needHomeAd() {
        return true;
    }

    @Override
    protected void initListener() {
        lock.setOnClickListener(this);
        eraser.setOnClickListener(this);
        narrow.setOnClickListener(this);
        previewShow.setOnClickListener(this);
        eraserAll.setOnClickListener(this);
        ad.setOnClickListener(this);
        playVedioWithGoldView.setOnClickListener(this);
        model.setOnClickListener(this);
        errorTipsLayout.setOnClickListener(this);
        reciprocalLayout.setOnClickListener(this);
        help.setOnClickListener(this);
        // Back is wrapped in ClickProxy instead of going through the shared onClick. It calls
        // onBackPressed, so the button saves and broadcasts exactly as the system back key does.
        back.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
    }

    @Override
    protected void initView() {
        preView = findViewById(R.id.preview);
        playVedioWithGoldView = findViewById(R.id.playVedioWithGold);
        preViewLayout = findViewById(R.id.preview_layout);
        crossStitchView = findViewById(R.id.cross_stitch);
        errorTipsLayout = findViewById(R.id.error_layout);
        // The activity receives the canvas callbacks, and the mini preview is registered with the
        // canvas so the canvas feeds it directly.
        crossStitchView.setCrossStitchListener(this);
        crossStitchView.setPreViewListener(preView);
        recyclerView = findViewById(R.id.grid_view);
        toolLayout = findViewById(R.id.tool_layout);
        mRlAds = findViewById(R.id.ad_layout);
        reciprocalLayout = findViewById(R.id.reciprocal_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        content = findViewById(R.id.content);
        gotCoinLayout = findViewById(R.id.rl_gold);
        tvGold = findViewById(R.id.tv_gold);
        lock = findViewById(R.id.lock);
        eraser = findViewById(R.id.eraser);
        previewShow = findViewById(R.id.show_preview);
        eraserAll = findViewById(R.id.eraser_all);
        lockPro = findViewById(R.id.lock_pro);
        narrow = findViewById(R.id.narrow);
        model = findViewById(R.id.model);
        ad = findViewById(R.id.ad_forbidden);
        errorCount = findViewById(R.id.count);
        progressBar = findViewById(R.id.progressBar);
        reciprocal = findViewById(R.id.tv_reciprocal);
        back = findViewById(R.id.back);
        help = findViewById(R.id.help);
        // colorsList starts empty and is the very list object the adapter holds. The loader thread
        // refills it in place and MyHandler then notifies the adapter.
        colorsList = new ArrayList<>();
        colorChoiceAdapter = new ColorChoiceAdapter(this, colorsList);
        // The palette is laid out in eight columns, matching the span count given to the spacing
        // decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(8, getResources().getDimensionPixelSize(R.dimen.dimen_2dp), false));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(colorChoiceAdapter);
        animatorContainer = findViewById(R.id.container);
        cardViewBack = findViewById(R.id.background);
        cardViewFront = findViewById(R.id.front);
        // Draw mode is persisted under cross_model as 1 (the default) or 2, the same two values
        // the model button toggles between. The button icon mirrors the stored mode.
        int model_ = SpUtil.getInt("cross_model", 1);
        crossStitchView.setModel(model_);
        if (model_ == 2) {
            model.setImageResource(R.drawable.icon_two_finger_draw);
        } else {
            model.setImageResource(R.drawable.icon_one_finger_draw);
        }
        // lock_prompt counts the free protections left, starting from Constant.LOCK_PROMPT_NUMBER.
        // At zero the badge shows "+" instead of a number.
        int i = SpUtil.getInt("lock_prompt", Constant.LOCK_PROMPT_NUMBER);
        lockPro.setNumber(i > 0 ? "" + i : "+");
    }

    private void coinsSoundPool() {//播放金币音效
        // A new pool is built on each call. The sample is played from the load-complete callback,
        // since SoundPool can only play a sample once it has loaded. Playback is once, at volume
        // 0.3 on both channels and at normal rate.
        SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        final int sourceid = soundPool.load(BSApplication.getContext(), R.raw.coin, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = 0.3f;
                soundPool.play(sourceid, volume, volume, 1, 0, 1);
            }
        });
    }

    @Override
    protected void initData() {
        // The rewarded-coin view is hidden when the remove_ad preference is set. Otherwise it is
        // primed through haveVideo.
        if (SpUtil.getBoolean("remove_ad", false)) {//已经去除广告时，不显示此游戏广告控件
            playVedioWithGoldView.setVisibility(View.GONE);
        } else {
            playVedioWithGoldView.haveVideo(10);
        }
        // The loading dialog stays up until MyHandler handles message 2 or 3.
        dialog = DialogUtil.createLoadingDialog(this, "Loading");
        // Database reads and bitmap decoding run off the main thread, and results return only
        // through myHandler. colorsList and both flag arrays are written before message 2 is sent,
        // so the handler sees them complete.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadSuccess = false;
                    Intent intent = getIntent();
                    String path = intent.getStringExtra("path");
                    // get(0) throws when no row has this name, which lands in the catch below and
                    // posts failure message 3.
                    crossStitch = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(path)).build().list().get(0);
                    List<Integer> colorList = new ArrayList<>();
                    // A row counts as new when either isLock or isDraw is 0. The board is then
                    // built from the source image, both flags are set to 1 and the row is updated
                    // at once, so the next open takes the restore branch.
                    if (crossStitch.getIsLock() == 0 || crossStitch.getIsDraw() == 0) {
                        Bitmap bitmap;
                        // noAssert == 1 reads the image from the unzipped download folder as
                        // <path>.png. Any other value reads it from the app assets under the path
                        // name.
                        if (crossStitch.getNoAssert() == 1) {
                            bitmap = ImageJiami.getImageFromFile(CrossStitchActivity.this, Constant.DOWNLOAD_PATH_UNZIP + "/" + path + ".png");
                        } else {
                            bitmap = ImageJiami.getImageFromAssets(CrossStitchActivity.this, path);
                        }
                        // initFromBitmap returns the palette colours, so its size sets the length
                        // of both flag arrays, which start all false.
                        colorList = crossStitchView.initFromBitmap(bitmap);
                        finishedColors = new boolean[colorList.size()];
                        protectColors = new boolean[colorList.size()];
                        CrossStitch data = crossStitchView.getData();
                        // The board is marked unsaved so that leaving the screen still writes the
                        // first thumbnail.
                        crossStitchView.setSaved(false);
                        crossStitch.setIsDraw(1);
                        crossStitch.setIsLock(1);
                        ModelCopyUtil.copy(data, crossStitch);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
                        MobclickAgent.onEvent(CrossStitchActivity.this, getResources().getString(R.string.lock_picture));
                    } else {
                        // Test-only: every cell is marked filled except the bottom-right one, so
                        // one more correct cell completes the pattern.
                        if (test) {
                            boolean[][] fills = new boolean[crossStitch.getRows()][crossStitch.getColumns()];
                            for (int i = 0; i < crossStitch.getRows(); i++) {
                                for (int j = 0; j < crossStitch.getColumns(); j++) {
                                    fills[i][j] = true;
                                }
                            }
                            fills[crossStitch.getRows() - 1][crossStitch.getColumns() - 1] = false;
                            crossStitch.setFills(ByteUtil.boolMatrixToBytes(fills));
                        }
                        MobclickAgent.onEvent(CrossStitchActivity.this, getString(R.string.draw_picture));
                        // Restore path: the view rebuilds the board from the stored row and
                        // returns the palette. The selected colour comes from the row and the
                        // finished flags from the view.
                        colorList = crossStitchView.initFromDB(crossStitch);
                        selectedCharPos = crossStitch.getCharPos();
                        finishedColors = crossStitchView.getFinishedColors();
                        if (test) {
                            // Test-only: calls clearRemainNum on every colour's piece and hands
                            // the map back to the view.
                            Map<Character, OnePiece> map = crossStitchView.getCharMapOnePiece();
                            Set<Character> keys = map.keySet();
                            for (Character k : keys) {
                                OnePiece onePiece = map.get(k);
                                onePiece.clearRemainNum();
                                map.put(k, onePiece);
                            }
                            crossStitchView.setCharMapOnePiece(map);
                        }
                        protectColors = crossStitch.getProtectArr();
                        // A completed row sets isFinish, which stops later saves, completion
                        // handling and the reward offer.
                        if (crossStitch.getComplete() == 1) {
                            isFinish = true;
                        }
                    }
                    // colorsList is refilled in place instead of replaced, because the adapter
                    // keeps a reference to this exact list.
                    colorsList.clear();
                    colorsList.addAll(colorList);
                    Message msg = new Message();
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 3;
                    myHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // The banner is shown only when the SDK already has one and ads are not removed. Otherwise
        // its container is collapsed.
        if (SDKAgent.hasBanner("") && !SpUtil.getBoolean("remove_ad", false)) {
            SDKAgent.showBanner(this);
            mRlAds.setVisibility(View.VISIBLE);
        } else {
            SDKAgent.hideBanner(this);
            mRlAds.setVisibility(View.GONE);
        }
        // Handles banners that finish loading later. The first such load shows the banner unless
        // ads were removed, and adLoadSucceeded blocks any repeat.
        SDKAgent.setAdListener(new AdListener() {

            @Override
            public void onAdLoadSucceeded(AdBase adBase) {
                if ("banner".equalsIgnoreCase(adBase.type)) {
                    if (!SpUtil.getBoolean("remove_ad", false) && !adLoadSucceeded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SDKAgent.showBanner(CrossStitchActivity.this);
                                mRlAds.setVisibility(View.VISIBLE);
                                isRemoveAd = false;
                                adLoadSucceeded = true;
                            }
                        });
                    }

                }
            }

            @Override
            public void onAdError(AdBase adBase, String s, Exception e) {

            }

            @Override
            public void onAdNoFound(AdBase adBase) {

            }
        });
    }

    @Override
    public int getTipViewBottom() {
        // Returns the pixel bottom of the mistake banner while it is visible, and 0 otherwise.
        if (errorTipsLayout.getVisibility() == View.VISIBLE)
            return errorTipsLayout.getBottom();
        return 0;
    }

    @Override
    public void update(boolean onlyError) {
        // The view is null after onDestroy, and then nothing is updated.
        if (crossStitchView != null) {
            int errorCount = crossStitchView.getErrorNum();
            int cellRemainCount = crossStitchView.getRemainNum();
            // onlyError marks the eraser path. While mistakes remain, the banner is made
            // INVISIBLE, which keeps its space in the layout, and no counts are refreshed.
            if (onlyError) {//剪错误
                if (errorCount > 0) {
                    errorTipsLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                // updateState enables narrow in states 1 and 2, so the full refresh below runs
                // only in state 0.
                if (narrow.isEnabled()) {
                    return;
                }
                if (errorCount > 0) {
                    showMistakeView(errorCount);
                }
                // Reselects the current colour in the view and refreshes its done/total label.
                // This is skipped at 32, the eraser state.
                if (selectedCharPos < 32) {
                    crossStitchView.select((char) selectedCharPos);
                    reciprocal.setVisibility(View.VISIBLE);
                    OnePiece onePiece = crossStitchView.getCharMapOnePiece().get(crossStitchView.getSelectedCharPos());
                    if (onePiece != null)
                        reciprocal.setText((onePiece.getTotal() - onePiece.getRemainNum()) + "/" + onePiece.getTotal());
                }

            }
        }

    }

    @Override
    public void showMistakeView(int count) {
        // Showing the banner also enables the eraser. The count text is refreshed on every call.
        if (errorTipsLayout.getVisibility() != View.VISIBLE) {
            errorTipsLayout.setVisibility(View.VISIBLE);
            eraser.setEnabled(true);
        }
        errorCount.setText(getString(R.string.mistake) + count);
    }

    @Override
    public void everyCharRemain(char c, int remain, int total) {
        // The label counts cells done out of the colour's total. Progress uses a 0..1000 scale
        // over the whole board, and the multiply runs before the integer divide. Example: total
        // 400 and remain 100 give 1000*300/400 = 750.
        reciprocal.setText((total - remain) + "/" + total);
        progressBar.setProgress(1000 * (crossStitchView.getTotal() - crossStitchView.getRemainNum()) / crossStitchView.getTotal());
    }

    @Override
    public void finish(char c) {
        // Ignored once the pattern is complete, so a late callback cannot award coins or open the
        // share screen twice.
        if (!isFinish) {
            if (test) {
                for (int i = 0; i < finishedColors.length; i++) {
                    finishedColors[i] = true;
                }
            }
            // Finds the lowest-numbered unfinished colour other than the current one. With flags
            // [true,false,false] and selection 1, nextColor is 2. With [true,false,true] and
            // selection 1 it stays -1, meaning the current colour was the last.
            int finishCount = finishedColors.length;
            int nextColor = -1;
            for (int i = 0; i < finishCount; i++) {
                if (!finishedColors[i] && i != selectedCharPos) {
                    nextColor = i;
                    break;
                }
            }
            if (nextColor == -1) {
                if (selectedCharPos < 32) {
                    finishedColors[selectedCharPos] = true;
                }
                //全部填完
                crossStitch.setComplete(1);
                // Awards 80 coins, then saves while isFinish is still false. saveData returns
                // early once isFinish is true, so setting the flag before saving would leave the
                // completed row unstored.
                DbAction.addCoin("coin", 80);
                saveData();
                SDKAgent.hideBanner(this);
                // The share screen receives the completed row, and a local broadcast then
                // announces the completion to listeners.
                Intent intent1 = new Intent(this, ShareActivity.class);
                intent1.putExtra("data", crossStitch);
                startActivity(intent1);//全部填完，分享
                isFinish = true;
                Intent intent = new Intent();
                intent.setAction("elmefen.crossstitch.update_picture_complete");
                intent.putExtra("data", crossStitch);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                MobclickAgent.onEvent(CrossStitchActivity.this, getResources().getString(R.string.complete_picture));
                // This is Activity.finish(), not the listener's finish(char) overload. It closes
                // the screen.
                finish();
                return;
            }
            // The flip animation runs only while the current colour is not yet flagged finished.
            // It flips from the current colour's label and colour to the next colour's.
            if (selectedCharPos < 32) {
                if (!finishedColors[selectedCharPos]) {
                    animatorContainer.setVisibility(View.VISIBLE);
                    doChangeColorAnimation("" + crossStitchView.CHARS[nextColor], "" + crossStitchView.CHARS[crossStitchView.getSelectedCharPos()], crossStitchView.getCharMapOnePiece().get(crossStitchView.getSelectedCharPos()).getColor(), colorsList.get(nextColor));
                }
            }
            // The current colour is marked done, both in the flag array and in its palette cell,
            // before the selection moves on to nextColor.
            if (selectedCharPos < 32) {
                finishedColors[selectedCharPos] = true;
            }
            if (selectedCharPos < 32)
                ((ColorChoiceView) recyclerView.getChildAt(selectedCharPos)).setFinish(true);
            // nextColor is at least 0 here, because the -1 case returned above.
            selectedCharPos = nextColor;
            if (selectedCharPos < 32) {
                ((ColorChoiceView) recyclerView.getChildAt(selectedCharPos)).setmIsSelect(true);
                crossStitchView.select((char) nextColor);
                OnePiece onePiece = crossStitchView.getCharMapOnePiece().get((char) nextColor);
                if (onePiece != null)
                    reciprocal.setText((onePiece.getTotal() - onePiece.getRemainNum()) + "/" + onePiece.getTotal());
            }
            // A full rebind lets every palette cell pick up the new selected and finished flags.
            colorChoiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void unFinish(char c) {
        // The character value is used directly as the palette index, for the flag and the cell.
        if (finishedColors[c]) {
            finishedColors[c] = false;
            // getChildAt returns null when there is no child at that index, so only a present cell
            // is redrawn. The flag itself is cleared either way.
            if (recyclerView.getChildAt(c) != null)
                ((ColorChoiceView) recyclerView.getChildAt(c)).setFinish(false);
        }

    }

    @Override
    public boolean[] getProtectColors() {
        // Returns the field itself, so the view sees every change this class makes to protection
        // without any copying.
        return protectColors;
    }

    /**
     * Chains four stages on the overlay. The container scales 0 to 1.2 to 1 in 500 ms. The front
     * card (current label, colour start) then shrinks horizontally about its centre in 300 ms, and
     * the back card (next label, colour end) grows back in 300 ms. Finally disappearView shrinks
     * the container after a 200 ms delay over 300 ms, about 1.6 s in all. Each stage starts from
     * the previous stage's end listener.
     */
    private void doChangeColorAnimation(final String color_back, final String color_front, final int start, final int end) {
        showFront();
        cardViewBack.drawBack(color_back, end);
        cardViewFront.drawFront(color_front, start);
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(animatorContainer, "scaleX", 0f, 1.2f, 1f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(animatorContainer, "scaleY", 0f, 1.2f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa1, oa2);
        as.setDuration(500);
        as.start();
        final ScaleAnimation sa1 = new ScaleAnimation(1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(300);
        final ScaleAnimation sa2 = new ScaleAnimation(0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa2.setDuration(300);
        // Only oa1's end starts the next stage. oa2 has the same duration from the shared set, so
        // both scales are done by then.
        oa1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardViewFront.startAnimation(sa1);
                animatorContainer.setAnimation(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        sa1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The front card is swapped for the back at the midpoint, when the front has zero
                // width, which gives a card-flip look.
                cardViewFront.setAnimation(null);
                showBack();
                cardViewBack.startAnimation(sa2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        sa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardViewBack.setAnimation(null);
                disappearView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showFront() {
        cardViewBack.setVisibility(View.GONE);
        cardViewFront.setVisibility(View.VISIBLE);
    }

    private void showBack() {
        cardViewBack.setVisibility(View.VISIBLE);
        cardViewFront.setVisibility(View.GONE);
    }

    //    布局消失动画
    private void disappearView() {
        // The container is left scaled to 0 while still VISIBLE. The next flip starts again from
        // scale 0.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(animatorContainer, "scaleX", 1f, 0f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(animatorContainer, "scaleY", 1f, 0f);
        AnimatorSet as = new AnimatorSet();
        as.setStartDelay(200);
        as.playTogether(oa1, oa2);
        as.setDuration(300);
        as.start();
    }

    @Override
    public void enableCutBtn() {
        if (!eraser.isEnabled())
            eraser.setEnabled(true);
    }

    @Override
    public void hideMistakeView() {
        // GONE here frees the banner's space in the layout, unlike the INVISIBLE used in update.
        if (errorTipsLayout.getVisibility() == View.VISIBLE) {
            errorTipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateState(int model) {
        // State 0 disables the zoom-out button and hides the preview. States 1 and 2 both enable
        // the button and show the preview, and any other value changes nothing.
        switch (model) {
            case 0:
                narrow.setEnabled(false);
                preViewLayout.setVisibility(View.GONE);
                break;
            case 1:
                narrow.setEnabled(true);
                preViewLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                narrow.setEnabled(true);
                preViewLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pending handler messages are dropped first, so a late load or save message cannot act on
        // a screen that is closing.
        MHANDLER.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
        // Saves synchronously, so the row and thumbnail are current before the broadcast carries
        // the row.
        saveData();
        // The broadcast is sent only after a successful load. Without one, the row may never have
        // been read.
        if (loadSuccess) {
            Intent intent = new Intent();
            intent.setAction("cross_stitch_update_picture");
            intent.putExtra("cross_stitch", crossStitch);
            LocalBroadcastManager.getInstance(BSApplication.getContext()).sendBroadcast(intent);
        }
        setResult(RESULT_OK, new Intent());
        AdUtil.playAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock:
                // Lock does nothing in the eraser state or for a colour already protected. While
                // free protections remain, one is spent; after that the dialog offers protection
                // for 20 coins or for one rewarded video.
                if (selectedCharPos == 32)
                    break;
                if (protectColors[selectedCharPos])
                    break;
                if (SpUtil.getInt("lock_prompt", Constant.LOCK_PROMPT_NUMBER) > 0) {
                    // The counter is read, decremented and written back. The badge then shows the
                    // new count, or "+" at zero.
                    SpUtil.putInt("lock_prompt", (SpUtil.getInt("lock_prompt", Constant.LOCK_PROMPT_NUMBER)) - 1);
                    int i = SpUtil.getInt("lock_prompt", Constant.LOCK_PROMPT_NUMBER);
                    lockPro.setNumber(i > 0 ? "" + i : "+");
                    // Protection is applied to the view, the palette cell, the shared flag and the
                    // adapter together. The same four steps repeat in the coin and video paths
                    // below.
                    crossStitchView.setProtectMode(true);
                    ((ColorChoiceView) (recyclerView.getChildAt(selectedCharPos))).setProtected(true);
                    protectColors[selectedCharPos] = true;
                    colorChoiceAdapter.notifyItemChanged(selectedCharPos);
                } else {
                    new LockColorDialog(this, CrossStitchView.CHARS[crossStitchView.getSelectedCharPos()] + "").setOnProtectListener(new LockColorDialog.OnProtectListener() {
                        @Override
                        public void protect(long has) {
                            // has is the coin balance the dialog passes in. Below 20 only a toast
                            // appears and nothing is spent.
                            if (has < 20) {
                                ToastUtil.showShort(CrossStitchActivity.this, CrossStitchActivity.this.getResources().getString(R.string.lack_of_coins));
                                return;
                            }
                            DbAction.consumeCoin("coin", 20);
                            crossStitchView.setProtectMode(true);
                            ((ColorChoiceView) (recyclerView.getChildAt(selectedCharPos))).setProtected(true);
                            protectColors[selectedCharPos] = true;
                            colorChoiceAdapter.notifyItemChanged(selectedCharPos);
                        }

                        @Override
                        public void free() {
                            if (SDKAgent.hasVideo("v_notice")) {
                                SDKAgent.showVideo("v_notice");
                                SDKAgent.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoadSucceeded(AdBase adBase) {

                                    }

                                    @Override
                                    public void onAdError(AdBase adBase, String s, Exception e) {
                                    }

                                    @Override
                                    public void onAdNoFound(AdBase adBase) {

                                    }

                                    @Override
                                    public void onRewarded(AdBase adBase) {
                                        // Reward callbacks move to the UI thread before touching
                                        // any view.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                crossStitchView.setProtectMode(true);
                                                ((ColorChoiceView) (recyclerView.getChildAt(selectedCharPos))).setProtected(true);
                                                protectColors[selectedCharPos] = true;
                                                colorChoiceAdapter.notifyItemChanged(selectedCharPos);
                                            }
                                        });
                                        super.onRewarded(adBase);
                                    }
                                });
                            } else {
                                Toast.makeText(CrossStitchActivity.this, CrossStitchActivity.this.getResources().getString(R.string.dialog_no_video_ad), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case R.id.eraser:
                // The eraser deselects any colour: selectedCharPos becomes 32 and the done/total
                // label is hidden.
                eraser.setSelected(true);
                crossStitchView.selectNoneChar();
                isCut = true;
                if (selectedCharPos < 32)
                    ((ColorChoiceView) (recyclerView.getChildAt(selectedCharPos))).setmIsSelect(false);
                selectedCharPos = 32;
                reciprocal.setVisibility(View.GONE);
                break;
            case R.id.eraser_all:
                // With no mistakes the dialog does not open. Clearing every mistake costs 20 coins
                // or one rewarded video.
                if (crossStitchView.getErrorNum() == 0)
                    break;
                new CutAllErrorDialog(this, crossStitchView.getErrorNum() + "").setOnCutErrorsListener(new CutAllErrorDialog.OnCutErrorsListener() {
                    @Override
                    public void cutAll(long has) {
                        if (has < 20) {
                            ToastUtil.showShort(CrossStitchActivity.this, CrossStitchActivity.this.getResources().getString(R.string.lack_of_coins));
                            return;
                        }
                        DbAction.consumeCoin("coin", 20);
                        crossStitchView.cutErrors();
                    }

                    @Override
                    public void free() {
                        if (SDKAgent.hasVideo("v_notice")) {
                            SDKAgent.showVideo("v_notice");
                            SDKAgent.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoadSucceeded(AdBase adBase) {

                                }

                                @Override
                                public void onAdError(AdBase adBase, String s, Exception e) {

                                }

                                @Override
                                public void onAdNoFound(AdBase adBase) {

                                }

                                @Override
                                public void onRewarded(AdBase adBase) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            crossStitchView.cutErrors();
                                        }
                                    });
                                    super.onRewarded(adBase);
                                }
                            });
                        } else {
                            Toast.makeText(CrossStitchActivity.this, CrossStitchActivity.this.getResources().getString(R.string.dialog_no_video_ad), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.narrow:
                // Zooms the canvas and disables the button until updateState enables it again.
                crossStitchView.zoom();
                narrow.setEnabled(false);
                break;
            case R.id.show_preview:
                // The preview panel toggles only while the canvas is not in its own preview mode.
                if (!crossStitchView.isPreviewMode()) {
                    preViewLayout.setVisibility(preViewLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.ad_forbidden:
                if (isRemoveAd) {
                    Toast.makeText(this, getResources().getString(R.string.color_remove_ad), Toast.LENGTH_SHORT).show();
                } else {
                    new RemoveAdDialog(this).setOnFreeListener(new RemoveAdDialog.OnFreeListener() {
                        @Override
                        public void free() {
                            if (SDKAgent.hasVideo("v_notice")) {
                                SDKAgent.showVideo("v_notice");
                                SDKAgent.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoadSucceeded(AdBase adBase) {

                                    }

                                    @Override
                                    public void onAdError(AdBase adBase, String s, Exception e) {

                                    }

                                    @Override
                                    public void onAdNoFound(AdBase adBase) {

                                    }

                                    @Override
                                    public void onRewarded(AdBase adBase) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Hides the banner for this screen only, because
                                                // isRemoveAd is kept in memory.
                                                SDKAgent.hideBanner(CrossStitchActivity.this);
                                                isRemoveAd = true;
                                                mRlAds.setVisibility(View.GONE);
                                            }
                                        });
                                        super.onRewarded(adBase);
                                    }
                                });
                            } else {
                                Toast.makeText(CrossStitchActivity.this, CrossStitchActivity.this.getResources().getString(R.string.dialog_no_video_ad), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case R.id.playVedioWithGold:
                // The reward is a coin animation through addGoldCoins, plus the reward time stored
                // under color_video_reward_time.
                if (SDKAgent.hasVideo("v_notice")) {
                    SDKAgent.showVideo("v_notice");
                    SDKAgent.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoadSucceeded(AdBase adBase) {

                        }

                        @Override
                        public void onAdError(AdBase adBase, String s, Exception e) {

                        }

                        @Override
                        public void onAdNoFound(AdBase adBase) {

                        }

                        @Override
                        public void onRewarded(AdBase adBase) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addGoldCoins(10);
                                    SpUtil.putLong("color_video_reward_time", TimeUtils.getCurrentTimeM());
                                    playVedioWithGoldView.closeVideo();
                                    playVedioWithGoldView.setVisibility(View.GONE);
                                    playVedioWithGoldView.setClickable(false);
                                }
                            });
                            super.onRewarded(adBase);
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.dialog_no_video_ad), Toast.LENGTH_SHORT).show();
                }
                // The offer view is closed after the tap whether or not a video could be shown.
                if (playVedioWithGoldView.getVisibility() != View.GONE) {
                    playVedioWithGoldView.closeVideo();
                    playVedioWithGoldView.setVisibility(View.GONE);
                    playVedioWithGoldView.setClickable(false);
                }
                break;
            case R.id.reciprocal_layout:
                // Jumping to a remaining cell needs a real colour that is not finished.
                if (selectedCharPos < 32 && !finishedColors[selectedCharPos])
                    crossStitchView.moveToRemain();
                break;
            case R.id.error_layout:
                if (crossStitchView.getErrorNum() > 0)
                    crossStitchView.moveToMistake();
                break;
            case R.id.model:
                // Toggles between draw modes 1 and 2 and persists the choice under cross_model,
                // which initView reads back.
                if (crossStitchView.getModel() == 1) {
                    crossStitchView.setModel(2);
                    model.setImageResource(R.drawable.icon_two_finger_draw);
                    SpUtil.putInt("cross_model", 2);
                } else {
                    crossStitchView.setModel(1);
                    SpUtil.putInt("cross_model", 1);
                    model.setImageResource(R.drawable.icon_one_finger_draw);
                }
                Toast.makeText(this, crossStitchView.getModel() == 1 ? getResources().getString(R.string.color_one_model) : getResources().getString(R.string.color_two_model), Toast.LENGTH_SHORT).show();
                break;
            case R.id.help:
                // No break follows, so control falls into default, which only breaks.
                Intent intent = new Intent(this, UserGuideActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * The view calls this after more than 100 changes since its last save; it saves on a worker
     * thread as leaving the screen does.
     */
    @Override
    public void save() {
        saveWhenPressHome();
    }

    private void saveWhenPressHome() {
        // Uses the same three guards as saveData: nothing before a successful load, nothing once
        // complete, nothing when already saved.
        if (!loadSuccess) {
            return;
        }
        if (isFinish) {
            return;
        }
        if (crossStitchView.isSaved()) {
            return;
        }
        // The board is read here on the UI thread: the worker must not race the drawing or read
        // the view after onDestroy has recycled and cleared it.
        final CrossStitch data = crossStitchView.getData();
        // The row is captured in a local, so the worker keeps its reference after onDestroy nulls
        // the field.
        final CrossStitch crossStitch = this.crossStitch;
        // Marked saved before writing, so a saveData call racing with the thread returns early
        // instead of writing a second copy.
        crossStitchView.setSaved(true);
        // The fill bitmap is also taken on the UI thread, and the worker recycles it after writing
        // the file.
        final Bitmap bitmap = crossStitchView.getFillBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                crossStitch.setIsDraw(1);
                crossStitch.setIsLock(1);
                // The row's current thumbnail path is put into data before data is copied into the
                // row. data therefore keeps the old path for deletion at the end, while the row is
                // given the new one.
                if (crossStitch.getSavePath() != null)
                    data.setSavePath(crossStitch.getSavePath());
                ModelCopyUtil.copy(data, crossStitch);
                String name = crossStitch.getName();
                File folder = new File(getFilesDir().getAbsolutePath() + File.separator + "fill_bitmap");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Each save writes a new file under fill_bitmap in the app files directory, named
                // by pattern name plus current milliseconds, for example name_<millis>.png.
                String savePath = getFilesDir().getAbsolutePath() + File.separator + "fill_bitmap" + File.separator + name + "_" + System.currentTimeMillis() + ".png";
                crossStitch.setSavePath(savePath);
                FileUtil.save(bitmap, new File(savePath));
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                try {
                    // A failed update is only logged. The new file is still written and the old
                    // one still deleted.
                    CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // data still holds the previous thumbnail's path, which is deleted now that the new
                // one is written.
                if (data.getSavePath() != null && new File(data.getSavePath()).exists()) {
                    new File(data.getSavePath()).delete();
                }
            }
        }).start();
    }

    /**
     * Synchronous counterpart of saveWhenPressHome, used on back and on completion. It has the
     * same guards and does the same copy, thumbnail write, row update and old-file delete, all on
     * the calling thread. A saving dialog is created first and dismissed afterwards through
     * message 5.
     */
    private void saveData() {
        //当加载状态为true，且isFinish为false的时候才去保存数据
        if (!loadSuccess) {
            return;
        }
        if (isFinish) {
            return;
        }
        if (crossStitchView.isSaved()) {
            return;
        }
        if (crossStitchView == null) {
            return;
        }
        saveDialog = DialogUtil.createLoadingDialog(this, "saving");
        CrossStitch data = crossStitchView.getData();
        crossStitch.setIsDraw(1);
        crossStitch.setIsLock(1);
        if (crossStitch.getSavePath() != null)
            data.setSavePath(crossStitch.getSavePath());
        ModelCopyUtil.copy(data, crossStitch);
        String name = crossStitch.getName();
        // Marked saved before writing, so the onStop save that follows back returns at its isSaved
        // guard unless the board changes again.
        crossStitchView.setSaved(true);
        File folder = new File(getFilesDir().getAbsolutePath() + File.separator + "fill_bitmap");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String savePath = getFilesDir().getAbsolutePath() + File.separator + "fill_bitmap" + File.separator + name + "_" + System.currentTimeMillis() + ".png";
        crossStitch.setSavePath(savePath);
        Bitmap bitmap = crossStitchView.getFillBitmap();
        FileUtil.save(bitmap, new File(savePath));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        try {
            CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.getSavePath() != null && new File(data.getSavePath()).exists()) {
            new File(data.getSavePath()).delete();
        }
        // Message 5 dismisses the saving dialog on a later turn of the main loop.
        myHandler.sendEmptyMessage(5);
    }

    private class MyHandler extends Handler {
        /**
         * Each message re-fetches the activity from this weak reference and stops when it is gone
         * or finishing.
         */
        private WeakReference<CrossStitchActivity> mActivity;

        public MyHandler(CrossStitchActivity crossStitchActivity) {
            mActivity = new WeakReference<>(crossStitchActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Load succeeded: reveal the controls, bind the palette, zoom in, set progress,
                // and restore the selected colour and its protection.
                case 2:
                    if (mActivity == null || mActivity.get() == null) {
                        return;
                    }
                    CrossStitchActivity activity = mActivity.get();
                    if (activity.isFinishing() || activity.crossStitchView == null) {
                        break;
                    }
                    // The only place loadSuccess becomes true, which enables saving and the back
                    // broadcast.
                    loadSuccess = true;
                    if (activity.dialog != null && activity.dialog.isShowing())
                        activity.dialog.dismiss();
                    char selected = activity.crossStitchView.getSelectedCharPos();
                    // ' ' is char 32, the no-colour value, so palette entry 0 is selected instead.
                    if (selected == ' ') {
                        activity.selectedCharPos = 0;
                        selected = 0;
                    }
                    activity.bottomLayout.setVisibility(View.VISIBLE);
                    activity.preViewLayout.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.reciprocalLayout.setVisibility(View.VISIBLE);
                    activity.colorChoiceAdapter.notifyDataSetChanged();
                    activity.crossStitchView.zoomIn();
                    int total = activity.crossStitchView.getTotal();
                    int remain = activity.crossStitchView.getRemainNum();
                    // Progress uses the same 0..1000 scale as everyCharRemain. For example, 250 of
                    // 1000 cells left gives 750*1000/1000 = 750.
                    activity.progressBar.setProgress(((total - remain) * 1000) / total);
                    // Protect mode is restored when the colour being selected was saved as
                    // protected.
                    if (activity.protectColors[selected]) {
                        activity.crossStitchView.setProtectMode(true);
                    }
                    activity.crossStitchView.select(selected);
                    OnePiece onePiece = activity.crossStitchView.getCharMapOnePiece().get(selected);
                    if (onePiece != null)
                        activity.reciprocal.setText((onePiece.getTotal() - onePiece.getRemainNum()) + "/" + onePiece.getTotal());
                    AdUtil.playAd();
                    break;
                case 3:
                    if (mActivity == null || mActivity.get() == null) {
                        return;
                    }
                    // Load failed: the dialog is dismissed only while the activity is not
                    // finishing.
                    activity = mActivity.get();
                    if (!activity.isFinishing() && activity.dialog != null && activity.dialog.isShowing())
                        activity.dialog.dismiss();
                    // Any load failure, such as no row for the path or an unreadable image, hides
                    // the canvas so no half-initialised pattern is drawn or touched; after
                    // onDestroy the canvas is already gone.
                    if (activity.crossStitchView != null)
                        activity.crossStitchView.setVisibility(View.GONE);
                    break;
                case 5:
                    if (mActivity == null || mActivity.get() == null) {
                        return;
                    }
                    // Save finished: the saving dialog is dismissed unless the activity is already
                    // finishing.
                    activity = mActivity.get();
                    if (activity.isFinishing()) {
                        break;
                    }
                    if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
                        activity.saveDialog.dismiss();
                    }
                    break;
            }
        }
    }


    /**
     * The overlay shows the gold argument, while DbAction.addCoin credits a fixed 20 under the
     * coin key.
     */
    public void addGoldCoins(int gold) {
        goldCoinsPurchasedDialog(gold);
        DbAction.addCoin("coin", 20);
    }

    /**
     * Shows the +amount overlay. AnimUtil plays the coin sound when the animation starts and hides
     * the overlay when it stops.
     */
    private void goldCoinsPurchasedDialog(int gold) {
        gotCoinLayout.setVisibility(View.VISIBLE);
        tvGold.setText("+" + gold);
        AnimUtil.getInstance().setOnStopAnimListener(new AnimUtil.OnStopAnimListener() {
            @Override
            public void startAnim() {
                coinsSoundPool();
            }

            @Override
            public void stopAnim() {
                gotCoinLayout.setVisibility(View.GONE);
            }
        });
        AnimUtil.getInstance().startGoldAnim(gotCoinLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BSTrackManager.getInstance().onlineTrackPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BSTrackManager.getInstance().onlineTrackResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The reward offer appears at most once per screen, on the first focus gain while the
        // pattern is unfinished, the reward status allows it and a video is ready. Every other
        // focus change, including losing focus, hides it.
        if (hasFocus && !isFinish && isPlay && AdUtil.isColorVideoRewardStatus() && SDKAgent.hasVideo("v_notice")) {
            playVedioWithGoldView.setVisibility(View.VISIBLE);
            playVedioWithGoldView.haveVideo(20);
            isPlay = false;
        } else {
            playVedioWithGoldView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen by home or by opening another activity saves on a worker thread. A
        // saving dialog left over from saveData is also dismissed.
        saveWhenPressHome();
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases resources in order: the background drawable, then the adapter's shared icons.
        // The list is then cleared and the adapter told, and the canvas bitmaps are released last.
        if (content != null) {
            content.setBackgroundDrawable(null);
        }
        if (colorChoiceAdapter != null) {
            colorChoiceAdapter.recycle();
            if (colorsList != null) {
                colorsList.clear();
                colorChoiceAdapter.notifyDataSetChanged();
            }
            recyclerView = null;
        }
        if (crossStitchView != null) {
            crossStitchView.recycleBitmap();
        }
        // An empty layout replaces the old views before the fields are nulled. The save worker
        // holds its own references to the row, data and bitmap.
        setContentView(R.layout.layout_null);
        crossStitchView = null;
        crossStitch = null;
        finishedColors = null;
        protectColors = null;
        // Drops any queued load or save message.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Being static, it reaches the activity only through the explicit context field. It shows the
     * activity's own colorsList and shares three decoded icons among all palette cells, released
     * by recycle.
     */
    private static class ColorChoiceAdapter extends RecyclerView.Adapter {
        private CrossStitchActivity context;
        private ArrayList<Integer> list;
        private Bitmap colorChoiceBitmap;
        private Bitmap completeBitmap;
        private Bitmap preventBitmap;

        public ColorChoiceAdapter(CrossStitchActivity context, ArrayList<Integer> list) {
            this.context = context;
            this.list = list;
            colorChoiceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_background_draw);
            completeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_complete_draw);
            preventBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_lock_draw);
        }

        @Override
        public int getItemCount() {
            // A null list gives no items.
            return list != null ? list.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ColorChoiceViewHolder) holder).init(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finished colours cannot be chosen again.
                    if (context.finishedColors[position]) {
                        return;
                    }
                    holder.itemView.setSelected(true);
                    // Protect mode is turned off when the colour changes, then set from
                    // protectColors for the new colour once it is selected.
                    if (context.selectedCharPos != position) {
                        context.crossStitchView.setProtectMode(false);
                    }
                    context.selectedCharPos = position;
                    // A full rebind moves the selection highlight to the tapped cell.
                    notifyDataSetChanged();
                    context.eraser.setSelected(false);
                    context.isCut = false;
                    context.crossStitchView.select((char) position);
                    if (context.protectColors[position]) {
                        context.crossStitchView.setProtectMode(true);
                    } else {
                        context.crossStitchView.setProtectMode(false);
                    }
                    context.reciprocal.setVisibility(View.VISIBLE);
                    OnePiece p = context.crossStitchView.getCharMapOnePiece().get(context.crossStitchView.getSelectedCharPos());
                    if (p != null)
                        context.reciprocal.setText((p.getTotal() - p.getRemainNum()) + "/" + p.getTotal());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell gets the same three bitmaps, so recycling them in the adapter affects
            // every cell.
            return new ColorChoiceViewHolder(new ColorChoiceView(context, colorChoiceBitmap, completeBitmap, preventBitmap));
        }

        /**
         * Each bitmap is recycled at most once and its field nulled, so calling this again does
         * nothing.
         */
        public void recycle() {
            if (colorChoiceBitmap != null && !colorChoiceBitmap.isRecycled()) {
                colorChoiceBitmap.recycle();
                colorChoiceBitmap = null;
            }
            if (preventBitmap != null && !preventBitmap.isRecycled()) {
                preventBitmap.recycle();
                preventBitmap = null;
            }
            if (completeBitmap != null && !completeBitmap.isRecycled()) {
                completeBitmap.recycle();
                completeBitmap = null;
            }
        }

        private class ColorChoiceViewHolder extends RecyclerView.ViewHolder {
            private ColorChoiceView colorBallView;

            public ColorChoiceViewHolder(View itemView) {
                super(itemView);
                colorBallView = (ColorChoiceView) itemView;
            }

            public void init(int position) {
                // Binds the palette colour, the position as its char, and the selected, finished
                // and protected flags, all read from the activity's shared state.
                colorBallView.setData(context.colorsList.get(position), (char) position, position == context.selectedCharPos,
                        context.finishedColors[position], context.protectColors[position]);
            }
        }
    }
}
