/*
 * Shows a splash screen with a cycling dot animation while it makes sure the local pattern
 * database is filled, then opens MainActivity. initData starts two paths that can call
 * initMainData: the daily update check's callbacks and a 5-second fallback timer. The isInit flag
 * lets only the first of them do the work. initMainData checks the database on a background thread
 * and rebuilds it from the bundled config.json when it is empty or a saved flag is still 0. It
 * then schedules the switch to MainActivity so the splash lasts at least TOTAL_TIME, and all
 * delayed work goes through one static handler that onDestroy clears.
 */
package elmefen.crossstitch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.widget.TextView;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.ConfigBean;
import elmefen.crossstitch.listener.CheckDownMoreListener;
import elmefen.crossstitch.listener.DailyCheckResultListener;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.MenuUtil;
import com.synotix.ui.utils.SpUtil;

import com.synotix.ui.BSActivity;
import com.synotix.ui.BSPvtePlcyManager;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends BSActivity {

	/**
	 * Minimum splash duration in milliseconds; initMainData subtracts the time its database work
	 * took from this to get the delay it passes to goToMain.
	 */
	private static final int TOTAL_TIME = 2000;

	// 从31开始
	public static final int NEW_IMAGE_START = 31;
	public static final int NEW_IMAGE_END = 36;

	/**
	 * Animation frames of one to six middle dots; mAnimRunnable shows them in order and wraps back
	 * to the first.
	 */
	public final static String[] DOTLIST = {"\u00b7", "\u00b7\u00b7", "\u00b7\u00b7\u00b7", "\u00b7\u00b7\u00b7\u00b7",
			"\u00b7\u00b7\u00b7\u00b7\u00b7", "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7"};
	/**
	 * Handler shared by the animation, the fallback timer and goToMain; because it is static and
	 * not tied to this instance, onDestroy must clear its pending callbacks.
	 */
	private static final InternalHandler M_HANDLER = new InternalHandler();

	private TextView checkTimeDot;
	/**
	 * Set when initMainData starts its work so later callers return at once; goToMain's delayed
	 * runnable clears it again.
	 */
	private boolean isInit = false;
	private boolean isIniting = false;
	private static class InternalHandler extends Handler {
	}

	/**
	 * Index into DOTLIST of the next frame to show.
	 */
	private int counter = 0;
	private Runnable mAnimRunnable = new Runnable() {
		@Override
		public void run() {
			checkTimeDot.setText(DOTLIST[counter]);
			// Keeps counter in 0..5: after index 5 is shown it becomes -1, and the increment below
			// brings it back to 0.
			if (counter >= 5) {
				counter = -1;
			}
			counter++;
			// Reschedules itself, so the animation keeps running until the handler's callbacks are
			// removed.
			showAnim();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, which stops the animation loop,
		// the fallback timer and any scheduled navigation.
		M_HANDLER.removeCallbacksAndMessages(null);
	}

	/**
	 * Asks DailyUpdateManager to download more data; every outcome is ignored here because
	 * navigation has already been scheduled.
	 */
	private void checkDailyDataUpdate() {
		DailyUpdateManager.getInstance().checkDownMore(this, new CheckDownMoreListener() {
			@Override
			public void onDownSuccess() {
			}

			@Override
			public void onDownFail() {
			}

			@Override
			public void onNetError() {
			}

		});
	}

	private void exceptionSolve() {
		// Fallback for an update check that never calls back: after 5 seconds initMainData is
		// called anyway, and the isInit check makes it return if a callback got there first.
		M_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				//超过5s调用initMainData(),进入主页面
				if (isFinishing()) {
					return;
				}
				initMainData();
			}
		}, 5000);

	}

	@Override
	protected void initView() {
		checkTimeDot = findViewById(R.id.checking_time_dot);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		exceptionSolve();
		showAnim();
		// Both outcomes lead to initMainData; the isFinishing checks stop it from running once the
		// activity is closing.
		DailyUpdateManager.getInstance().checkUpdate(this, new DailyCheckResultListener() {

			@Override
			public void onNetError() {
				if (isFinishing()) {
					return;
				}
				initMainData();
			}

			@Override
			public void onCheckSuccess() {
				if (isFinishing()) {
					return;
				}
				initMainData();
			}
		});

		FirebaseApp.initializeApp(this);
	}


	private void initMainData() {
		if (isInit) {
			return;
		}
		// Set before the work is queued so the fallback timer and the other callback return early.
		isInit = true;
		// The database query and the JSON import run on a new single-thread executor, off the main
		// thread; goToMain posts back through the handler.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				List<CrossStitch> list = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder().build().list();
				boolean hasData = list.size() > 0 ? true : false;
				// A stored 0, which is also the default when the key was never written, forces a
				// full reload; it is set to 1 at once, so later launches import again only if the
				// table is empty.
				boolean needReload = SpUtil.getInt("need_reinsert_xxx", 0) == 0 ? true : false;
				long timeDiff = 0;
				if (!hasData || needReload) {
					SpUtil.putInt("need_reinsert_xxx", 1);
					// Existing rows are deleted before readJsonData inserts the config entries, so
					// a reload does not duplicate them.
					CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().deleteAll();
					readJsonData();
					// Remaining delay is TOTAL_TIME minus the elapsed time, floored at 0: 600 ms
					// of work gives a 1400 ms delay, and 2500 ms gives 0.
					timeDiff = Math.abs(System.currentTimeMillis() - startTime);
					if (timeDiff < TOTAL_TIME) {
						timeDiff = TOTAL_TIME - timeDiff;
					} else {
						timeDiff = 0;
					}
					goToMain(new Long(timeDiff).intValue());
				} else {
					timeDiff = Math.abs(System.currentTimeMillis() - startTime);
					if (timeDiff < TOTAL_TIME) {
						timeDiff = TOTAL_TIME - timeDiff;
					} else {
						timeDiff = 0;
					}
					goToMain(new Long(timeDiff).intValue());
					// The extra download check only runs when the existing data was kept, not
					// after a fresh import.
					checkDailyDataUpdate();
				}
			}
		});
	}


	//读取Json数据
	private void readJsonData() {
		try {
			String content = getJson("config.json", getApplicationContext());
			Gson gson = new Gson();
			ConfigBean config = gson.fromJson(content, ConfigBean.class);
			// Both values persist across reloads and mark which window of entries is new; the
			// defaults are 10000 and NEW_IMAGE_START.
			int newImages = SpUtil.getInt("new_position_reduce", 10000);
			int newImagePos = SpUtil.getInt("current_position", NEW_IMAGE_START);
			// The window covers six positions, newImagePos through newImagePos + 5 inclusive, with
			// positions counted from 1.
			int newImageEnd = newImagePos + 5;
			int pos = 0;
			for (int i = 0; i < config.getDaily().size(); i++) {
				pos++;
				if (pos >= newImagePos && pos <= newImageEnd) {
					newImages--;
				}
				int isNew = (pos >= newImagePos && pos <= newImageEnd) ? 1 : 0;
				// Entries inside the window get 90000 minus the running counter, and others get
				// 50000 - pos. On a first run, positions 31..36 get 80001..80006, while position 1
				// gets 49999 and position 37 gets 49963.
				int posCheck = (pos >= newImagePos && pos <= newImageEnd) ? 90000 - newImages : 50000 - pos;
				// At the window's last position the window moves forward by six and the counter is
				// saved, e.g. 37 and 9994 after a first run. If the list ends before newImageEnd,
				// nothing is saved.
				if (pos == newImageEnd) {
					SpUtil.putInt("current_position", newImageEnd + 1);
					SpUtil.putInt("new_position_reduce", newImages);
				}
				String name = config.getDaily().get(i).getName();
				CrossStitch crossStitch = new CrossStitch();
				String cid = config.getDaily().get(i).getCategory();
				crossStitch.setCategory(cid);
				crossStitch.setIsNew(isNew);
				crossStitch.setExtend(posCheck);
				crossStitch.setName(name);
				crossStitch.setId(null);
				crossStitch.setPSize(config.getDaily().get(i).getpSize());
				String size = config.getDaily().get(i).getSize();
				// Size must look like "60x80", giving width 60 and height 80; a malformed value
				// throws, and the catch below ends the import with the rows inserted so far.
				String[] arr = size.split("x");
				crossStitch.setWidth(Integer.parseInt(arr[0]));
				crossStitch.setHeight(Integer.parseInt(arr[1]));
				crossStitch.setIsWeek(0);
				crossStitch.setNoAssert(0);
				crossStitch.setPrices(config.getDaily().get(i).getPrice());
				CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().insert(crossStitch);
			}
			//周评图片
			int weeklyDateInsertTime = 10000;
			// Weekly entries get descending insert-time values starting at 10000, so the first
			// entry in the config gets the highest value.
			int size = config.getWeekly().size();
			for (int i = 0; i < size; i++) {
				WeeklyBean weeklyBean = config.getWeekly().get(i);
				List<String> imgArray = new ArrayList<>();
				String[] images = weeklyBean.getImg();
				for (String f : images) {
					imgArray.add(f);
				}
				weeklyBean.setImgArray(imgArray);
				weeklyBean.setId(null);
				weeklyBean.setDataInsertTime(weeklyDateInsertTime);
				CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().insert(weeklyBean);
				weeklyDateInsertTime--;
			}
		} catch (Exception e) {
			// Parse or insert failures are only logged; initMainData still goes on to goToMain.
			e.printStackTrace();
		}

	}


	private void goToMain(int time) {
		// The total delay is the computed remainder plus the extra splash delay reported by
		// BSPvtePlcyManager.
		M_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cleared before the destroy check, so the flag resets even when navigation is
				// skipped.
				isInit = false;
				if (MenuUtil.isActivityDestroy(SplashActivity.this)) {
					return;
				}
				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		}, time + BSPvtePlcyManager.getInstance().getSplashDelayTime(this));
	}

	private void showAnim() {
		// Removing first keeps at most one pending frame, even when showAnim is called again while
		// the loop is running.
		M_HANDLER.removeCallbacks(mAnimRunnable);
		M_HANDLER.postDelayed(mAnimRunnable, 700);
	}

	@Override
	public boolean needHomeAd() {
		return false;
	}

	@Override
	public int setLayoutId() {
		return R.layout.activity_splash;
	}

	/**
	 * Reads an asset line by line and joins the lines without separators; after an IOException it
	 * returns whatever was read before the failure.
	 */
	public String getJson(String fileName, Context context) {
		StringBuilder sb = new StringBuilder();
		AssetManager am = context.getAssets();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
			String next = "";
			while (null != (next = br.readLine())) {
				sb.append(next);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
