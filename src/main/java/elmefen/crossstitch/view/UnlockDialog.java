/*
 * Builds a custom dialog for one cross-stitch pattern, and the type passed in picks its mode: type
 * 0 offers a coin unlock or a subscription, while types 1 and 2 show saved work with a delete
 * button. Saved work shows either a progress percentage with a continue button or, once complete,
 * a replay animation with save and share buttons. The constructor builds every view and picks the
 * mode once in doInit; callers get the Dialog from showDialog and show it themselves. Video export
 * runs through a VideoMaker whose callbacks post onto the shared static handler. mCurrentType
 * remembers which button asked for the video, so the finish callback can either just toast or pass
 * the file to a share target.
 */
package elmefen.crossstitch.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.activity.SubscribeActivity;
import elmefen.crossstitch.activity.WorkAnimateView;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.listener.OnFinishListener;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.AnimUtil;
import elmefen.crossstitch.util.AnimationUtil;
import elmefen.crossstitch.util.CommonUtil;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.FileUtil;
import elmefen.crossstitch.util.ImageJiami;
import elmefen.crossstitch.util.MenuUtil;
import elmefen.crossstitch.util.VideoMaker;

import com.synotix.ui.BSApplication;

import java.io.File;

public class UnlockDialog implements View.OnClickListener, OnFinishListener{

    /**
     * Static, so every instance shares it; closeDialog clears all its pending callbacks, which
     * also drops queued progress or finish updates posted on behalf of any other open dialog.
     */
    public static final InteralHandler MHANDLER = new InteralHandler();
	private Activity mContext;
	private String mId;
	private Dialog mDialog;
	private WorkAnimateView workAnimateView;
	private LinearLayout mRlParent;
	private ImageView mIvCoinsOrDelete;
	private TextView mTvCoins;
	private TextView mTvCoinsBuy;
	private ImageView mIvClose;
	private TextView mTvDescription;
	private LinearLayout mLlSubscribe;
	private LinearLayout mLlCoinsUnlock;
	
	private WorkShowView workShowView;
	
	/**
	 * 0 selects the unlock layout, 1 and 2 the saved-work layout; any other value leaves the
	 * inflated layout as is, with only listeners and sizes applied.
	 */
	private int mType;
	private int mCoinsNums;
	private UnlockListener mUnlock;
	private String name;
	private Bitmap mBitmap;
	
	/**
	 * False until the first tap on coin unlock with too few coins; that tap slides in the
	 * go-to-store row, and later taps only rotate its label.
	 */
	private boolean playAnim;
	
	private int mPosition;
	
	/**
	 * Set once in doInit by comparing the stored coin count with mCoinsNums; onClick reads this
	 * flag rather than the database again.
	 */
	private boolean unlock;
	
	private boolean isBf;
	private boolean isAssets;
	
	private LinearLayout mLlGoStore;
	private TextView mTvGoStore;
	private LinearLayout mLlSubAndUnlock;
	
	private CrossStitch crossStitch;
	
	private LinearLayout mLlCarryOn;
	private LinearLayout mLlShare;
	/**
	 * Values kept in mCurrentType; DOWNLOAD is the default, so a finished render with no other
	 * request only toasts.
	 */
	private final int DOWNLOAD = 1;
	private final int INS = 2;
	private final int SHARE = 3;
    private final int FACEBOOK = 4;
	private int mCurrentType = DOWNLOAD;
	private ImageView mIvDownload;
	private ImageView mIvIns;
	private ImageView mIvShare;
	private ImageView mIvFacebook;

	private VideoMaker videoMaker;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set true after a successful render; from then on each video button reuses the existing file
	 * instead of calling makeVideo again.
	 */
	private boolean isVideo = false;
	
	/**
	 * Reads the name from crossStitch straight away, so crossStitch must not be null; all views
	 * are built before this returns, so showDialog is usable at once.
	 */
	public UnlockDialog(boolean isAssets,Activity context,CrossStitch crossStitch,int type,int coinsNums,String id,UnlockListener unlock) {
		mContext = context;
		mType = type;
		mCoinsNums = coinsNums;
		mId = id;
		mUnlock = unlock;
	    this.isAssets = isAssets;
	    this.crossStitch = crossStitch;
	    this.name = crossStitch.getName();
	    doInit();
	}
	
	/**
	 * Removing every pending post first keeps queued progress or toast runnables from running
	 * after the dialog is gone.
	 */
	private void closeDialog(){
		if(MHANDLER != null) MHANDLER.removeCallbacksAndMessages(null);
		mDialog.dismiss();
	}
	
	/**
	 * Preview width and height in pixels, filled in doInit and passed to setSrcBitmap.
	 */
	private int[] size = new int[2];
	private void doInit(){
		mDialog = new Dialog(mContext, R.style.custom_dialog);
		mDialog.setContentView(R.layout.dialog_coins);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mRlParent = mDialog.findViewById(R.id.rl_parent);
		workAnimateView = mDialog.findViewById(R.id.animateView);
		mIvCoinsOrDelete = mDialog.findViewById(R.id.iv_coins_or_delete);
		mTvCoins = mDialog.findViewById(R.id.tv_coins);
		mTvCoinsBuy = mDialog.findViewById(R.id.tv_coins_buy);
		mIvClose = mDialog.findViewById(R.id.iv_close);
		mTvDescription = mDialog.findViewById(R.id.tv_description);
		mLlSubscribe = mDialog.findViewById(R.id.ll_subscribe);
		mLlCoinsUnlock = mDialog.findViewById(R.id.ll_coins_unlock);
		mLlGoStore = mDialog.findViewById(R.id.ll_go_store);
		mTvGoStore = mDialog.findViewById(R.id.tv_go_store);
		mLlSubAndUnlock = mDialog.findViewById(R.id.ll_sub_and_unlock);
		mLlCarryOn = mDialog.findViewById(R.id.ll_carry_on);
		mLlShare = mDialog.findViewById(R.id.ll_share);
		mIvDownload = mDialog.findViewById(R.id.iv_download);
		mIvFacebook = mDialog.findViewById(R.id.iv_facebook);
		mIvIns = mDialog.findViewById(R.id.iv_ins);
		mIvShare = mDialog.findViewById(R.id.iv_share);
		workShowView = mDialog.findViewById(R.id.work);
		
		mIvCoinsOrDelete.setOnClickListener(this);
		mIvClose.setOnClickListener(this);
		mLlSubscribe.setOnClickListener(this);
		mLlCoinsUnlock.setOnClickListener(this);
		mLlGoStore.setOnClickListener(this);
		mLlCarryOn.setOnClickListener(this);
		mIvDownload.setOnClickListener(this);
		mIvFacebook.setOnClickListener(this);
		mIvIns.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		
		// The preview is dimen_320 pixels wide and its height follows the pattern's aspect ratio
		// in integer math, multiplying before dividing; e.g. 320 px with a 40x60 pattern gives
		// 320*60/40 = 480 px. A width of 0 would throw ArithmeticException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) workShowView.getLayoutParams();
		layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_320) *
				crossStitch.getHeight() / crossStitch.getWidth();
		layoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_320);

		size[0] = layoutParams.width;
		size[1] = layoutParams.height;
		
		workShowView.setLayoutParams(layoutParams);
		// Both views get the same LayoutParams object, so the static preview and the animation
		// fill identical boxes.
		workAnimateView.setLayoutParams(layoutParams);
		
		// Horizontal 0..100 progress for video rendering, shown from onVideoMakeStart and
		// dismissed on finish; back cancels it, an outside touch does not.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("saving");

		switch (mType) {
		case 0:
			mTvCoins.setVisibility(View.VISIBLE);
			//读取coins
			long coins = DbAction.getCoinNumber("coin");
			mTvCoins.setText(coins+"");
			mTvCoinsBuy.setText(mCoinsNums+"");
			mTvDescription.setText(CrossStitchApplication.getInstance().getString(R.string.free_now_unlock));
			mIvCoinsOrDelete.setImageResource(R.drawable.icon_gold_week);
			mIvCoinsOrDelete.setClickable(false);
			workShowView.setSrcBitmap(null, crossStitch.getName(),false, crossStitch.getNoAssert() != 1, size[0], size[1]);
			// Too few coins: the button background changes and unlock stays false, so tapping it
			// leads to the store prompt instead of spending.
			if(coins < mCoinsNums){
				mLlCoinsUnlock.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
				unlock = false;
			}else {
				unlock = true;
			}
			mLlSubAndUnlock.setVisibility(View.VISIBLE);
			mLlCarryOn.setVisibility(View.GONE);
			break;
		case 1:
		case 2:
			mTvCoins.setVisibility(View.INVISIBLE);
			mIvCoinsOrDelete.setImageResource(R.drawable.icon_delete_collect);
			mIvCoinsOrDelete.setClickable(true);
			mLlSubAndUnlock.setVisibility(View.GONE);

			workShowView.setSrcBitmap(crossStitch.getSavePath(),crossStitch.getName(),true,crossStitch.getNoAssert() != 1,size[0],size[1]);
			char[][] pieceArrs = crossStitch.getPieceArr();
			// ratio is the share of cells still remaining: remainNum divided by rows times the
			// first row's length, so the grid is taken as rectangular; -1 marks a missing or empty
			// grid.
			float ratio = -1.0f;
			if(!(pieceArrs == null || pieceArrs.length == 0)){
				ratio = (float)crossStitch.getRemainNum()/(pieceArrs.length * pieceArrs[0].length);
			}

			//判断是续作还是分享
            if (crossStitch.getComplete() == 1) {
                //如果已经完成了就不显示描述
                mTvDescription.setVisibility(View.GONE);
                mLlCarryOn.setVisibility(View.GONE);
                mLlShare.setVisibility(View.VISIBLE);

                workShowView.setVisibility(View.GONE);
                workAnimateView.setVisibility(View.VISIBLE);
				// The VideoMaker gets its own anonymous listener; its finish handler uses paths
				// built from the pattern name under SHARE_FILE_LOCATION.
				videoMaker = new VideoMaker(mContext,new OnFinishListener() {


					@Override
					public void onProgressIn(final int progress) {
						MHANDLER.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});

					}

					@Override
					public void onVideoMakeFinish(final boolean success) {
						MHANDLER.post(new Runnable() {
							@Override
							public void run() {

								// On success a media scan is broadcast for the mp4 so it appears
								// in the gallery, then the target is chosen by mCurrentType; the
								// toast and dismiss below run for both outcomes, after that
								// dispatch.
								if(success) {
									isVideo = true;
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(new File(Constant.SHARE_FILE_LOCATION + name + ".mp4"));
									intent.setData(uri);
									BSApplication.getContext().sendBroadcast(intent);

									if(mCurrentType == DOWNLOAD)
										Toast.makeText(mContext, success ? "save success" : "save failed", Toast.LENGTH_LONG).show();
									else if(mCurrentType == INS)
										MenuUtil.shareVideoInstagramIntent(Constant.SHARE_FILE_LOCATION + name + ".mp4");
									else if(mCurrentType == SHARE)
										MenuUtil.shareVideoInternal(mContext,Constant.SHARE_FILE_LOCATION + name + ".mp4");
									else if(mCurrentType == FACEBOOK)
										CommonUtil.shareFaceBook(mContext,false,Constant.SHARE_FILE_LOCATION + name + ".mp4");
								}

								Toast.makeText(mContext, success ? "save success" : "save failed", Toast.LENGTH_LONG).show();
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
				},crossStitch.getName());
                workAnimateView.setVideoMaker(videoMaker);
                // When NoAssert is not 1 the pixel bitmap comes from ImageJiami.getImageFromAssets
                // by name; otherwise it is decoded from name.jpg in the unzip folder, and any
                // exception there is swallowed, leaving the animation without a pixel bitmap.
                if (crossStitch.getNoAssert() != 1) {
                    workAnimateView.setPixelBitmap(ImageJiami.getImageFromAssets(mContext,crossStitch.getName()),layoutParams.width,layoutParams.height);
                }else {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(Constant.DOWNLOAD_PATH_UNZIP+crossStitch.getName()+".jpg");
                        workAnimateView.setPixelBitmap(bitmap,layoutParams.width,layoutParams.height);
                    } catch (Exception e) {
                    }
                }
                // Order list and underlay are set before doAnimate starts the replay.
                workAnimateView.setOrderList(crossStitch.getOrderList());
                workAnimateView.setUnderlay(true);
                workAnimateView.doAnimate();
            } else {
                // Example: a 100x100 grid is 10000 cells; 2500 remaining gives ratio 0.25 and "You
                // have completed 75%". The int cast truncates, so 74.9 shows as 74.
                if (ratio == -1) {
                    mTvDescription.setText("You have completed 0%");
                } else {
                    mTvDescription.setText("You have completed "+(int)((1 - ratio) *100)+"%");
                }
                
                mLlCarryOn.setVisibility(View.VISIBLE);
                mLlShare.setVisibility(View.GONE);
            }
            
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the dialog without showing it; the caller must call show().
	 */
	public Dialog showDialog(){
		return mDialog;
	}
	
	/**
	 * Called after a coin unlock or a carry-on tap, just before the dialog closes.
	 */
	public interface UnlockListener{
		void unlock();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			closeDialog();
			break;
		case R.id.iv_coins_or_delete:
			// The delete callback builds a fresh CrossStitch that copies identity and display
			// fields but sets isLock to 1 and isDraw to 0; fields not copied keep their defaults.
			// It broadcasts the object locally as "single_item_delete" and then writes the same
			// object to the database.
			DialogHelper.showDeleteReminder(mContext.getFragmentManager(),mContext,mId,new DialogHelper.DeleteListener() {
				
				@Override
				public void delete() {
					CrossStitch crossStitch = new CrossStitch();
					crossStitch.setCategory(UnlockDialog.this.crossStitch.getCategory());
					crossStitch.setIsNew(UnlockDialog.this.crossStitch.getIsNew());
					crossStitch.setExtend(UnlockDialog.this.crossStitch.getExtend());
					crossStitch.setName(UnlockDialog.this.crossStitch.getName());
					crossStitch.setWidth(UnlockDialog.this.crossStitch.getWidth());
					crossStitch.setHeight(UnlockDialog.this.crossStitch.getHeight());
					crossStitch.setIsWeek(UnlockDialog.this.crossStitch.getIsWeek());
					crossStitch.setPrices(UnlockDialog.this.crossStitch.getPrices());
					crossStitch.setIsLock(1);
					crossStitch.setId(UnlockDialog.this.crossStitch.getId());
					crossStitch.setIsDraw(0);
					crossStitch.setNoAssert(UnlockDialog.this.crossStitch.getNoAssert());
					
					Intent intent = new Intent("single_item_delete");
					intent.putExtra("name", UnlockDialog.this.crossStitch.getName());
					intent.putExtra("data", crossStitch);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().update(crossStitch);
					closeDialog();
				}
			});
			break;
        // Video: if one was already rendered it only toasts, otherwise it starts a render and tags
        // it DOWNLOAD. Photo: saves the animation bitmap as mId.png.
        case R.id.iv_download:
            	new SaveTypeDialog(mContext).showDialog(mContext.getResources().getString(R.string.color_common_save_title), new SaveTypeDialog.OnSaveTypeClickListeren() {
            		
            		@Override
            		public void onVideoClick() {

					if(isVideo){
						Toast.makeText(mContext, "save success", Toast.LENGTH_LONG).show();
					}else {
						videoMaker.makeVideo();
						mCurrentType = DOWNLOAD;
					}
            		}
            		
            		@Override
            		public void onPhotoClick() {

						 Bitmap bitmap = workAnimateView.getBitmap();

						if (bitmap != null) {
							// The toast appears only when FileUtil.save reports success; a null
							// bitmap does nothing.
							boolean suc = FileUtil.save(mId + ".png", bitmap);
							if (suc) {
								Toast.makeText(mContext,
										mContext.getResources().getString(R.string.color_common_save),
										Toast.LENGTH_SHORT).show();
							}
						}
            		}
            	});
		
		  break;
        case R.id.iv_ins:
            new SaveTypeDialog(mContext).showDialog("share", new SaveTypeDialog.OnSaveTypeClickListeren() {
                @Override
                public void onPhotoClick() {
                    // Shares the path SHARE_FILE_LOCATION + mId.png, the name just saved; the save
                    // result is not checked before sharing.
                    Bitmap bitmap = workAnimateView.getBitmap();
                    if (bitmap != null) {
                        //需要缓存
                        FileUtil.save(mId+".png", bitmap);
                        MenuUtil.sharePhotoInstagramIntent(Constant.SHARE_FILE_LOCATION + mId + ".png");
                    }
                }
                
                @Override
                public void onVideoClick() {

					if(isVideo){
						// Video shares use the pattern name + ".mp4", the file the render callback
						// above writes.
						MenuUtil.shareVideoInstagramIntent(Constant.SHARE_FILE_LOCATION + name + ".mp4");
					}else {
						// The render is asynchronous; mCurrentType tells the finish callback to
						// open the Instagram share once the file exists.
						videoMaker.makeVideo();
						mCurrentType = INS;
					}
                }
            });
            break;
        case R.id.iv_share:
            new SaveTypeDialog(mContext).showDialog("share", new SaveTypeDialog.OnSaveTypeClickListeren() {
                @Override
                public void onPhotoClick() {
                    Bitmap bitmap = workAnimateView.getBitmap();
                    if (bitmap != null) {
                        //需要缓存
                        FileUtil.save(mId+".png", bitmap);
                        MenuUtil.sharePhotoInternal(mContext,Constant.SHARE_FILE_LOCATION + mId + ".png");
                    }
                }
                
                @Override
                public void onVideoClick() {

					if(isVideo){
						MenuUtil.shareVideoInternal(mContext,Constant.SHARE_FILE_LOCATION + name + ".mp4");
					}else {
						// Same pattern as the other video buttons, but the finished file goes to
						// the internal share sheet.
						videoMaker.makeVideo();
						mCurrentType = SHARE;
					}
                }
            });
            
            break;
        case R.id.iv_facebook:
            new SaveTypeDialog(mContext).showDialog("share", new SaveTypeDialog.OnSaveTypeClickListeren() {
                @Override
                public void onPhotoClick() {
                    Bitmap bitmap = workAnimateView.getBitmap();
                    if (bitmap != null) {
                        //需要缓存
                        FileUtil.save(mId+".png", bitmap);
                        // true marks a photo share; the video branch below passes false.
                        CommonUtil.shareFaceBook(mContext,true,Constant.SHARE_FILE_LOCATION + mId + ".png");
                    }
                }
                
                @Override
                public void onVideoClick() {

					if(isVideo){
						CommonUtil.shareFaceBook(mContext,false,Constant.SHARE_FILE_LOCATION + name + ".mp4");
					}else {
						videoMaker.makeVideo();
						mCurrentType = FACEBOOK;
					}
                }
            });
            break;
		// Coin unlock runs in order: mark the item through MenuUtil, deduct mCoinsNums coins,
		// notify the listener, then close.
		case R.id.ll_coins_unlock:
			if(unlock){
				//begin to unlock
				MenuUtil.updateSingleData(mId, mContext ,false);
				DbAction.consumeCoin("coin", mCoinsNums);
				mUnlock.unlock();
				closeDialog();
			}else{
				//金币不足，先播放动画
				if(!playAnim){
					playAnim = true;
					mLlSubAndUnlock.setBackgroundResource(R.drawable.shape_go_store_white);
					mLlGoStore.setVisibility(View.VISIBLE);
					mLlGoStore.startAnimation(AnimationUtil.moveToViewLocation_goToStore());
				}else{
					AnimUtil.getInstance().startBoxRotate(mTvGoStore, true);
				}
			}
			break;
		case R.id.ll_subscribe:
			mContext.startActivity(new Intent(mContext, SubscribeActivity.class));
			break;
		// Casts the context to MainActivity, so this button requires the dialog to have been
		// opened from MainActivity, or a ClassCastException is thrown.
		case R.id.ll_go_store:
			((MainActivity)mContext).gotoStore();
			closeDialog();
			break;
		// Continuing work marks the item, notifies the listener and closes, with no coin check.
		case R.id.ll_carry_on:
			MenuUtil.updateSingleData(mId, mContext, false);
			mUnlock.unlock();
			closeDialog();
		default:
			break;
		}
	}

	/**
	 * Posts each progress value to the handler before touching the progress dialog.
	 */
	@Override
	public void onProgressIn(final int progress) {
		MHANDLER.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(progress);
			}
		});
	}

	@Override
	public void onVideoMakeFinish(final boolean success) {

		MHANDLER.post(new Runnable() {
			@Override
			public void run() {

				if(success) {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(CrossStitchApplication.getInstance().getFilesDir() + "/saveimagevideo/" + mId + ".mp4"));
					intent.setData(uri);
					CrossStitchApplication.getInstance().sendBroadcast(intent);

					if(mCurrentType == DOWNLOAD)
						Toast.makeText(mContext, success ? "save success" : "save failed", Toast.LENGTH_LONG).show();
					else if(mCurrentType == INS)
						MenuUtil.shareVideoInstagramIntent(CrossStitchApplication.getInstance().getFilesDir() + "/saveimagevideo/" + mId + ".mp4");
					else if(mCurrentType == SHARE)
						MenuUtil.shareVideoInternal(mContext,CrossStitchApplication.getInstance().getFilesDir() + "/saveimagevideo/" + mId + ".mp4");
					else if(mCurrentType == FACEBOOK)
						CommonUtil.shareFaceBook(mContext,false,CrossStitchApplication.getInstance().getFilesDir() + "/saveimagevideo/" + mId + ".mp4");
				}

				Toast.makeText(mContext, success ? "save success" : "save failed", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Posts the show call through the handler, like the other callbacks.
	 */
	@Override
	public void onVideoMakeStart() {
		MHANDLER.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads this
	 * class.
	 */
	private static class InteralHandler extends Handler{}

}
