/*
 * Keeps search keywords and favourite stations in a writable greenDAO database. saveOrUpdate and
 * delete change the keyword table and then pass the query-record DAO to each registered listener.
 * saveOrUpdateStation inserts a favourite without notifying anyone. Both list queries page by
 * offset and limit, newest first. destory closes the shared database and nulls only the
 * query-record DAO.
 */
package com.evnera.cabs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnera.cabs.listener.OnDataBaseChangedListener;
import com.evnera.cabs.query.DaoMaster;
import com.evnera.cabs.query.FavoriteStation;
import com.evnera.cabs.query.FavoriteStationDao;
import com.evnera.cabs.query.QueryRecord;
import com.evnera.cabs.query.QueryRecordDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Description:查询记录数据库帮助类
 * 
 */
public class QueryHistoryManager {

	QueryRecordDao mQueryRecDao = null;
	FavoriteStationDao mFavorStationDao = null;
	private Vector<OnDataBaseChangedListener> mDataChangedListeners = new Vector<OnDataBaseChangedListener>();

	/**
	 * 初始化构造函数
	 * 
	 * @param cxt
	 */
	public QueryHistoryManager(Context cxt, String dbName) {
		DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(cxt,
				dbName, null);
		// get db
		SQLiteDatabase db = devHelper.getWritableDatabase();
		DaoMaster master = new DaoMaster(db);
		// The two DAOs come from two separate sessions on the same database, so each has its own
		// entity cache.
		mQueryRecDao = master.newSession().getQueryRecordDao();
		mFavorStationDao = master.newSession().getFavoriteStationDao();
	}

	public void addOnDatasetChangedListener(OnDataBaseChangedListener listener) {
		mDataChangedListeners.add(listener);
	}

	public void removeOnDatasetChangedListener(
			OnDataBaseChangedListener listener) {
		mDataChangedListeners.remove(listener);
	}

	private void notifyDatasetChanged(AbstractDao dao) {
		Enumeration<OnDataBaseChangedListener> enumera = mDataChangedListeners
				.elements();
		while (enumera.hasMoreElements())
			enumera.nextElement().onDataBaseChanged(dao);
	}

	/**
	 * 新增、修改查询记录
	 * 
	 * @param keyword
	 */
	public void saveOrUpdate(String keyword) {
		// The id is null, so a row is replaced only when another column conflicts. Otherwise each
		// call adds a new row stamped with the current time. Listeners are notified only after the
		// write returns.
		QueryRecord record = new QueryRecord(null, keyword, new Date());
		mQueryRecDao.insertOrReplace(record);
		notifyDatasetChanged(mQueryRecDao);
	}

	public List<QueryRecord> query(int offset, int limit) {
		QueryBuilder<QueryRecord> qbuild = mQueryRecDao.queryBuilder();
		// Paging skips offset rows, then returns up to limit rows. For example, offset 20 and
		// limit 10 return the 21st to 30th most recent queries.
		qbuild.limit(limit).offset(offset)
				.orderDesc(QueryRecordDao.Properties.QueryDate);
		return qbuild.list();
	}

	public void delete(QueryRecord rec) {
		// Deletes every row whose keywords equal rec's, not only the row with rec's id. Entities
		// already loaded stay in the session cache because they are not detached.
		mQueryRecDao.queryBuilder().where(QueryRecordDao.Properties.KeyWords.eq(rec.getKeyWords())).buildDelete().executeDeleteWithoutDetachingEntities();
		notifyDatasetChanged(mQueryRecDao);
	}

	/**
	 * 保存收藏的充电站
	 */
	public void saveOrUpdateStation(String stationID, String stationName) {
		FavoriteStation station = new FavoriteStation(null, stationID, stationName,
				new Date());
		// A plain insert with a null id, so saving the same station twice can store two rows. No
		// listener is notified.
		mFavorStationDao.insert(station);
	}

	/**
	 * 查询 已经收藏的充电站
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<FavoriteStation> queryFavoriteStation(int offset, int limit) {
		QueryBuilder<FavoriteStation> qbuild = mFavorStationDao.queryBuilder();
		// Paging works as in query, ordered by AddTime, newest first.
		qbuild.limit(limit).offset(offset)
				.orderDesc(FavoriteStationDao.Properties.AddTime);
		return qbuild.list();
	}

	/**
	 * 回收
	 */
	public void destory() {
		// The database is shared with mFavorStationDao, so closing it here also ends
		// favourite-station queries even though that DAO is not nulled.
		mQueryRecDao.getDatabase().close();
		mQueryRecDao = null;
	}
}
