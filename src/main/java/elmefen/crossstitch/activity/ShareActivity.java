/*
 * Replays a finished cross-stitch pattern on animateView, then lets the user save or share it as a
 * PNG or an MP4, or reset its stored record. startAnimate reads the CrossStitch from the launching
 * intent, sizes the view from the screen width and the pattern's aspect ratio, loads the pixel
 * bitmap and starts playback. On the first onResume, a chained entrance animation reveals the
 * title and buttons and ends in a rating prompt. The video is built on request by VideoMaker,
 * whose start, progress and finish callbacks drive progressDialog through MHANDLER; isVideo and
 * mCurrentType decide whether a later tap reuses the built file and what happens once a build
 * finishes.
 */
package elmefen.crossstitch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.listener.OnFinishListener;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.AdUtil;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.FileUtil;
import elmefen.crossstitch.util.ImageJiami;
import elmefen.crossstitch.util.MenuUtil;
import elmefen.crossstitch.util.VideoMaker;
import elmefen.crossstitch.view.DialogHelper;
import elmefen.crossstitch.view.SaveTypeDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.synotix.ui.BSActivity;
import com.synotix.ui.BSApplication;
import com.synotix.ui.BSRateManager;
import com.synotix.ui.bean.RateDialogDetail;
import com.synotix.ui.listener.GetRateDialogListener;

import java.io.File;
import java.util.List;

public class ShareActivity extends BSActivity implements View.OnClickListener, OnFinishListener {
    /**
     * Pattern name taken from the intent's CrossStitch; used as the base file name for the saved
     * .png and .mp4.
     */
    private String mId;
    private VideoMaker videoMaker;
    /**
     * Set only after a successful video build, so later download or share taps reuse the existing
     * file instead of building again.
     */
    private boolean isVideo = false;
    /**
     * Records which button started the pending video build (DOWNLOAD or SHARE), read when the
     * build finishes to choose between a toast and the share sheet.
     */
    private int mCurrentType = 1;
    private final int DOWNLOAD = 1;
    private final int SHARE = 2;
    /**
     * CLOSE and CONTINUE reuse the values 1 and 2 of DOWNLOAD and SHARE but form a separate set,
     * passed to close and to the rating dialog.
     */
    private final int CLOSE = 1;
    private final int CONTINUE = 2;
    private ImageView mIvDelete;

    private static class InteralHandler extends Handler {
    }

    /**
     * Video build callbacks hand their dialog updates to this handler instead of touching views
     * directly; onDestroy clears it.
     */
    public static final InteralHandler MHANDLER = new InteralHandler();

    private static class AnimHandler extends Handler {
    }

    /**
     * Used only to stagger the share and delete button pop-ins after the download button.
     */
    public static final AnimHandler animHandler = new AnimHandler();

    private ImageView mIvHome;
    private WorkAnimateView animateView;
    private ImageView mIvShare;
    private ImageView mIvDownLoad;
    private ProgressDialog progressDialog;
    private CrossStitch crossStitch;
    private Context mContext;
    private LinearLayout mLlTop;
    private RelativeLayout mContainer;
    private LottieAnimationView mLottieAnim;
    private RelativeLayout animatelayout;
    /**
     * Keeps the entrance animation to the first onResume, so returning from another screen does
     * not replay it.
     */
    private boolean firstAnim = true;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close(CLOSE);
    }

    /**
     * Stops the Lottie animation and clears any view Animation on the three buttons before
     * finishing; mLottieAnim is null below API 16, hence the check.
     */
    private void close(int type) {
        if (mLottieAnim != null) {
            mLottieAnim.cancelAnimation();
        }
        mIvDownLoad.setAnimation(null);
        mIvShare.setAnimation(null);
        mIvDelete.setAnimation(null);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                close(CLOSE);
                break;
            case R.id.iv_download:
                // Both the save and share dialogs branch into a photo path and a video path; the
                // video paths are asynchronous and finish in the VideoMaker callbacks.
                new SaveTypeDialog(this).showDialog(getResources().getString(R.string.color_common_save_title), new SaveTypeDialog.OnSaveTypeClickListeren() {
                    @Override
                    public void onPhotoClick() {
                        downloadImageSave();
                    }

                    @Override
                    public void onVideoClick() {
                        downloadVideoSave();
                    }
                });
                break;
            case R.id.iv_share:
                new SaveTypeDialog(this).showDialog("share", new SaveTypeDialog.OnSaveTypeClickListeren() {
                    @Override
                    public void onPhotoClick() {
                        shareImageSave();
                    }

                    @Override
                    public void onVideoClick() {
                        shareVideoSave();
                    }
                });
                break;
            case R.id.iv_delete:
                DialogHelper.showDeleteReminder(getFragmentManager(), mContext, mId, new DialogHelper.DeleteListener() {
                    @Override
                    public void delete() {
                        // Builds a fresh record with the same id, copying the listed fields but
                        // forcing isLock to 1 and isDraw to 0, so the DAO update overwrites the
                        // stored row for this id.
                        CrossStitch item = new CrossStitch();
                        item.setCategory(crossStitch.getCategory());
                        item.setIsNew(crossStitch.getIsNew());
                        item.setExtend(crossStitch.getExtend());
                        item.setName(crossStitch.getName());
                        item.setWidth(crossStitch.getWidth());
                        item.setHeight(crossStitch.getHeight());
                        item.setIsWeek(crossStitch.getIsWeek());
                        item.setPrices(crossStitch.getPrices());
                        item.setIsLock(1);
                        item.setId(crossStitch.getId());
                        item.setIsDraw(0);
                        item.setNoAssert(crossStitch.getNoAssert());
                        // Listeners for "single_item_delete" receive the pattern name and the
                        // reset record before the database write and before this screen finishes.
                        Intent intent = new Intent("single_item_delete");
                        intent.putExtra("name", crossStitch.getName());
                        intent.putExtra("data", item);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(item);
                        finish();
                    }
                });

                break;
        }
    }


    /**
     * First tap starts an asynchronous build and remembers DOWNLOAD so the finish callback shows
     * the toast; once isVideo is true the file already exists and only the toast is shown.
     */
    private void downloadVideoSave() {
        if (!isVideo) {
            videoMaker.makeVideo();
            mCurrentType = DOWNLOAD;
        } else {
            Toast.makeText(this, "save success", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null bitmap does nothing; the toast appears only when FileUtil.save returns true.
     */
    private void downloadImageSave() {
        Bitmap bitmap = animateView.getBitmap();
        if (bitmap != null) {
            if (FileUtil.save(mId + ".png", bitmap)) {
                Toast.makeText(this, getResources().getString(R.string.color_common_save), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same split as downloadVideoSave: an unbuilt video is made first with SHARE remembered, so
     * the finish callback opens the share; a built one is shared at once from SHARE_FILE_LOCATION
     * + mId + ".mp4".
     */
    private void shareVideoSave() {
        if (!isVideo) {
            videoMaker.makeVideo();
            mCurrentType = SHARE;
        } else {
            MenuUtil.shareVideoInternal(this, Constant.SHARE_FILE_LOCATION + mId + ".mp4");
        }
    }

    /**
     * Writes the current bitmap under mId + ".png" and then shares the path under
     * SHARE_FILE_LOCATION; nothing happens when the view has no bitmap.
     */
    private void shareImageSave() {
        Bitmap bitmap = animateView.getBitmap();
        if (bitmap != null) {
            FileUtil.save(mId + ".png", bitmap);
            MenuUtil.sharePhotoInternal(this, Constant.SHARE_FILE_LOCATION + mId + ".png");
        }
    }


    @Override
    public boolean needHomeAd() {
        return false;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_finish_painting;
    }


    @Override
    protected void initListener() {
        mIvHome.setOnClickListener(this);
        mIvDownLoad.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Every view lookup must run before initLottieAnimation and initAnim, which add to
        // mContainer and hide the top bar and buttons.
        mContext = this;
        mIvHome = findViewById(R.id.iv_home);
        mLlTop = findViewById(R.id.ll_top);
        animateView = findViewById(R.id.animateView);
        mIvShare = findViewById(R.id.iv_share);
        mIvDownLoad = findViewById(R.id.iv_download);
        mIvDelete = findViewById(R.id.iv_delete);
        mContainer = findViewById(R.id.container);
        animatelayout = findViewById(R.id.animateView_layout);
        // A horizontal bar with range 0–100 that onProgressIn fills; back can cancel it, but a
        // touch outside cannot.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("saving");
        initLottieAnimation();
        initAnim();
    }

    /**
     * Below API 16 mLottieAnim stays null, which is why every later use is guarded; the view
     * starts invisible and is shown when the title animation ends.
     */
    private void initLottieAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLottieAnim = new LottieAnimationView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mLottieAnim.setLayoutParams(layoutParams);
            mContainer.addView(mLottieAnim);
            mLottieAnim.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
    startAnimate();
    }

    public void startAnimate() {
        // Requires a CrossStitch in the "data" extra; without it the next line throws.
        crossStitch = (CrossStitch) getIntent().getSerializableExtra("data");
        mId = crossStitch.getName();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animateView.getLayoutParams();
        // Height keeps the pattern's aspect ratio over a width of screen width minus two dimen20
        // margins, multiplied before the integer division: a 1080 px screen with 40 px margins
        // gives width 1000, and a 50×80 pattern gives 1000 * 80 / 50 = 1600. A pattern width of 0
        // would throw ArithmeticException.
        layoutParams.height = (dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.dimen20) * 2) * crossStitch.getHeight() / crossStitch.getWidth();
        layoutParams.width = dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.dimen20) * 2;
        animateView.setLayoutParams(layoutParams);

        // The wrapper spans the full width but takes the same height as animateView.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) animatelayout.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.height = layoutParams.height;
        animatelayout.setLayoutParams(layoutParams1);
        // The video is named after the pattern, which matches the .mp4 path used in the callbacks
        // below.
        videoMaker = new VideoMaker(
                this,
                new OnFinishListener() {
                    @Override
                    public void onProgressIn(final int progress) {
                        // Only the progress value is captured; the dialog's max of 100 is set in
                        // initView.
                        MHANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onVideoMakeFinish(final boolean isSuccess) {
                        MHANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the file goes to the media scanner so the video
                                // appears in the gallery; a failure is told by the toast below.
                                if (isSuccess) {
                                    isVideo = true;
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Constant.SHARE_FILE_LOCATION + crossStitch.getName() + ".mp4")));
                                    BSApplication.getContext().sendBroadcast(intent);
                                    // mCurrentType was set by the tap that started this build, so
                                    // one finished video serves either action.
                                    if (mCurrentType == DOWNLOAD) {
                                        Toast.makeText(ShareActivity.this, isSuccess ? "save success" : "save failed", Toast.LENGTH_LONG).show();
                                    } else if (mCurrentType == SHARE) {
                                        MenuUtil.shareVideoInternal(ShareActivity.this, Constant.SHARE_FILE_LOCATION + crossStitch.getName() + ".mp4");
                                    }
                                } else {
                                    Toast.makeText(ShareActivity.this, "save failed", Toast.LENGTH_LONG).show();
                                }
                                // Dismissed on both success and failure, so the dialog never stays
                                // on screen after a build ends.
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onVideoMakeStart() {
                        MHANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    }
                },
                crossStitch.getName());
        // animateView receives the VideoMaker before doAnimate is called below.
        animateView.setVideoMaker(videoMaker);
        // A getNoAssert value other than 1 loads the bitmap from the app's assets; 1 loads the
        // JPEG from DOWNLOAD_PATH_UNZIP. A decode exception is ignored, leaving the view without a
        // pixel bitmap.
        if (crossStitch.getNoAssert() != 1) {
            Bitmap bitmap = ImageJiami.getImageFromAssets(this, crossStitch.getName());
            animateView.setPixelBitmap(bitmap, layoutParams.width, layoutParams.height);
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(Constant.DOWNLOAD_PATH_UNZIP + crossStitch.getName() + ".jpg");
                animateView.setPixelBitmap(bitmap, layoutParams.width, layoutParams.height);
            } catch (Exception e) {

            }
        }
        // The order list, the underlay flag and the bitmap all have to be set before doAnimate
        // starts playback.
        animateView.setOrderList(crossStitch.getOrderList());
        animateView.setUnderlay(true);
        animateView.doAnimate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstAnim) {
            firstAnim = false;
            startAllAnim();
        }
    }

    /**
     * The Lottie view is still invisible while it plays; textAnim makes it visible when the title
     * animation ends.
     */
    private void startAllAnim() {
        if (mLottieAnim != null) {
            mLottieAnim.setAnimation("AfterEffects.json");
            mLottieAnim.setProgress(1f);
            mLottieAnim.playAnimation();
        }
        textAnim();
    }

    private void textAnim() {
        mLlTop.setVisibility(View.VISIBLE);
        // The title rises from 30 px below, overshoots to 10 px above and settles at 0 while
        // fading in over 500 ms.
        ObjectAnimator translationTextY = ObjectAnimator.ofFloat(mLlTop, "translationY", 30, -10, 0);
        ObjectAnimator alphaLike = ObjectAnimator.ofFloat(mLlTop, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationTextY, alphaLike);
        set.setDuration(500);
        set.start();
        // The listener is attached after start(), but the end callback still fires because the set
        // runs for 500 ms; that end starts the button sequence.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                downloadAnim();
                if (mLottieAnim != null)
                    mLottieAnim.setVisibility(View.VISIBLE);

            }
        });
    }

    private void downloadAnim() {
        mIvDownLoad.setVisibility(View.VISIBLE);
        // Pops from 0 to 1.2× and back to 1× over 400 ms; share follows 100 ms later and delete
        // 200 ms later, so the three buttons appear in a staggered row.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvDownLoad, "scaleX", 0, 1.2f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvDownLoad, "scaleY", 0, 1.2f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(400);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvDownLoad.setAnimation(null);
            }
        });
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareAnim();
            }
        }, 100);
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteAnim();
            }
        }, 200);
    }

    private void deleteAnim() {
        mIvDelete.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvDelete, "scaleX", 0, 1.2f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvDelete, "scaleY", 0, 1.2f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(400);
        set.start();
        // Delete is the last button to appear, so its end triggers the rating flow.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvDelete.setAnimation(null);
                // Skips the database query and any dialog when the user has already left this
                // screen.
                if (isFinishing()) {
                    return;
                }
                // Counts patterns whose Complete column equals 1; with none, no rating prompt is
                // requested.
                List<CrossStitch> list = CrossStitchApplication.getInstance().getDaoSession().
                        getCrossStitchDao().queryBuilder().where(CrossStitchDao.Properties.Complete.eq(1)).build().list();
                if (list != null && list.size() > 0) {
                    rate(list.size());
                }
            }
        });
    }

    /**
     * The count is passed to BSRateManager and carried into every dialog it selects. A null result
     * shows the finish ad, Requst opens the like dialog with CONTINUE, Collect opens it with
     * CLOSE, Filter opens the star picker whose votes go to clickRateStar, and any other type does
     * nothing.
     */
    private void rate(final int count) {

        BSRateManager.getInstance().getCtlRate(count, new GetRateDialogListener() {
            @Override
            public void getRateDialogListener(RateDialogDetail dialog) {
                if (dialog == null) {
                    AdUtil.finishAd();
                } else if (dialog.getType().equals(BSRateManager.RateType.Requst)) {
                    DialogHelper.showLikeOurGame(getFragmentManager(), CONTINUE, count);
                } else if (dialog.getType().equals(BSRateManager.RateType.Collect)) {
                    DialogHelper.showLikeOurGame(getFragmentManager(), CLOSE, count);
                } else if (dialog.getType().equals(BSRateManager.RateType.Filter)) {
                    DialogHelper.showRate(getFragmentManager(), new DialogHelper.OnRateListener() {
                        @Override
                        public void rate(int votes) {
                            BSRateManager.getInstance().clickRateStar(mContext,
                                    votes, count, "support@studio.example");
                        }
                    });
                }
            }
        });
    }

    private void shareAnim() {
        mIvShare.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mIvShare, "scaleX", 0, 1.2f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mIvShare, "scaleY", 0, 1.2f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(400);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvShare.setAnimation(null);
            }
        });
    }

    /**
     * Everything revealed by the entrance animations starts invisible so the animations have
     * something to reveal.
     */
    private void initAnim() {
        mLlTop.setVisibility(View.INVISIBLE);
        mIvDownLoad.setVisibility(View.INVISIBLE);
        mIvShare.setVisibility(View.INVISIBLE);
        mIvDelete.setVisibility(View.INVISIBLE);

    }

    /**
     * The activity's own OnFinishListener methods mirror the anonymous listener given to
     * VideoMaker, building paths from mId, which equals crossStitch.getName().
     */
    @Override
    public void onProgressIn(final int value) {
        MHANDLER.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(value);
            }
        });
    }

    @Override
    public void onVideoMakeFinish(final boolean isSuccess) {
        MHANDLER.post(new Runnable() {
            @Override
            public void run() {
                // isVideo and the media scan happen only on success; mCurrentType then picks a
                // toast or the video share.
                if (isSuccess) {
                    isVideo = true;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Constant.SHARE_FILE_LOCATION + mId + ".mp4")));
                    BSApplication.getContext().sendBroadcast(intent);
                    if (mCurrentType == DOWNLOAD) {
                        Toast.makeText(ShareActivity.this, isSuccess ? "save success" : "save failed", Toast.LENGTH_LONG).show();
                    } else if (mCurrentType == SHARE) {
                        MenuUtil.shareVideoInternal(ShareActivity.this, Constant.SHARE_FILE_LOCATION + mId + ".mp4");
                    }
                }
                Toast.makeText(ShareActivity.this, isSuccess ? "save success" : "save failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onVideoMakeStart() {
        MHANDLER.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * SaveTypeDialog asks for the storage permission with request code 2 and replays the chosen
     * save when this broadcast reports the grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result as a local broadcast; REQUEST_SUCCESS_KEY is true only when at least
        // one result exists and the first one is granted, so an empty, cancelled result sends
        // false.
        if (requestCode == 2) {
            Intent intent = new Intent(Constant.READ_AND_WRITE_PERMISSIOINS);
            intent.putExtra(Constant.REQUEST_SUCCESS_KEY, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending runnable on MHANDLER so progress or finish work queued by a build
        // cannot reach the dialog after the activity is gone.
        if (MHANDLER != null) {
            MHANDLER.removeCallbacksAndMessages(null);
        }
        if (videoMaker != null) {
            videoMaker.onDestory();
        }
    }
}
