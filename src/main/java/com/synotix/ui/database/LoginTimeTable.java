package com.synotix.ui.database;

/**
 * One table holds two kinds of rows that differ in time_type. Type 0 rows fill login_time, and
 * type 1 rows fill login_time_format and online_time.
 */
public final class LoginTimeTable {

	// 数据库表名
	public static final String TABLE_NAME = "login_time_table";

	// 以下是数据库中字段名称

	//用于数据库自增
	public static final String _ID = "_id";
	//用于区分登录时间 online在线时间 活跃时间在0 游戏时间在1
	public static final String TIME_TYPE = "time_type";
	//在线时间(ms)
	public static final String ONLINE_TIME = "online_time";
	//在线时间的时间格式
	public static final String LOGIN_TIME_FORMAT = "login_time_format";
	//扩展字段
	public static final String COLUMN_EXTEND = "extend1";
	//用户登录时间
	public static final String LOGIN_TIME = "login_time";
}
