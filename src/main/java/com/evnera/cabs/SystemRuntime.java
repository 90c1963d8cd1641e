/*
 * Keeps one app-wide set of managers, paths and a thread pool, reached through the single enum
 * constant. initanize must be called before any getter returns something useful. It builds the
 * file manager first because the station and database paths come from it, then builds the other
 * managers and starts a station data update. City and station data load on the pool, so their
 * getters can return null for a while. When the update reports a change, the station manager is
 * rebuilt on the pool and registered listeners are notified on the handler's thread.
 */
package com.evnera.cabs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.evnera.cabs.Utils.MyAssetsManager;
import com.evnera.cabs.database.CityDBHelper;
import com.evnera.cabs.database.QueryHistoryManager;
import com.evnera.cabs.listener.OnDataBaseChangedListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.greenrobot.dao.AbstractDao;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum SystemRuntime implements OnDataBaseChangedListener {

    getInstance;

    /**
     * Set only at the end of initanize, after all managers exist, and cleared again by destroy.
     */
    private boolean initanized = false;
    private static final String TAG = SystemRuntime.class.getSimpleName();
    private AccountManager mAccountManager;
    private CabStationManager mCabStationManager = null;
    private SystemFileManager mSystemFileMgr;
    private CityDBHelper mCityDBHelper;
    private BussinessManager mBussinessManager;
    private QueryHistoryManager mQHistoryManager;
    private BaseDataUpdate mBaseDataUpdate;
    private Context mContext;
    private AMapNaviManager mAMapNaviManager;
    /**
     * Three threads are shared by the async resource load, the station rebuild and any caller of
     * getExecutors.
     */
    private ExecutorService mExecutorService = Executors.newScheduledThreadPool(3);

    private AMapLocation mCurrLocation = null;

    private String mStationPath;
    private String mDownloadingStationPath;
    private Vector<OnDataBaseChangedListener> mDataChangedListeners = new Vector<OnDataBaseChangedListener>();
    /**
     * Bound to the looper of the thread that first loads this enum, so listeners are always called
     * on that thread, with a null dao.
     */
    private Handler dataUpdateHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyDatasetChanged(null);
        }
    };

    /**
     * Runs its setup once, until destroy clears the flag; later calls only replace the stored
     * context, which the async loaders and later rebuilds use.
     */
    public void initanize(Context context) {
        mContext = context;
        if (!initanized) {
            Log.i(TAG, "initanized.....");
            mSystemFileMgr = new SystemFileManager(context);
            mStationPath = mSystemFileMgr.getAppHomeDataDir() + "/cabStation.sqlite";
            mDownloadingStationPath = mSystemFileMgr.getAppHomeDataDir() + "/cabStation_downloading.sqlite";
            mAccountManager = new AccountManager(context);
            mBussinessManager = new BussinessManager(context);
            mAMapNaviManager = new AMapNaviManager(context);
            mQHistoryManager = new QueryHistoryManager(context, mSystemFileMgr.getFileDataBaseDir() + File.separator + "system.db");
            mBaseDataUpdate = new BaseDataUpdate(context, mStationPath, mDownloadingStationPath);
            // The listener is added before update is called, so a change found by that update
            // reaches onDataBaseChanged.
            mBaseDataUpdate.addOnDataBaseChangedListener(this);
            mBaseDataUpdate.update();
            initImageLoader(context);
            loadResAsync();
            initanized = true;
        }
    }

    private void loadResAsync() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mCityDBHelper = new CityDBHelper(mContext, MyAssetsManager.getFile(mContext, "city.sqlite"));
                mCabStationManager = new CabStationManager(mContext, mStationPath);
            }
        });
    }

    public void addOnDatasetChangedListener(OnDataBaseChangedListener listener) {
        // Duplicates are skipped, so a listener registered twice is notified once per change.
        if (!mDataChangedListeners.contains(listener)) {
            mDataChangedListeners.add(listener);
        }
    }

    public void removeOnDatasetChangedListener(OnDataBaseChangedListener listener) {
        mDataChangedListeners.remove(listener);
    }

    private void notifyDatasetChanged(AbstractDao dao) {
        Enumeration<OnDataBaseChangedListener> enumera = mDataChangedListeners.elements();
        while (enumera.hasMoreElements()) {
            OnDataBaseChangedListener listener = enumera.nextElement();
            listener.onDataBaseChanged(dao);
        }
    }

    public CityDBHelper getCityDBHelper() {
        return mCityDBHelper;
    }

    public void setCurrLocation(AMapLocation location) {
        mCurrLocation = location;
    }

    public SystemFileManager getFileManager() {
        return mSystemFileMgr;
    }

    public AMapLocation getLastLocation() {
        return mCurrLocation;
    }

    public ExecutorService getExecutors() {
        return mExecutorService;
    }

    public CabStationManager getCabStationManager() {
        return mCabStationManager;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public BussinessManager getBussinessManager() {
        return mBussinessManager;
    }

    public AMapNaviManager getAMapNaviManager() {
        return mAMapNaviManager;
    }

    public QueryHistoryManager getQHistoryManager() {
        return mQHistoryManager;
    }

    public BaseDataUpdate getBaseDataUpdate() {
        return mBaseDataUpdate;
    }

    public void destroy() {
        if (initanized) {
            // The two async-built managers are checked for null because destroy can run before
            // loadResAsync finishes; clearing the flag lets a later initanize rebuild everything.
            if (mCabStationManager != null)
                mCabStationManager.recycle();
            if (mCityDBHelper != null)
                mCityDBHelper.recycle();
            ImageLoader.getInstance().destroy();
            mAMapNaviManager.destory();
            mQHistoryManager.destory();
            initanized = false;
        }
    }

    /**
     * Worked values: priority MIN_PRIORITY + 2 is 3, the memory cache is 5,242,880 bytes, the disk
     * cache is 52,428,800 bytes, and downloads use a 10 s connect timeout and a 20 s read timeout;
     * LIFO loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(3);
        config.threadPriority(Thread.MIN_PRIORITY + 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCacheSize(5 * 1024 * 1024);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        config.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 20 * 1000));
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onDataBaseChanged(AbstractDao dao) {
        // The manager is rebuilt only when the station file exists; the rebuild replaces the field
        // on a pool thread, and the message sent afterwards runs notifyDatasetChanged on the
        // handler's thread.
        File stationFile = new File(mStationPath);
        if (stationFile.exists()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    mCabStationManager = new CabStationManager(mContext,
                            mStationPath);
                    dataUpdateHandler.sendMessage(dataUpdateHandler
                            .obtainMessage());
                }
            });
        }
    }
}
