/*
 * Reads rental stations from a local SQLite file and delivers them to a caller's Handler; it also
 * remembers the last selected station. Queries run on the shared executor. The result list arrives
 * as message what 2 in its obj field and is handled on the Handler's own thread. recycle closes
 * the database and clears the reference, so no query may follow it.
 */
package com.evnera.cabs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.database.StationDatabase;

import java.util.List;

public class CabStationManager {
	private StationDatabase mStationDB = null;
	private StationGraphic mSelectStation = null;

	public CabStationManager(Context context, String dbPath) {
		initLocal(context, dbPath);
		
	}

	private void initLocal(Context context, String dbPath) {
		mStationDB = new StationDatabase(context, "rcstation", dbPath);
	}

	private List<StationGraphic> getCabStationFromLocal() {
		return mStationDB.rawQuery("select * from tb_rcstations");
	}

	private List<StationGraphic> getCabStationFromLocal(String where) {
		// The caller's text is appended verbatim after "where", so it must be a complete SQL
		// condition on tb_rcstations.
		return mStationDB.rawQuery("select * from tb_rcstations where "
				+ where);
	}

	public void getCabStationAsync(final String where, final Handler handler) {
		SystemRuntime.getInstance.getExecutors().execute(new Runnable() {

			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(2);
				msg.obj = getCabStationFromLocal(where);
				msg.sendToTarget();
			}
		});
	}
	
	public void getCabStationAsync(final Handler handler) {
		SystemRuntime.getInstance.getExecutors().execute(new Runnable() {

			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(2);
				msg.obj = getCabStationFromLocal();
				msg.sendToTarget();
			}
		});
	}

	public void recycle() {
		mStationDB.destory();
		mStationDB = null;
	}

	public void setLastSelectedStation(StationGraphic station) {
		this.mSelectStation = station;
	}

	public StationGraphic getLastSelectedStation() {
		return mSelectStation;
	}
}
