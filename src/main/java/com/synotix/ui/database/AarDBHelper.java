/*
 * Opens the app's SQLite database and creates two tables: one for login times and one for in-app
 * ad clicks. Both use CREATE TABLE IF NOT EXISTS, so the same two calls serve a first install and
 * an upgrade.
 */
package com.synotix.ui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *   Base库数据库帮助类
 */
public class AarDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
	 * the database is opened.
	 */
	private static final int DATABASE_VERSION = 2; //数据库版本
	private static final String DATABASE_NAME = "baseframedb.db";

	public AarDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建登录时间表
		createImageDBTable(db);
		createInnerAdDBTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 创建登录时间表，有表时不会创建
		createImageDBTable(db);
		// Upgrading only adds tables that are missing. A table that already exists keeps its old
		// columns and rows untouched, because nothing here alters or drops it.
		createInnerAdDBTable(db);
	}

	private void createImageDBTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(LoginTimeTable.TABLE_NAME + "(");
		// AUTOINCREMENT ids only grow, so AarDbManager can treat the highest _id among login rows
		// as the most recent login.
		sb.append(LoginTimeTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(LoginTimeTable.TIME_TYPE + " INTEGER,");
		sb.append(LoginTimeTable.ONLINE_TIME + " INTEGER,");
		sb.append(LoginTimeTable.LOGIN_TIME_FORMAT + " VARCHAR,");
		sb.append(LoginTimeTable.COLUMN_EXTEND + " VARCHAR,");
		sb.append(LoginTimeTable.LOGIN_TIME + " INTEGER)");

		String sql = sb.toString();
		db.execSQL(sql);
	}

	private void createInnerAdDBTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(InnerAdClickTable.TABLE_NAME + "(");
		sb.append(InnerAdClickTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(InnerAdClickTable.AD_EXTEND + " VARCHAR,");
		sb.append(InnerAdClickTable.AD_NAME + " VARCHAR,");
		sb.append(InnerAdClickTable.CLICK_TIMES + " INTEGER)");

		String sql = sb.toString();
		db.execSQL(sql);
	}

}
