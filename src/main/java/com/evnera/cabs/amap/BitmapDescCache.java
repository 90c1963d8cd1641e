/*
 * Caches map marker bitmap descriptors by string key, keeping the keys in a list with the most
 * recently put or read key first. When a put finds the list at maxSize, keys are dropped from the
 * back and their descriptors recycled. Every method holds the instance lock.
 */
package com.evnera.cabs.amap;

import com.amap.api.maps.model.BitmapDescriptor;

import java.util.HashMap;
import java.util.LinkedList;

public class BitmapDescCache {
    private HashMap<String, BitmapDescriptor> mBmpCache;
    private LinkedList<String> mLRUKeyList;
    public int maxSize = 120;

    public BitmapDescCache(int maxSize) {
        this.maxSize = maxSize;
        mLRUKeyList = new LinkedList<String>();
        mBmpCache = new HashMap<String, BitmapDescriptor>();
    }

    public synchronized void put(String key, BitmapDescriptor bitmap) {
        // A key put again is listed once; the descriptor it replaces is recycled.
        if (mLRUKeyList.remove(key) && mBmpCache.get(key) != bitmap) {
            mBmpCache.get(key).recycle();
        }
        if (mLRUKeyList.size() == maxSize) {
            // The bound is recomputed as the list shrinks, so for maxSize 40 this loop removes 13
            // keys, leaving 27 plus the new one.
            for (int i = 0; i < mLRUKeyList.size() / 2; i++) {
                String s = mLRUKeyList.removeLast();
                BitmapDescriptor bmp = mBmpCache.get(s);
                if (bmp != null && !bmp.getBitmap().isRecycled()) {
                    bmp.recycle();
                }
                mBmpCache.remove(s);
            }
        }
        mLRUKeyList.addFirst(key);
        mBmpCache.put(key, bitmap);
    }

    /**
     * A miss returns null without touching the list.
     */
    public BitmapDescriptor get(String key) {
        synchronized (this) {
            if (mLRUKeyList.contains(key)) {
                mLRUKeyList.remove(key);
                mLRUKeyList.addFirst(key);
            }
            return mBmpCache.get(key);
        }
    }

    /**
     * Recycles every listed descriptor, then empties both collections.
     */
    public synchronized void destory() {
        String key;
        BitmapDescriptor bmp;
        while (!mLRUKeyList.isEmpty()) {
            key = mLRUKeyList.removeLast();
            bmp = mBmpCache.get(key);
            bmp.recycle();
        }
        mBmpCache.clear();
    }
}
