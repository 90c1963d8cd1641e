/*
 * Works out the app's folder paths once, preferring external storage, and creates any folder that
 * is missing. The constructor sets all five paths and then calls init, which has to come last
 * because it reads them.
 */
package com.evnera.cabs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SystemFileManager {
    private String mAppHomeDir = "";
    private String mAppHomeDataDir = "";
    /**
     * Holds a format pattern until the constructor replaces it with the filled-in path.
     */
    private String mAppFileDir = "/data/data/%s";
    private String mAppDataBaseDir = "";
    private String mAppPicDir = "";

    public SystemFileManager(Context context) {
        if (Environment.getExternalStorageState() != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mAppHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evneraCabs";
        }
        // For package x.y this gives /data/data/x.y, with a database folder inside it on the next
        // line.
        mAppFileDir = String.format(mAppFileDir, context.getPackageName());
        mAppDataBaseDir = mAppFileDir + File.separator + "database";
        // When external storage is not mounted, the home folder falls back to the app file folder,
        // so the home data folder then equals the database folder: /data/data/x.y/database in the
        // example above.
        if (mAppHomeDir.length() == 0)
            mAppHomeDir = mAppFileDir;

        mAppHomeDataDir = mAppHomeDir + File.separator + "database";

        mAppPicDir = mAppHomeDir + File.separator + "pic";
        init();
    }

    private void init() {
        File fileDir = new File(mAppFileDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File dataBaseDir = new File(mAppDataBaseDir);
        if (!dataBaseDir.exists()) {
            dataBaseDir.mkdirs();
        }

        File homeDir = new File(mAppHomeDir);
        if (!homeDir.exists()) {
            homeDir.mkdirs();
        }

        File homeDataDir = new File(mAppHomeDataDir);
        if (!homeDataDir.exists()) {
            homeDataDir.mkdirs();
        }

        File picDir = new File(mAppPicDir);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
    }

    public String getHomeDir() {
        return mAppHomeDir;
    }

    public String getAppFileDir() {
        return mAppFileDir;
    }

    public String getFileDataBaseDir() {
        return mAppDataBaseDir;
    }

    public String getAppHomeDataDir() {
        return mAppHomeDataDir;
    }

    public String getAppPicDir() {
        return mAppPicDir;
    }
}
