/*
 * A map point that can be clustered: its position and the marker attached to it.
 */
package com.evnera.cabs.amap.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * 代表一个元素
 *
 */
public interface ClusterItem {
	/**
	 * 返回此元素的位置
	 */
	LatLng getPosition();

	Marker getMarker();

	void setMarker(Marker marker);
}
