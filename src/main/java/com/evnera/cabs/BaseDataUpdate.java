/*
 * Keeps a local station SQLite file up to date. update reads the version code from the current
 * file on the shared executor and sends it to the station service. A reply to that request carries
 * a URL; the file is downloaded to a staging path and then renamed over the database path.
 * Registered listeners are notified with a null argument when an attempt ends, whether by a
 * finished download, a failed download or a failed version request. The class registers itself as
 * the response listener and is also passed as the handler for the version request.
 */
package com.evnera.cabs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.stationmodule.StationNetwork;
import com.evnera.cabs.listener.OnDataBaseChangedListener;
import com.evnera.cabs.listener.OnResponseListener;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 数据库更新管理器
 */
public class BaseDataUpdate extends BaseResponse implements
		OnResponseListener {
	private static final String TAG = BaseDataUpdate.class.getSimpleName();
	private final String mDbpath;
	private final String mDownLoadingPath;
	private CabsStationFileResponse mCabsStationFileResponse;

	private StationNetwork mStationNetwork;
	/**
	 * Vector's methods are synchronized. addOnDataBaseChangedListener skips a listener that is
	 * already present, so each listener is notified at most once per event.
	 */
	private Vector<OnDataBaseChangedListener> mDBChangedListener = new Vector<OnDataBaseChangedListener>();

	public BaseDataUpdate(Context context, String dbpath,
			String downloadingPath) {
		super(context);
		this.mDbpath = dbpath;
		this.mDownLoadingPath = downloadingPath;
		mCabsStationFileResponse = new CabsStationFileResponse(context, new File(
				mDownLoadingPath));
		mStationNetwork = new StationNetwork(context);
		setOnResponseListener(this);
	}

	/**
	 * 注册回调
	 * 
	 * @param l
	 */
	public void addOnDataBaseChangedListener(OnDataBaseChangedListener l) {
		if (!mDBChangedListener.contains(l)) {
			this.mDBChangedListener.add(l);
		}
	}

	/**
	 * 解绑数据变化监听器
	 * 
	 * @param l
	 */
	public void deleteOnDataBaseChangedListner(OnDataBaseChangedListener l) {
		this.mDBChangedListener.remove(l);
	}

	private void notifyDataBaseChanged() {

		Enumeration<OnDataBaseChangedListener> elen = mDBChangedListener
				.elements();
		while (elen.hasMoreElements()) {
			// An Enumeration from Vector.elements is not fail-fast, so a listener removed during
			// notification does not cause an exception here.
			elen.nextElement().onDataBaseChanged(null);
		}
	}

	public void update() {
		SystemRuntime.getInstance.getExecutors().execute(new Runnable() {
			@Override
			public void run() {
				String dbVersion = getStationFileVersion(mDbpath);
				mStationNetwork.checkStationDBVersion(dbVersion, BaseDataUpdate.this);
			}
		});
	}

	private String getStationFileVersion(String dbPath) {

		File f = new File(dbPath);
		// This check is needed because openDatabase is called without CREATE_IF_NECESSARY, so
		// opening a missing file would fail; the fixed default string is returned instead.
		String s = "00000000000000";
		if (!f.exists()) {
			return s;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Only the first row's VERSIONCODE is read; an empty table or a missing column leaves the
		// default string.
		Cursor c = db.rawQuery("SELECT VERSIONCODE FROM tb_version", null);
		if (c != null) {
			if (c.moveToFirst()) {
				int index = c.getColumnIndex("VERSIONCODE");
				if (index != -1) {
					s = c.getString(index);
				}
			}
			c.close();
		}
		db.close();
		return s;
	}

	@Override
	public void handleResponse(int id, String info, JSONObject response,
			JSONObject... args) {
		// Takes the URL from the reply's body object and downloads it with the file handler
		// created in the constructor, which writes to the staging path.
		JSONObject body = response.optJSONObject("body");
		String url = body
				.optString("url");
		BaseNetwork.get(url, mCabsStationFileResponse);
	}

	@Override
	public void onResponseFailture(int methodId, int code, String info) {
		notifyDataBaseChanged();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		notifyDataBaseChanged();
	}

	class CabsStationFileResponse extends FileAsyncHttpResponseHandler {

		private Context mContext;

		public CabsStationFileResponse(Context context, File f) {
			super(f);
			this.mContext = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			if (file.exists()) {
				// The download lands at the staging path first, so the database path is replaced
				// by a rename only after the transfer succeeded.
				file.renameTo(new File(mDbpath));
			}
			notifyDataBaseChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			// A failure shows a toast and still notifies listeners, so they are told of the
			// outcome either way.
			Toast.makeText(mContext, R.string.msg_network_error,
					Toast.LENGTH_LONG).show();
			notifyDataBaseChanged();
		}

	}
}
