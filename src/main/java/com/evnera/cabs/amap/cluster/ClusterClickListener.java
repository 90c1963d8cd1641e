/*
 * A callback for a tap on a cluster marker, passing the items grouped under it.
 */
package com.evnera.cabs.amap.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

public interface ClusterClickListener {
	/**
	 * 聚合点的点击事件
	 */
	public void onClick(Marker marker, List<ClusterItem> clusterItems);
}
