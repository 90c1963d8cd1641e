/*
 * A callback that BitmapCache gives each value it evicts, replaces or drops.
 */
package com.evnera.cabs.amap;

public interface RecycleInterface {
  public void recycle(Object bmp);
}
