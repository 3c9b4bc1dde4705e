/*
 * Table and column names shared by AarDBHelper's CREATE statement and AarDbManager's click-count
 * queries.
 */
package com.synotix.ui.database;

public final class InnerAdClickTable {

	// 数据库表名
	public static final String TABLE_NAME = "inner_ad_table";

	// 以下是数据库中字段名称
	public static final String _ID = "_id";
	public static final String AD_NAME = "ad_name"; //广告名称
	public static final String AD_EXTEND = "ad_extend"; //广告扩展字段
	public static final String CLICK_TIMES = "click_times"; //广告点击次数

}
