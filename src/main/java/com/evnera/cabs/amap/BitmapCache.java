/*
 * A size-limited cache of values keyed by string, ordered with the most recently used first. put
 * and get move a key to the front of mLRUKeyList. When a put finds the list full, the older half
 * of the entries is evicted. Every value that is evicted, replaced or destroyed goes to the
 * RecycleInterface. All access is synchronized on the cache.
 */
package com.evnera.cabs.amap;

import java.util.HashMap;
import java.util.LinkedList;

public class BitmapCache<T> {

  public int maxSize = 120;

  private LinkedList<String> mLRUKeyList;
  private HashMap<String, T> mBmpCache;
  private RecycleInterface mRecycleInterface;
  public BitmapCache(int size, RecycleInterface recycleInterface) {
    maxSize = size;
    mLRUKeyList = new LinkedList<String>();
    mBmpCache = new HashMap<String, T>();
    mRecycleInterface = recycleInterface;
  }

  public void put(String key, T bitmap) {
    synchronized (this) {
      // A key put again is listed once; the value it replaces is recycled.
      if (mLRUKeyList.remove(key) && mBmpCache.get(key) != bitmap) {
        mRecycleInterface.recycle(mBmpCache.get(key));
      }
      // An example of the eviction: with maxSize 120 and 120 keys listed, 60 keys are removed from
      // the tail and recycled, then the new key is added, leaving 61.
      if (mLRUKeyList.size() == maxSize) {
        // 移除一半的remove掉
        int removeCount = mLRUKeyList.size() / 2;
        for (int i=0;i < removeCount ; i ++){
          String s = mLRUKeyList.removeLast();
          T bmp = mBmpCache.get(s);
          mRecycleInterface.recycle(bmp);
          mBmpCache.remove(s);
        }
      }
      mLRUKeyList.addFirst(key);
      mBmpCache.put(key, bitmap);
    }

  }

  public T get(String key) {
    synchronized (this) {
      // Only a key that is present is moved to the front. A missing key returns null from the map.
      if (mLRUKeyList.contains(key)){
        mLRUKeyList.remove(key);
        mLRUKeyList.addFirst(key);
      }
      return mBmpCache.get(key);
    }
  }

  /**
   * Recycles every cached value from least to most recently used, then empties the map.
   */
  public synchronized void destory() {
    while (!mLRUKeyList.isEmpty()) {
      String key = mLRUKeyList.removeLast();
      T bmp = mBmpCache.get(key);
      mRecycleInterface.recycle(bmp);
    }
    mBmpCache.clear();
  }

}
