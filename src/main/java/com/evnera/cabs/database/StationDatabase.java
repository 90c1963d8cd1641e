/*
 * Opens an existing station SQLite file at a given path and maps the rows of caller-supplied SQL
 * into StationGraphic objects. Although the class extends SQLiteOpenHelper, queries go through the
 * database opened directly in the constructor, and onCreate and onUpgrade do nothing. Each column
 * is read by name through helpers that fall back to "", 0 or 0.0 when the column is absent from
 * the result, so a query selecting only some columns still yields objects. destory closes the
 * database, and rawQuery called afterwards throws NullPointerException.
 */
package com.evnera.cabs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.maps.model.LatLng;
import com.evnera.cabs.data.StationGraphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 站点数据库
 * 
 */
public class StationDatabase extends SQLiteOpenHelper {
	/**
	 * Table name callers can place in the SQL passed to rawQuery.
	 */
	public static final String TAB_NAME = "tb_rcstations";
	private SQLiteDatabase db = null;

	public StationDatabase(Context context, String stationDbName,
			String dbLocation) {
		// Registers the name and version 1000 with the helper. The helper's own open methods are
		// not called here, so its schema callbacks never run.
		super(context, stationDbName, null, 1000);
		// No read-only flag is given, so the file opens read-write. NO_LOCALIZED_COLLATORS skips
		// setting up locale collators on open.
		db = SQLiteDatabase.openDatabase(dbLocation, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private List<StationGraphic> getStations(Cursor c) {
		List<StationGraphic> stationList = new ArrayList<StationGraphic>();

		// This method owns the cursor. A null cursor returns an empty list, an empty cursor is
		// closed before returning an empty list, and otherwise the cursor is closed after the
		// loop.
		if (c == null)
			return stationList;
		if (c.getCount() == 0) {
			c.close();
			return stationList;
		}
		c.moveToFirst();
		do {
			String stationdId = getString(c, Properties.STATION_ID);
			getString(c, Properties.STORE_ACCID);
			String stationNmae = getString(c, Properties.STATION_NAME);
			getString(c, Properties.REGION_CODE);
			String city = getString(c, Properties.CITY);
			String district = getString(c, Properties.DISTRICT);
			String street = getString(c, Properties.STREET);
			String address = getString(c, Properties.ADDRESS);
			double longtitude = getDouble(c, Properties.LONGITUDE);
			double latitude = getDouble(c, Properties.LATITUDE);
			String onwer = getString(c, Properties.STATION_ONWER);
			String phone = getString(c, Properties.PHONE);
			String photo = getString(c, Properties.PHOTO);
			int status = getInt(c, Properties.STATION_STATUS);
			int ownerType = getInt(c, Properties.LEAGUE_TYPE);
			getLong(c, Properties.OPEN_DATE);
			long servicestart = getLong(c, Properties.SERVICE_START);
			long serviceend = getLong(c, Properties.SERVICE_END);
			getLong(c, Properties.UPDATE_DATE);
			int carnum = getInt(c, Properties.CAR_NUM);
			int idleCarnum = getInt(c, Properties.IDLE_CAR_NUM);
			getDouble(c, Properties.STATION_SCORE);
			getString(c, Properties.ADD_SERVICE);

			// LatLng takes latitude first. For example, a row with LATITUDE 39.9 and LONGITUDE
			// 116.4 becomes LatLng(39.9, 116.4).
			StationGraphic station = new StationGraphic(new LatLng(latitude,
					longtitude));
			station.setId(stationdId);
			station.setName(stationNmae);
			station.setCity(city);
			station.setDistrict(district);
			station.setStreet(street);
			station.setAddress(address);
			station.setOwner(onwer);
			station.setOwnerType(ownerType);
			station.setTelephone(phone);
			station.setPhoto(photo);
			station.setState(status);
			// Service times are turned into strings by concatenation. A SERVICE_START of 800
			// becomes "800", and a missing column becomes "0".
			station.setServicestart(servicestart + "");
			station.setServiceend(serviceend + "");
			station.setTotalCarNum(carnum);
			station.setIdleCarNum(idleCarnum);
			stationList.add(station);
		} while (c.moveToNext());
		c.close();
		return stationList;
	}

	private String getString(Cursor c, String columName) {
		String ret = "";
		// getColumnIndex returns -1 when the result has no such column, and then the default is
		// kept. A column that is present but NULL makes getString return null, not "".
		int index = c.getColumnIndex(columName);
		if (index != -1)
			ret = c.getString(index);
		return ret;
	}

	private int getInt(Cursor c, String columName) {
		int ret = 0;
		int index = c.getColumnIndex(columName);
		if (index != -1)
			ret = c.getInt(index);
		return ret;
	}

	private long getLong(Cursor c, String columName) {
		long ret = 0l;
		int index = c.getColumnIndex(columName);
		if (index != -1)
			ret = c.getLong(index);
		return ret;
	}

	private double getDouble(Cursor c, String columName) {
		double ret = 0d;
		int index = c.getColumnIndex(columName);
		if (index != -1)
			ret = c.getDouble(index);
		return ret;
	}

	/**
	 * The SQL runs as given, with ? placeholders bound from selectionArgs in order. Only result
	 * columns named as in Properties are mapped onto the stations.
	 */
	public List<StationGraphic> rawQuery(String sql, String... selectionArgs) {
		Cursor c = db.rawQuery(sql, selectionArgs);
		return getStations(c);
	}

	public void destory() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Column names that getStations looks up in a query result. A renamed column silently falls
	 * back to its default value.
	 */
	public static class Properties {
		public static final String STATION_ID = "STATIONID";
		public static final String STORE_ACCID = "STORE_ACCID";
		public static final String STATION_NAME = "STANAME";
		public static final String REGION_CODE = "REGION_CODE";
		public static final String CITY = "CITY";
		public static final String DISTRICT = "DISTRICT";
		public static final String STREET = "STREET";
		public static final String ADDRESS = "ADDRESS";
		public static final String LONGITUDE = "LONGITUDE";
		public static final String LATITUDE = "LATITUDE";
		public static final String STATION_ONWER = "STAOWNER";
		public static final String PHONE = "PHONE";
		public static final String PHOTO = "PHOTO";
		public static final String STATION_STATUS = "STASTATUS";
		public static final String LEAGUE_TYPE = "LEAGUE_TYPE";
		public static final String OPEN_DATE = "OPEN_DATE";
		public static final String SERVICE_START = "SERVICE_START";
		public static final String SERVICE_END = "SERVICE_END";
		public static final String UPDATE_DATE = "UPDATE_DATE";
		public static final String CAR_NUM = "CAR_NUM";
		public static final String IDLE_CAR_NUM = "IDLE_CAR_NUM";
		public static final String STATION_SCORE = "STATION_SCORE";
		public static final String ADD_SERVICE = "ADD_SERVICE";

	}
}
