/*
 * Stores login timestamps, per-date online time and per-ad click counts through one process-wide
 * instance that owns a single AarDBHelper. Every method is synchronized on that instance, so a
 * read-delete-insert sequence cannot interleave with another call on the same manager. Login rows
 * use time_type 0 and fill login_time. Online-time rows use time_type 1 and are keyed by a
 * formatted date string. Ad rows are keyed by ad name. The update paths delete before inserting,
 * which keeps at most one row per date string and one per ad name.
 */
package com.synotix.ui.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synotix.ui.BSTrackManager;
import com.synotix.ui.utils.AarL;

import java.util.ArrayList;
import java.util.List;

public class AarDbManager {
	private AarDBHelper helper;

	private static volatile AarDbManager singleton = null;

	private AarDbManager() {
	}

	private AarDbManager(Context context) {
		helper = new AarDBHelper(context);
	}

	private AarDBHelper getHelper() {
		return helper;
	}

	/**
	 * Double-checked locking on the volatile field builds the manager once, and the context passed
	 * on later calls is ignored. The application context is stored so the helper holds no
	 * reference to a caller's activity.
	 */
	public static AarDbManager getInstance(Context context) {
		if (singleton == null) {
			synchronized (AarDbManager.class) {
				if (singleton == null) {
					singleton = new AarDbManager(context.getApplicationContext());
				}
			}
		}
		return singleton;
	}
	
	//获取用户登录时间
	private synchronized long getLastLoginTime() {
		// Only type-0 rows are read, and the highest _id is taken as the latest login. It returns
		// 0 when there are none, which makes the next interval equal to the current epoch time in
		// ms.
		SQLiteDatabase database = getHelper().getReadableDatabase();
		String sqlGetLastTime = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where " + LoginTimeTable.TIME_TYPE + "=0"
				+ " order by " + LoginTimeTable._ID + " desc";

		Cursor cursor = database.rawQuery(sqlGetLastTime, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				long lastTime = cursor.getLong(cursor
						.getColumnIndex(LoginTimeTable.LOGIN_TIME));
				cursor.close();
				return lastTime;
			} else {
				cursor.close();
				return 0;
			}
		} else {
			return 0;
		}
	}

	//插入登录时间
	public synchronized boolean insertLoginTime(int timeType) {
		// The previous login is read from type-0 rows only, even when timeType is not 0.
		long lastTime = getLastLoginTime();
		long currentTime = System.currentTimeMillis();
		// Math.abs handles a clock set backwards. For example, last=1,000,000 and current=400,000
		// gives |-600,000| = 600,000 ms, which is compared the same way as a forward gap.
		long interval = currentTime - lastTime;
		AarL.e("lastLoginTime="+lastTime +"，currentTime="+currentTime +"，登录间距=" +Math.abs(interval));
		// The comparison is strict, so a gap exactly equal to the configured interval is rejected:
		// the method returns false and writes nothing.
		if (Math.abs(interval) > BSTrackManager.getInstance().getValidLoginInternal()) {
			SQLiteDatabase database = getHelper().getWritableDatabase();
			// The values are written into the SQL text as numbers. online_time and
			// login_time_format stay null on these rows.
			String sqlInsertLoginTime = "insert into " + LoginTimeTable.TABLE_NAME
					+ "(" + LoginTimeTable.LOGIN_TIME + ","
					+ LoginTimeTable.TIME_TYPE
					+ ") values(" + currentTime
					+ "," + timeType + ")";

			database.execSQL(sqlInsertLoginTime);
		} else {
			AarL.e("非有效登录");
			return false;
		}
		return true;
	}

	//查询用户登录时间
	public synchronized List<Long> getLogintimes5() {
		// Returns every type-0 login time, newest first by login_time, with no row limit. The list
		// is empty when there are no such rows.
		SQLiteDatabase database = getHelper().getReadableDatabase();
		String sql = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where " + LoginTimeTable.TIME_TYPE + "=0"
				+ " order by " + LoginTimeTable.LOGIN_TIME + " desc";
		List<Long> loginTimes5 = new ArrayList<Long>();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					long loginTime = cursor.getLong(cursor
							.getColumnIndex(LoginTimeTable.LOGIN_TIME));
					loginTimes5.add(loginTime);
				}
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return loginTimes5;
	}
	
	//查询登录时间<=time+5天 且 >=time-5天的登录记录
	public synchronized List<Long> getLoginday2in5(long time) {
		SQLiteDatabase database = getHelper().getReadableDatabase();
		// The window is plus or minus 5 days in ms: 5*24*3600*1000 = 432,000,000. That product
		// still fits in int before it is added to the long time. Both bounds are inclusive, and
		// rows come back without any ORDER BY.
		String sql = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where ((("+ LoginTimeTable.LOGIN_TIME + "<=" + (time + 5*24*3600*1000)
				+") and (" + LoginTimeTable.LOGIN_TIME + ">=" + (time - 5*24*3600*1000) +
				")) and (" + LoginTimeTable.TIME_TYPE + "=0))";
		
		List<Long> loginTimes = new ArrayList<Long>();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					long loginTime = cursor.getLong(cursor
							.getColumnIndex(LoginTimeTable.LOGIN_TIME));
					loginTimes.add(loginTime);
				}
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return loginTimes;
	}
	
	//查询登录时间>=time+7天 或 <=time-7天的登录记录
	public synchronized List<Long> getLogindaylafter7(long time) {
		SQLiteDatabase database = getHelper().getReadableDatabase();
		// Selects logins at least 7 days (604,800,000 ms) away from time in either direction, with
		// inclusive bounds. The product fits in int.
		String sql = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where ((("+ LoginTimeTable.LOGIN_TIME + ">=" + (time + 7*24*3600*1000)
				+") or (" + LoginTimeTable.LOGIN_TIME + "<=" + (time - 7*24*3600*1000) +
				")) and (" + LoginTimeTable.TIME_TYPE + "=0))";
		
		List<Long> loginTimes = new ArrayList<Long>();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					long loginTime = cursor.getLong(cursor
							.getColumnIndex(LoginTimeTable.LOGIN_TIME));
					loginTimes.add(loginTime);
				}
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return loginTimes;
	}
	
	//获取游戏时间
	private synchronized long getTimeByDate(String date) {
		// Reads online_time from the first row whose date string matches. insertOnlineTime keeps
		// only one such row, so 0 means no time has been recorded for that date yet.
		SQLiteDatabase database = getHelper().getReadableDatabase();
		String sql = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where " + LoginTimeTable.LOGIN_TIME_FORMAT + "=?";

		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(date)});
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				long onlineTime = cursor.getLong(cursor
						.getColumnIndex(LoginTimeTable.ONLINE_TIME));
				cursor.close();
				return onlineTime;
			} else {
				cursor.close();
				return 0;
			}
		} else {
			return 0;
		}
	}

	//删除当天的游戏时间
	private synchronized void deleteFormatData(SQLiteDatabase database,String format) {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		sb.append(LoginTimeTable.TABLE_NAME);
		sb.append(" where ");
		sb.append(LoginTimeTable.LOGIN_TIME_FORMAT + "=?");

		String sql = sb.toString();
		database.execSQL(sql, new Object[]{String.valueOf(format)});
	}

	//更新游戏时间
	public synchronized void insertOnlineTime(String format, long onlineTime) {
		// Adds to the stored time rather than overwriting it. For example, with 600,000 ms already
		// stored for the date and onlineTime 300,000, the old row is deleted and a type-1 row
		// holding 900,000 is inserted.
		long currentOnlineTime = getTimeByDate(format);

		SQLiteDatabase database = getHelper().getWritableDatabase();

		// Deleting every row for the date before inserting keeps a single row per date string,
		// which getTimeByDate relies on.
		deleteFormatData(database, format);

		StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(LoginTimeTable.TABLE_NAME + "(");
		sb.append(LoginTimeTable.LOGIN_TIME_FORMAT + ",");
		sb.append(LoginTimeTable.TIME_TYPE + ",");
		sb.append(LoginTimeTable.ONLINE_TIME);
		sb.append(") values(");
		sb.append("?,");
		sb.append(1 + ",");
		sb.append(onlineTime + currentOnlineTime ).append(")");

		String sql = sb.toString();
		database.execSQL(sql, new Object[]{String.valueOf(format)});
	}

	//查询大于30分钟的日期
	public synchronized List<String> getLoginplay30min() {
		SQLiteDatabase database = getHelper().getReadableDatabase();
		// 1,800,000 ms is 30 minutes. Login rows have a null online_time and fail this comparison,
		// so only the date strings of online-time rows are returned.
		String sql = "select * from " + LoginTimeTable.TABLE_NAME
				+ " where " + LoginTimeTable.ONLINE_TIME + ">=1800000";

		List<String> times = new ArrayList<String>();
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String date = cursor.getString(cursor
							.getColumnIndex(LoginTimeTable.LOGIN_TIME_FORMAT));
					times.add(date);
				}
				cursor.close();
			} else {
				cursor.close();
			}
		}

		return times;
	}
	
	
	/**
	 * ==============================================================================
	 *                            持久化内部广告点击情况
	 * ==============================================================================
	 */
	
	//获取广告当前次数
	private synchronized int getLastClickCount(String adName) {
		SQLiteDatabase database = getHelper().getReadableDatabase();
		String sql = "select * from " + InnerAdClickTable.TABLE_NAME
				+ " where " + InnerAdClickTable.AD_NAME + "=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(adName)});
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(InnerAdClickTable.CLICK_TIMES);
				int lastCount = cursor.getInt(columnIndex);
				cursor.close();
				return lastCount;
			} else {
				cursor.close();
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	private synchronized void deleteAdClickData(SQLiteDatabase database,String adName) {
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ");
		sb.append(InnerAdClickTable.TABLE_NAME);
		sb.append(" where ");
		sb.append(InnerAdClickTable.AD_NAME + "=?");

		String sql = sb.toString();
		database.execSQL(sql, new Object[]{String.valueOf(adName)});
	}
	
	/**
	 * 插入内部广告点击行为记录
	 */
	public synchronized void insertInnerAdClick(String adName) {
		// Uses the same read-delete-insert pattern as online time. A first click reads 0 and
		// stores 1; each later click stores the previous count plus one under a newly generated
		// _id.
		int count = getLastClickCount(adName);
		
		SQLiteDatabase database = getHelper().getWritableDatabase();

        deleteAdClickData(database,adName);

		StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(InnerAdClickTable.TABLE_NAME + "(");
		sb.append(InnerAdClickTable.AD_NAME + ",");
		sb.append(InnerAdClickTable.CLICK_TIMES);
		sb.append(") values(");
		sb.append("?,");
		sb.append(count + 1).append(")");

		String sql = sb.toString();
		database.execSQL(sql, new Object[]{String.valueOf(adName)});
		AarL.e("adName ="+ adName);
	}
	
	/**
	 * 查询内部广告点击行为记录
	 */
	public synchronized int queryInnerAdClick(String adName) {
		// Returns the stored click count for the ad name, or 0 when no row exists.
		SQLiteDatabase database = getHelper().getReadableDatabase();
		String sqlGetCurrentNum = "select * from " + InnerAdClickTable.TABLE_NAME
				+ " where " + InnerAdClickTable.AD_NAME + "=?";

		Cursor cursor = database.rawQuery(sqlGetCurrentNum, new String[]{String.valueOf(adName)});
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(InnerAdClickTable.CLICK_TIMES);
				int clickCount = cursor.getInt(columnIndex);
				cursor.close();
				return clickCount;
			} else {
				cursor.close();
				return 0;
			}
		} else {
			return 0;
		}
	}
	
}
