/*
 * Opens a greenDAO session on the named city database and answers queries on CityRecord: all rows
 * by descending id, a row count, and lookup by exact name. Listeners are kept in a Vector for
 * change notification. recycle closes the database and nulls the DAO, so it must be the last call;
 * any query afterwards throws NullPointerException.
 */
package com.evnera.cabs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnera.cabs.city.CityRecord;
import com.evnera.cabs.city.CityRecordDao;
import com.evnera.cabs.city.DaoMaster;
import com.evnera.cabs.listener.OnDataBaseChangedListener;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Description:城市数据库帮助类
 * 
 */
public class CityDBHelper {

	private CityRecordDao mCityRecordDao;
	private Vector<OnDataBaseChangedListener> mDataChangedListeners = new Vector<OnDataBaseChangedListener>();

	/**
	 * 初始化构造函数
	 * 
	 * @param cxt
	 */
	public CityDBHelper(Context cxt, String dbName) {
		DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(cxt,
				dbName, null);
		// get db
		SQLiteDatabase db = devHelper.getReadableDatabase();
		DaoMaster master = new DaoMaster(db);
		mCityRecordDao = master.newSession().getCityRecordDao();
	}

	public void addOnDatasetChangedListener(OnDataBaseChangedListener listener) {
		mDataChangedListeners.add(listener);
	}

	public void removeOnDatasetChangedListener(
			OnDataBaseChangedListener listener) {
		mDataChangedListeners.remove(listener);
	}

	/**
	 * Notifies listeners in registration order. Vector allows duplicates, so a listener added
	 * twice is called twice, and remove drops only one of the copies.
	 */
	private void notifyDatasetChanged(AbstractDao dao) {
		Enumeration<OnDataBaseChangedListener> enumera = mDataChangedListeners
				.elements();
		while (enumera.hasMoreElements())
			enumera.nextElement().onDataBaseChanged(dao);
	}

	/**
	 * 获取所有
	 * 
	 * @return
	 */
	public List<CityRecord> getAll() {
		QueryBuilder<CityRecord> qbuild = mCityRecordDao.queryBuilder();
		// Ordered by descending Id, so the row with the largest id comes first.
		qbuild.orderDesc(CityRecordDao.Properties.Id);
		return qbuild.list();
	}

	/**
	 * 获取记录数
	 * 
	 * @return
	 */
	public long Count() {
		QueryBuilder<CityRecord> qbuild = mCityRecordDao.queryBuilder();
		return qbuild.count();
	}

	public CityRecord find(String keyword) {
		QueryBuilder<CityRecord> qbuild = mCityRecordDao.queryBuilder();
		// Matches Name exactly, not by prefix or substring. If several rows match, the first in
		// query order is returned; if none match, null is returned.
		qbuild.where(CityRecordDao.Properties.Name.eq(keyword));
		List<CityRecord> list = qbuild.list();
		return list.size() == 0 ? null : list.get(0);
	}

	public void recycle() {
		// Closes the SQLiteDatabase behind the session, which ends every query through this
		// helper.
		mCityRecordDao.getDatabase().close();
		mCityRecordDao = null;
	}
}
