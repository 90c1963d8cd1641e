/*
 * Runs read-only queries on the province, city and district tables and returns each row as a
 * two-element array of id and name, ordered by id.
 */
package com.evnera.cabs.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:省、市、区查询，每条记录为 {编号, 名称}
 */
public class RegionDao {
	private SQLiteDatabase db;

	public RegionDao(SQLiteDatabase db) {
		this.db = db;
	}

	public List<String[]> getProvinces() {
		return query("SELECT id, name FROM province ORDER BY id", null);
	}

	public List<String[]> getCities(String provinceId) {
		// The id is passed as a bound ? argument, not concatenated into the SQL.
		return query("SELECT id, name FROM city WHERE province_id = ? ORDER BY id", new String[]{provinceId});
	}

	public List<String[]> getDistricts(String cityId) {
		return query("SELECT id, name FROM district WHERE city_id = ? ORDER BY id", new String[]{cityId});
	}

	private List<String[]> query(String sql, String[] args) {
		List<String[]> list = new ArrayList<String[]>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				list.add(new String[]{cursor.getString(0), cursor.getString(1)});
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws; no rows give an
			// empty list.
			cursor.close();
		}
		return list;
	}
}
