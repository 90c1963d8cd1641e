/*
 * Passes region data to the address picker on the looper given at construction; it handles only
 * messages whose what equals MSG_REGION_LOADED.
 */
package com.evnera.cabs.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 地区数据读完后，在界面线程里交给地区选择器
 */
class UiHandler extends Handler {
    /**
     * This value must match the one RegionLoadTask sends when its lists are ready.
     */
    static final int MSG_REGION_LOADED = 1;

    private final CompleteUserInfoActivity activity;

    UiHandler(CompleteUserInfoActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REGION_LOADED) {
            activity.addressPicker.setPicker(activity.provinces, activity.cities, activity.districts);
        }
    }
}
