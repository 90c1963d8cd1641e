/*
 * Opens the SQLite file named by dbPath at version 1 and creates or migrates nothing, so the
 * tables and rows must already exist in that file.
 */
package com.evnera.cabs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description:打开随应用附带的省市区数据库（已从assets拷贝到本地路径）
 */
public class RegionOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public RegionOpenHelper(Context context, String dbPath) {
		super(context, dbPath, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表和数据随数据库文件附带
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
