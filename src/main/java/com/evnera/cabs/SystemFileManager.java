package com.evnera.cabs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SystemFileManager {
    private String mAppHomeDir = "";
    private String mAppSDData = "";
    private String mAppFileDir = "/data/data/%s";
    private String mAppDataBaseDir = "";
    private String mAppPicDir = "";

    public SystemFileManager(Context context) {
        if (Environment.getExternalStorageState() != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mAppHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evneraCabs";
        }
        mAppFileDir = String.format(mAppFileDir, context.getPackageName());
        mAppDataBaseDir = mAppFileDir + File.separator + "database";
        if (mAppHomeDir.length() == 0)
            mAppHomeDir = mAppFileDir;

        mAppSDData = mAppHomeDir + File.separator + "database";

        mAppPicDir = mAppHomeDir + File.separator + "pic";
        init();
    }

    private void init() {
        File f = new File(mAppFileDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        File f1 = new File(mAppDataBaseDir);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        File f2 = new File(mAppHomeDir);
        if (!f2.exists()) {
            f2.mkdirs();
        }

        File f3 = new File(mAppSDData);
        if (!f3.exists()) {
            f3.mkdirs();
        }

        File f4 = new File(mAppPicDir);
        if (!f4.exists()) {
            f4.mkdirs();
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
        return mAppSDData;
    }

    public String getAppPicDir() {
        return mAppPicDir;
    }
}
