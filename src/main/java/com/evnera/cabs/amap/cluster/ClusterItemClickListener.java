/*
 * A callback for a tap on a single point's marker, passing that point.
 */
package com.evnera.cabs.amap.cluster;

import com.amap.api.maps.model.Marker;

public interface ClusterItemClickListener {

	/**
	 * 单个点的点击事件
	 * 
	 */
	public void onClick(Marker marker, ClusterItem clusterItem);

}
