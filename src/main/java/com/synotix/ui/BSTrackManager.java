/*
 * Sends one-time milestone events and purchase events to Adjust, using tokens configured in the
 * app manifest. init splits the DA_KEY and DA_VALUE meta-data strings on "/" into paired
 * TrackTokenEntry items. Each key doubles as an SpUtil flag name, and each value is the Adjust
 * event token. Slot 0 feeds judgelogin_day_2in5, slot 1 judgelogin_day_1after7, slot 2
 * judgelogin_times_5, slot 3 the online-time check, and slots 4 to 10 the BuyType events.
 * mainTrackResume and onlineTrackPause record rows in AarDbManager on a thread pool, query them,
 * and set the slot's flag to 1 once a milestone is met, so it is not sent again. init must run
 * first; until it builds the array, the other calls send nothing.
 */
package com.synotix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.synotix.ui.bean.DateBean;
import com.synotix.ui.bean.TrackTokenEntry;
import com.synotix.ui.database.AarDbManager;
import com.synotix.ui.utils.AarL;
import com.synotix.ui.utils.DateUtil;
import com.synotix.ui.utils.SpUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BSTrackManager {

	/**
	 * Set to 30 minutes whenever init runs past its re-entry check, and changed by
	 * setValidLoginInternal; this class only stores and returns it.
	 */
	private long validLoginInternal;//判定为一次新的有效登录的间隔，单位为毫秒
	
	/**
	 * Manifest meta-data names: one holds the "/"-separated key list, the other the token list.
	 */
	private static final String DA_KEY="DA_KEY";
	
	private static final String DA_VALUE="DA_VAULE";

	/**
	 * Null until init parses key and token lists of equal length; every tracking method checks it
	 * or indexes it by a fixed slot.
	 */
	private TrackTokenEntry[] daEntryArray;
	
	/**
	 * Guards only the read of mIsIniting in init.
	 */
	private final Object mObject = new Object();

	/**
	 * SpUtil key for the first init time, which the day-based login checks receive as their
	 * activation time.
	 */
	private static final String ACTIVATE_TIME = "bs_track_activate_time";
	
	/**
	 * mainTrackResume and onlineTrackPause hand their database work to these five threads, so
	 * their checks finish after the call returns and may overlap.
	 */
	private ExecutorService executorService;

	/**
	 * 进入onresumed的时间
	 */
	private long mOnlineStartTime = 0;

	/**
	 * 打点上报相关类型
	 */
	public enum BuyType{
		/**
		 * index is the daEntryArray slot that holds this event's token, so the manifest lists need
		 * at least 11 entries for sub_y to resolve.
		 */
		iap_buy("iap_buy", 4),
		iap_14("iap_14", 5),
		iap_29("iap_29", 6),
		sub_try("sub_try", 7),
		sub_w("sub_w", 8),
		sub_m("sub_m", 9),
		sub_y("sub_y", 10),
		;

		public final String value;
		public final int index;

		BuyType(String value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	private BSTrackManager() {
		executorService = Executors.newFixedThreadPool(5);
	}

	private static class Holder {
		public static final BSTrackManager INSTANCE = new BSTrackManager();
	}

	public static BSTrackManager getInstance() {
		return BSTrackManager.Holder.INSTANCE;
	}

	/**
	 * Set while init is parsing, so a call arriving meanwhile returns at once.
	 */
	private boolean mIsIniting = false;

	public void init(final Context context) {

		synchronized (mObject) {
			if(mIsIniting){
				return;
			}
		}

		mIsIniting = true;
		// This overwrites any value set by setValidLoginInternal before init, so set the interval
		// after init.
		validLoginInternal = 30 * 60 * 1000;
		// Written only on the first init ever, so later launches keep the original activation
		// time.
		if (SpUtil.getLong(ACTIVATE_TIME, 0) == 0) {
			SpUtil.putLong(ACTIVATE_TIME, System.currentTimeMillis());
		}

		// Already parsed in this process, so init stops here.
		if(daEntryArray!=null){
			mIsIniting = false;
			return;
		}

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String daKeyString = appInfo.metaData.getString(DA_KEY);
			String daValueString = appInfo.metaData.getString(DA_VALUE);
			AarL.e("init daKey="+daKeyString);
			AarL.e("init daValue="+daValueString);
			// Entries pair by position: key "a/b" with value "x/y" gives (a, x) and (b, y).
			String[] daKeyArray = daKeyString.split("/");
			String[] daValueArray = daValueString.split("/");

			// With list lengths that differ, the array stays null and every later tracking call
			// sends nothing.
			if(daKeyArray==null||daKeyArray.length==0||daValueArray==null||daValueArray.length==0||daKeyArray.length!=daValueArray.length){
				AarL.e("init 数据有问题");
				return;
			}

			daEntryArray  = new TrackTokenEntry[daKeyArray.length];
			for (int i=0;i<daKeyArray.length;i++){
				TrackTokenEntry trackTokenEntry = new TrackTokenEntry();
				trackTokenEntry.setKey(daKeyArray[i]);
				trackTokenEntry.setValue(daValueArray[i]);
				daEntryArray[i] = trackTokenEntry;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mIsIniting = false;
    }

    /**
     * 只完成一次的打点事件，切换到前台时调用
     */
    public void mainTrackResume(final Context context) {
        if (daEntryArray == null) {
            AarL.e("mainTrackResume 数据有问题");
            return;
        }

        // Flags are read on the caller's thread and captured; the background job uses this
        // snapshot to decide which checks still run.
        final int login_day_2in5 = SpUtil.getInt(daEntryArray[0].getKey(), 0);
        final int login_day_1after7 = SpUtil.getInt(daEntryArray[1].getKey(), 0);
        final int login_times_5 = SpUtil.getInt(daEntryArray[2].getKey(), 0);

        AarL.e("mainTrackResume login_day_2in5="+login_day_2in5+"，login_day_1after7="+login_day_1after7+"，login_times_5="+login_times_5);
        // With all three milestones already sent, no login row is recorded either.
        if (login_day_2in5 == 1 && login_day_1after7 == 1 && login_times_5 == 1) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The login row is written before the checks so they see the current visit; if
                    // the insert fails, no check runs.
                    boolean success = AarDbManager.getInstance(context).insertLoginTime(0);
                    if(!success){
                        //插入数据失败
                        return;
                    }

                    if (daEntryArray==null){
                        return;
                    }

                    //distribute tasks
                    long activate_time = SpUtil.getLong(ACTIVATE_TIME, 0);

                    // A check runs only while its flag is 0; when it succeeds it sets the flag to
                    // 1 and sends its event.
                    if (login_day_2in5 == 0) {
                        judgelogin_day_2in5(context, activate_time);
                    }

                    if (login_day_1after7 == 0) {
                        judgelogin_day_1after7(context, activate_time);
                    }

                    if (login_times_5 == 0) {
                        judgelogin_times_5(context);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private void judgelogin_day_1after7(Context context, long activate_time) {
        List<Long> timelater7 = AarDbManager.getInstance(context).getLogindaylafter7(activate_time);
        // Any row that getLogindaylafter7 returns for this activation time counts as success.
        if (timelater7.size() == 0) {
            AarL.e("judgelogin_day_1after7 没有7天后的登录");
            return;
        }else {
            for (Long k : timelater7) {
                AarL.e("timelater7 k=" + k + "，date=" + DateUtil.time2Date(k).toString());
            }
            SpUtil.putInt(daEntryArray[1].getKey(), 1);
            AarL.e("KEY_LOGIN_DAY_LATER7 success ~~~~");
            showTestToast(context,daEntryArray[1].getKey()+"，"+daEntryArray[1].getValue());
            Adjust.trackEvent(new AdjustEvent(daEntryArray[1].getValue()));
        }
    }

    private void judgelogin_day_2in5(Context context, long activate_time) {
        List<Long> time2in5 = AarDbManager.getInstance(context).getLoginday2in5(activate_time);
        // One row or none cannot span two days.
        if (time2in5.size() <= 1) {
            return;
        }
        for (Long k : time2in5) {
            AarL.e("time2in5 k=" + k + "，date=" + DateUtil.time2Date(k).toString());
        }
        DateBean firstDate = DateUtil.time2Date(time2in5.get(0));
        // The zero-padded date parts are joined into a day key, such as "20240111".
        String firstDay = firstDate.getYear() + firstDate.getMonth() + firstDate.getDay();

        boolean isSuccess = false;
        // Success means at least one row falls on a different calendar day than the first row:
        // rows on days D, D, D+1 pass, while rows that are all on day D fail.
        for (Long k : time2in5) {
            DateBean date = DateUtil.time2Date(k);
            String dateStr = date.getYear() + date.getMonth() + date.getDay();
            if (!dateStr.equals(firstDay)) {
                isSuccess = true;
                break;
            }
        }

        if (!isSuccess) {
            AarL.e("judgelogin_day_2in5 5天内没有两天登录");
            return;
        }

        SpUtil.putInt(daEntryArray[0].getKey(), 1);
        AarL.e("KEY_LOGIN_DAY_2IN5 success ~~~~");
        showTestToast(context,daEntryArray[0].getKey()+"，"+daEntryArray[0].getValue());
        Adjust.trackEvent(new AdjustEvent(daEntryArray[0].getValue()));





    }

    private void judgelogin_times_5(Context context) {
        List<Long> timetimes5 = AarDbManager.getInstance(context).getLogintimes5();
        // Fewer than five rows cannot hold a run of five.
        if (timetimes5.size() < 5) {
            AarL.e("judgelogin_times_5 没有连续登录5次的某一天");
            return;
        }

        for (Long k : timetimes5) {
            AarL.e("timetimes5 k=" + k + "，date=" + DateUtil.time2Date(k).toString());
        }
        DateBean prevDate = null;

        boolean isSuccess = false;
        int times = 0;
        // Counts runs of adjacent rows with the same day key and resets to 1 when the day changes.
        // Rows on days A, A, B, B, B, B, B reach 5 on the last B, while A, B, A, B, A, B, A, B, A
        // never do, because same-day rows must sit next to each other in the returned order.
        for (Long k : timetimes5) {
            DateBean date = DateUtil.time2Date(k);
            if (prevDate != null && (prevDate.getYear() + prevDate.getMonth() + prevDate.getDay()).equals(date.getYear() + date.getMonth() + date.getDay())) {
                times++;
                prevDate = date;
            } else {
                times = 1;
                prevDate = date;
            }

            if (times >= 5) {
                isSuccess = true;
                break;
            }
        }

        if (!isSuccess) {
            AarL.e("judgelogin_times_5 没有连续登录5次的某一天");
            return;
        }

        SpUtil.putInt(daEntryArray[2].getKey(), 1);
        AarL.e("KEY_LOGIN_TIMES_5 success ~~~~");
        showTestToast(context,daEntryArray[2].getKey()+"，"+daEntryArray[2].getValue());
        Adjust.trackEvent(new AdjustEvent(daEntryArray[2].getValue()));




    }

    /**
     * 在线时长打点，onResume 时调用
     */
    public void onlineTrackResume(Context context) {
        if (daEntryArray==null){
            AarL.e("onlineTrackResume 数据有问题");
            return;
        }
        // This is the slot 3 flag; once the online-time event has been sent, the start time is no
        // longer refreshed.
        int play_30min = SpUtil.getInt(daEntryArray[3].getKey(), 0);
        AarL.e("onlineTrackResume play_30min="+play_30min);
        if (play_30min == 1) {
            return;
        }
        mOnlineStartTime = System.currentTimeMillis();
    }

    public void onlineTrackPause(final Context context) {
        if (daEntryArray==null){
            AarL.e("onlineTrackPause 数据有问题");
            return;
        }
        // Elapsed milliseconds since the last onlineTrackResume, taken now on the caller's thread
        // so time spent waiting in the pool is not counted.
        final long onlineTime = Math.abs(System.currentTimeMillis() - mOnlineStartTime);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int play_30min = SpUtil.getInt(daEntryArray[3].getKey(), 0);
                    AarL.e("onlineTrackPause play_30min="+play_30min);
                    if (play_30min == 1) {
                        return;
                    }
                    if (daEntryArray==null){
                        return;
                    }

                    DateBean nowDate = DateUtil.time2Date(System.currentTimeMillis());

                    // Session time is stored under today's day key; getLoginplay30min then decides
                    // from the stored rows, and any row it returns sends the event once.
                    AarDbManager.getInstance(context).insertOnlineTime(nowDate.getYear() + nowDate.getMonth() + nowDate.getDay(), onlineTime);
                    if (AarDbManager.getInstance(context).getLoginplay30min().size() == 0) {
                        return;
                    }else {
                        SpUtil.putInt(daEntryArray[3].getKey(), 1);
                        AarL.e("onlineTrackPause success");
                        showTestToast(context,daEntryArray[3].getKey()+"，"+daEntryArray[3].getValue());
                        Adjust.trackEvent(new AdjustEvent(daEntryArray[3].getValue()));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * 支付/订阅 购买后调用
	 */
	public void buyOrSubscribe(Context context, BuyType type, float price){
		try {
			AarL.e("buyOrSubscribe 类型="+daEntryArray[type.index].getValue());
			// iap_buy always sends its own token plus one price-tier token: none below 15, iap_14
			// from 15 up to but not including 30, and iap_29 at 30 or more. A price of 19.99 sends
			// iap_buy and iap_14.
			if (type == BuyType.iap_buy){
				if (price < 15.0f){
					doTrack(daEntryArray[type.index].getValue());
					showTestToast(context,daEntryArray[type.index].getValue());
				}else if (price >= 15.0f && price < 30.0f){
					doTrack(daEntryArray[type.index].getValue());
					doTrack(daEntryArray[BuyType.iap_14.index].getValue());
					showTestToast(context,daEntryArray[type.index].getValue()+"，"+daEntryArray[BuyType.iap_14.index].getValue());
				}else if (price >= 30.0f){
					doTrack(daEntryArray[type.index].getValue());
					doTrack(daEntryArray[BuyType.iap_29.index].getValue());

					showTestToast(context,daEntryArray[type.index].getValue()+"，"+daEntryArray[BuyType.iap_29.index].getValue());
				}
			}else {
				// Every other type sends only the token in its own slot.
				doTrack(daEntryArray[type.index].getValue());
				showTestToast(context,daEntryArray[type.index].getValue());
			}

		}catch (Exception e){
			// A null daEntryArray or a missing slot throws above and ends here, so nothing is
			// sent.
			e.printStackTrace();
		}
	}

	private void showTestToast(final Context context, final String text){
		try {
			// Toasts appear only in test mode and only for an Activity context; runOnUiThread is
			// needed because the pool threads also call this method.
			if (!BSDebugFlag.getInstance().isTest){
				return;
			}

			if (!(context instanceof Activity)){
				return;
			}

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void doTrack(String trackId) {
		AarL.e("doTrack trackId="+trackId);
		// Purchase events come straight here and set no SpUtil flag, so unlike the milestones they
		// can be sent any number of times.
		Adjust.trackEvent(new AdjustEvent(trackId));
    }

	/**
	 * 判定为一次新的有效登录的间隔，单位为毫秒
     */
	public long getValidLoginInternal(){
		return validLoginInternal;
	}
	/**
	 * 设置判定为新的有效登录的间隔，默认为30分钟
	 *
	 * @param minute 有效登录的间隔，单位为分钟，默认为30分钟
     */
	public void setValidLoginInternal(int minute){
		// Negative minutes are clamped to 0.
		if (minute < 0) {//防止值为负
			minute = 0;
		}
		// Converts minutes to milliseconds in int arithmetic before widening to long: 45 gives
		// 2,700,000, and the result stays exact up to 35791 minutes.
		validLoginInternal = minute*60*1000;
	}


}
