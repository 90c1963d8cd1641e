/*
 * Supplies a cluster's background for a count, and one item's image.
 */
package com.evnera.cabs.amap.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
    abstract Drawable getClusterDrawable(int clusterNum);
    abstract Drawable getDrawable(ClusterItem clusterItem);
}
