/*
 * Builds an MP4 that replays a picture being filled in one pixel per step, then holds the finished
 * picture and fades a background image over it. The caller supplies the bitmaps with setBitmap and
 * the pixel order with setDrawingList, then calls makeVideo, which runs writeImage on a shared
 * executor. writeImage uncovers pixels into mBitmap and periodically composes a frame (scaled
 * picture centred on a white background, logo in the bottom-right corner) for the VideoCreator
 * canvas. Progress and the media-scan broadcast are posted through the static handler, and
 * whenMakeVideoFinish clears the busy flag before cleanup, so onDestory can then recycle the
 * shared bitmaps.
 */
package elmefen.crossstitch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import elmefen.crossstitch.R;
import elmefen.crossstitch.listener.OnFinishListener;

import com.synotix.ui.BasePlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoMaker {
	/**
	 * Shared by every instance; progress callbacks and the media-scan broadcast are posted through
	 * it instead of running on the worker thread.
	 */
	private static final InteralHandler MHANDLER = new InteralHandler();

	private Activity mActivity;
	private Context mContext;
	/**
	 * Set on the final reveal step and reused for every hold frame and as the base for the fade.
	 */
	private Bitmap mLastFrameBitmap;

	private final Object mObject = new Object();
	private boolean isGettingVideo;
	private OnFinishListener mListener;
	/**
	 * The canvas that the reveal writes into, one pixel per step: either a white RGB_565 copy
	 * sized like the origin bitmap, or the origin bitmap itself when isUnDelay is false.
	 */
	private Bitmap mBitmap;
	private Bitmap mOriginBitmap;
	/**
	 * Source of pixel colours; its width also decodes each order entry into x and y.
	 */
	private Bitmap mCopyAlphaBitmap;
	private String bitmapName = "saveimage";

	/**
	 * Side of the square output in pixels, replaced in the constructor by the first value from
	 * MenuUtil.getImageWidth.
	 */
	private int mWidth = 500;
	private int mCompress = 100;
	private boolean isUnDelay = true;
	/**
	 * Row-major pixel indexes over mCopyAlphaBitmap, in the order they are revealed.
	 */
	private List<Integer> orderList = new ArrayList<Integer>();
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	/**
	 * Total loop iterations for the current video; both the progress percentage and getFrameFps
	 * divide or bucket by it.
	 */
	private int totalCounter;
	private int encodeCounter;
	private int mFrameFps = 25;

	/**
	 * Picks a frame rate from the total iteration count, rising with length; for example 1000
	 * iterations falls in the 961 to 1200 band and gives 31.
	 */
	private int getFrameFps() {
		if (totalCounter <= 720) {
			return 25;
		}
		if (totalCounter <= 960) {
			return 28;
		}
		if (totalCounter <= 1200) {
			return 31;
		}
		if (totalCounter <= 1800) {
			return 33;
		}
		if (totalCounter <= 3600) {
			return 36;
		}
		if (totalCounter <= 7200) {
			return 40;
		}
		if (totalCounter < 10000) {
			return 50;
		}
		return 60;
	}

	/**
	 * The context must be an Activity, because it is cast for the later lifecycle check; an empty
	 * name keeps the default file name.
	 */
	public VideoMaker(Context context, OnFinishListener listener, String name) {
		mContext = context.getApplicationContext();
		mActivity = (Activity) context;
		mListener = listener;
		if (!TextUtils.isEmpty(name)) {
			bitmapName = name;
		}
		final int[] tempArray = MenuUtil.getImageWidth(context);
		mWidth = tempArray[0];
		mCompress = tempArray[1];
	}

	/**
	 * Only one video per instance at a time: a second call while busy shows a toast and returns
	 * without touching state.
	 */
	public void makeVideo() {
		synchronized (mObject) {
			if (isGettingVideo) {
				Toast.makeText(mContext, "video is saving", Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		isGettingVideo = true;
		// Below API 18 the video is reported as failed at once and no work is queued.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			whenMakeVideoFinish(false);
			return;
		}

		Cache.getInstance().executorService.execute(new Runnable() {
			@Override
			public void run() {
				if (!Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					whenMakeVideoFinish(false);
					return;
				}
				// A non-empty MP4 already at this path counts as success and is reused without
				// encoding again.
				File file = new File(Constant.SHARE_FILE_LOCATION + bitmapName
						+ ".mp4");
				if (file != null && file.exists() && file.length() != 0) {
					whenMakeVideoFinish(true);
					return;
				}
				mListener.onVideoMakeStart();
				final int originWidth = mBitmap.getWidth();
				final int originHeight = mBitmap.getHeight();
				// Scales by the smaller ratio so the longer side becomes mWidth; a 200x100 bitmap
				// with mWidth 500 gives ratios 2.5 and 5, picks 2.5, and yields 500x250.
				float widtCut = ((mWidth / (originWidth * 1.0f)));
				float heightCut = ((mWidth / (originHeight * 1.0f)));
				float readyCut = widtCut;
				if (widtCut > heightCut) {
					readyCut = heightCut;
				}
				float ddx = originWidth / readyCut;
				float ddy = originHeight / readyCut;
				Matrix tempMatrix = new Matrix();
				tempMatrix.preScale(readyCut, readyCut);
				int totalCount = orderList.size();
				writeImage(totalCount, originWidth, originHeight, tempMatrix,
						ddx, ddy);
			}
		});
	}

	/**
	 * Does nothing while a video is being made, so the worker never sees its bitmaps recycled
	 * mid-loop.
	 */
	public void onDestory() {
		if (isGettingVideo) {
			return;
		}
		MHANDLER.removeCallbacksAndMessages(null);
		BitmapUtil.recycleBitmap(mLastFrameBitmap);
		BitmapUtil.recycleBitmap(mBitmap);
		BitmapUtil.recycleBitmap(mCopyAlphaBitmap);
		BitmapUtil.recycleBitmap(mOriginBitmap);
		if (orderList != null) {
			orderList.clear();
		}
	}

	/**
	 * With isUnDelay on, the reveal starts from a blank white copy; otherwise it draws over the
	 * original, which then changes.
	 */
	public void setBitmap(Bitmap originBitmap, Bitmap alphaBitmap) {
		mOriginBitmap = originBitmap;
		mBitmap = isUnDelay ? Bitmap.createBitmap(originBitmap.getWidth(),
				originBitmap.getHeight(), Bitmap.Config.RGB_565) : originBitmap;
		if (isUnDelay) {
			mBitmap.eraseColor(Color.WHITE);
		}
		mCopyAlphaBitmap = alphaBitmap;
	}

	/**
	 * A null list is ignored and the previous order kept; otherwise the caller's list object is
	 * stored as is.
	 */
	public void setDrawingList(List<Integer> drawingList) {
		if (drawingList == null) {
			return;
		}
		orderList = drawingList;
	}

	/**
	 * With no bitmap set yet only the flag is stored, and setBitmap applies it later.
	 */
	public void setUnDelay(boolean isOn) {
		isUnDelay = isOn;
		if (mOriginBitmap == null) {
			return;
		}
		mBitmap = isUnDelay ? Bitmap.createBitmap(mOriginBitmap.getWidth(),
				mOriginBitmap.getHeight(), Bitmap.Config.RGB_565)
				: mOriginBitmap;
		if (isUnDelay) {
			mBitmap.eraseColor(Color.WHITE);
		}
	}

	/**
	 * Runs on the executor thread and produces the whole file; any exception in the frame loop
	 * releases the creator, deletes the partial file and reports failure.
	 */
	private void writeImage(final int totalCount, final int originWidth,
			final int originHeight, Matrix tempMatrix, final float ddx,
			final float ddy) {
		if (totalCount == 0) {
			whenMakeVideoFinish(false);
			return;
		}
		final boolean haveDraw = totalCount > 0;
		final int showEndCount = 30;
		final int showFadeCount = 90;
		// Reveal steps plus a 30-iteration hold and a 90-iteration fade; 1000 pixels give 1120
		// iterations.
		final int countValue = (haveDraw ? showEndCount : 0) + totalCount
				+ showFadeCount;
		totalCounter = countValue;
		Bitmap logoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_share_logo);
		int logoWidth = logoBitmap.getWidth();
		int logoHeight = logoBitmap.getHeight();
		// The logo is stretched to a box of mWidth/7 by mWidth/15, e.g. 100 by about 46.7 pixels
		// when mWidth is 700.
		float logoMaxWidth = mWidth/7.0f;
		float logoMaxHeight = mWidth/15.0f;
		Matrix logoMatrix = new Matrix();
		float logoWidthScale = (logoMaxWidth/logoWidth)/1.0f;
		float logoHeightScale = (logoMaxHeight/logoHeight)/1.0f;
		logoMatrix.preScale(logoWidthScale, logoHeightScale);

		int pictureScale = 1;
		Bitmap bgBitmap = null;
		Bitmap whiteBgBitmap = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inSampleSize = pictureScale;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			// If either asset fails to load the exception is only logged; a missing background
			// disables the fade phase.
			bgBitmap = BitmapFactory.decodeStream(mContext.getAssets().open("encrypt_images/img_share_bg.jpg"), null, options);
			whiteBgBitmap = BitmapFactory.decodeStream(mContext.getAssets().open("encrypt_images/white_bg.png"), null, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Paint transformPaint = new Paint();
		Bitmap bitmap_back = null;
		boolean canShowBack = false;
		if(bgBitmap!=null&&!bgBitmap.isRecycled()){
			// The crop is centred by half the size difference and is mWidth square; the X offset is
			// taken from the width and the Y offset from the height.
			Float addX = new Float((Math.abs(bgBitmap.getWidth() - mWidth) / 2.0));
			Float addY = new Float((Math.abs(bgBitmap.getHeight() - mWidth) / 2.0));
			bitmap_back = Bitmap.createBitmap(bgBitmap,addX.intValue(),addY.intValue(),mWidth,mWidth);
			canShowBack = true;
		}
		BasePlatform.createFileDec(Environment.getExternalStorageDirectory() + "/crossstitchimagevideo/");
		String fileName = Constant.SHARE_FILE_LOCATION + bitmapName + ".mp4";
		File file = new File(fileName);
		// Passes mWidth as both width and height, so frames are square.
		VideoCreator videoCreator = VideoCreator.initCreator(file, mWidth, mWidth);
		Bitmap tempBitmap = null;
		Canvas backCanvas = null;
		int alphaCount = 0;
		
		try {
			for (int i = 0; i < countValue; i++) {
				Bitmap frameBitmap = null;
				boolean shouldShowLastFrame = false;
				boolean shouldShowBackground = false;
				// 这部分是加载显示
				if (haveDraw && i < totalCount) {
					// Decodes a row-major index, e.g. with width 100, index 250 gives x 50, y 2.
					int position = orderList.get(i);
					int aimY = position / mCopyAlphaBitmap.getWidth();
					int aimX = position % mCopyAlphaBitmap.getWidth();
					int color = mCopyAlphaBitmap.getPixel(aimX, aimY);
					// Pixels outside the origin bitmap's size are read but not written.
					if (aimX < originWidth && aimY < originHeight) {
						mBitmap.setPixel(aimX, aimY, color);
					}
					// The stride grows with the step index, so long drawings emit frames sparsely:
					// every step up to 720, every third step from 961 to 1200, every 200th from
					// 10000.
					int tempCount = getCountValue(i);
					// The final step stores its composite for the hold phase instead of emitting a
					// frame that iteration.
					if (i == totalCount - 1) {
						mLastFrameBitmap = getMergeImage(logoBitmap, whiteBgBitmap,
								originWidth, originHeight, tempMatrix, logoWidth,
								logoHeight, logoMatrix);
					} else if (i % tempCount == 0) {
						frameBitmap = getMergeImage(logoBitmap, whiteBgBitmap,
								originWidth, originHeight, tempMatrix, logoWidth,
								logoHeight, logoMatrix);
					}
				} else if (haveDraw && i >= totalCount
						&& i < (totalCount + showEndCount)) {
					// 停留在最后一帧
					shouldShowLastFrame = true;
					// Made once, on the first hold iteration, as a mutable copy that the fade
					// later paints onto.
					if (tempBitmap == null) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						tempBitmap = mLastFrameBitmap.copy(
								mLastFrameBitmap.getConfig(), true);
						backCanvas = new Canvas(tempBitmap);
					}
				} else if (i >= (totalCount + showEndCount)
						&& i < (totalCount + showEndCount + showFadeCount)
						&& canShowBack) {
					// 背景图渐显
					shouldShowBackground = true;
					// Alpha ramps over 40 steps then stays opaque; step 10 gives 10/40 of 255 =
					// 63.75, truncated to 63.
					++alphaCount;
					if(alphaCount<=40){
						float percent = (alphaCount/40.0f)*255;
						transformPaint.setAlpha(new Float(percent).intValue());
					}
					else{
						transformPaint.setAlpha(255);
					}
					// Draws accumulate on tempBitmap, so each faded layer builds on the ones
					// before.
					backCanvas.drawBitmap(bitmap_back, 0, 0, transformPaint);
				}
				// The canvas comes from videoCreator.lockCancas, is cleared to white, drawn on,
				// and returned through unLockCanvas.
				if (shouldShowLastFrame) {
					Canvas cancas = videoCreator.lockCancas();
					cancas.drawColor(Color.WHITE);
					cancas.drawBitmap(mLastFrameBitmap, mMatrix, mPaint);
					videoCreator.unLockCanvas(cancas);
				} else if(shouldShowBackground){
					Canvas cancas = videoCreator.lockCancas();
					cancas.drawColor(Color.WHITE);
					cancas.drawBitmap(tempBitmap, mMatrix, transformPaint);
					videoCreator.unLockCanvas(cancas);
				}else{
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						Canvas cancas = videoCreator.lockCancas();
						cancas.drawColor(Color.WHITE);
						cancas.drawBitmap(frameBitmap, mMatrix, mPaint);
						videoCreator.unLockCanvas(cancas);
					}
				}
				++encodeCounter;
				// Counts every iteration, including ones that emit no frame; 560 of 1120 gives 50.
				float count = (encodeCounter / (totalCounter * 1.0f)) * 100;
				final int progress = new Float(count).intValue();
				MHANDLER.post(new Runnable() {
					@Override
					public void run() {
						mListener.onProgressIn(progress);
					}
				});
				BitmapUtil.recycleBitmap(frameBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (videoCreator != null) {
				videoCreator.release();
			}
			file.delete();
			whenMakeVideoFinish(false);
			return;
		}
		BitmapUtil.recycleBitmap(tempBitmap);
		BitmapUtil.recycleBitmap(bitmap_back);
		BitmapUtil.recycleBitmap(bgBitmap);
		BitmapUtil.recycleBitmap(logoBitmap);
		BitmapUtil.recycleBitmap(whiteBgBitmap);
		BitmapUtil.recycleBitmap(mLastFrameBitmap);
		if (videoCreator != null) {
			videoCreator.release();
		}
		// Runs only after a loop with no exception.
		updateFileSystem(fileName);
		whenMakeVideoFinish(true);
	}

	/**
	 * Returns how many reveal steps lie between emitted frames for a given step index.
	 */
	private int getCountValue(int round){
		if (round <= 720) {
		    return 1;
		}
		if (round > 720 && round <= 960) {
		    return 2;
		}
		if (round > 960 && round <= 1200) {
		    return 3;
		}
		if (round > 1200 && round <= 1800) {
		    return 5;
		}
		if (round > 1800 && round <= 3600) {
		    return 20;
		}
		if (round > 3600 && round <= 7200) {
		    return 40;
		}
		if (round > 7200 && round < 10000) {
		    return 100;
		}
		return 200;
	}
	
	/**
	 * Posts an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for the file so it shows up in media
	 * listings; any exception is only logged.
	 */
	private void updateFileSystem(final String fileName) {
		MHANDLER.post(new Runnable() {

			@Override
			public void run() {
				try {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File file = new File(fileName);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on whichever thread calls it, including the executor thread, so the listener may be
	 * called off the main thread. The busy flag is cleared first so the lifecycle check below can
	 * reach the onDestory cleanup.
	 */
	private void whenMakeVideoFinish(boolean isSuccess) {
		isGettingVideo = false;
		mListener.onVideoMakeFinish(isSuccess);
		judgeActivityLifeCircle();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Once the activity is gone or finishing, releases this maker's bitmaps and finishes the
	 * activity; any exception from finish is only logged.
	 */
	private void judgeActivityLifeCircle() {
		if (mActivity == null || mActivity.isFinishing()) {
			onDestory();
			try {
				mActivity.finish();
				mActivity = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stretches the revealed bitmap over a copy of the colour bitmap, scales the origin-sized
	 * region by tempMatrix, centres it on the white background and puts the scaled logo in the
	 * bottom-right corner. Every intermediate is recycled; a null result (e.g. no white
	 * background) means no frame is drawn.
	 */
	private Bitmap getMergeImage(final Bitmap logoBitmap,
			final Bitmap bgBitmap, final int originWidth,
			final int originHeight, Matrix tempMatrix, final int logoWidth, final int logoHeight, final Matrix logoMatrix) {
		Bitmap tempBitmap = mergeBitmap(mCopyAlphaBitmap, mBitmap, false, false);
		Bitmap habdleBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, originWidth,
				originHeight, tempMatrix, false);
		BitmapUtil.recycleBitmap(tempBitmap);
		tempBitmap = mergeBitmap(bgBitmap, habdleBitmap, false, true);
		BitmapUtil.recycleBitmap(habdleBitmap);
		Bitmap nextHandleBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoWidth, logoHeight, logoMatrix, false);
		Bitmap realBitmap = mergeBitmap(tempBitmap, nextHandleBitmap, true,
				false);
		BitmapUtil.recycleBitmap(nextHandleBitmap);
		BitmapUtil.recycleBitmap(tempBitmap);
		return realBitmap;
	}

	/**
	 * Returns null if either bitmap is null or recycled; otherwise draws top onto a mutable
	 * RGB_565 copy of bottom.
	 */
	private Bitmap mergeBitmap(Bitmap bottm, Bitmap top, boolean needOverturn,
			boolean needCenter) {
		Bitmap tempBitmap = null;
		if (bottm == null || bottm.isRecycled() || top == null
				|| top.isRecycled()) {
			return tempBitmap;
		}
		tempBitmap = bottm.copy(Bitmap.Config.RGB_565, true);
		Canvas canvas = new Canvas(tempBitmap);
		// Aligns top to the bottom-right corner; needCenter centres it instead, and with neither
		// flag top is stretched over the whole of bottom.
		if (needOverturn) {
			canvas.drawBitmap(top, bottm.getWidth() - top.getWidth(),
					bottm.getHeight() - top.getHeight(), null);
		} else if (needCenter) {
			canvas.drawBitmap(top, (bottm.getWidth() - top.getWidth()) / 2.0f,
					(bottm.getHeight() - top.getHeight()) / 2.0f, null);
		} else {
			RectF dstRectF = new RectF(0.0f, 0.0f, bottm.getWidth(),
					bottm.getHeight());
			RectF srcRectF = new RectF(0.0f, 0.0f, top.getWidth(),
					top.getHeight());
			Rect dstRect = new Rect();
			dstRectF.round(dstRect);
			Rect srcRect = new Rect();
			srcRectF.round(srcRect);
			canvas.drawBitmap(top, srcRect, dstRect, null);
		}
		return tempBitmap;
	}

	private static class InteralHandler extends Handler {

	}
}
