/*
 * Holds a cluster's center as both a screen Point and a LatLng, plus the ClusterItem objects
 * grouped into it, an optional name and the map Marker drawn for it.
 */
package com.evnera.cabs.amap.cluster;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点：一个中心位置及其包含的元素
 */
public class Cluster {

	/**
	 * name and marker stay null until their setters are called.
	 */
	private String name;
	private Point centerPoint;
	private LatLng centerLatLng;
	private Marker marker;
	/**
	 * getClusterItems returns this list itself, so items a caller adds also change
	 * getClusterCount.
	 */
	private List<ClusterItem> clusterItems = new ArrayList<ClusterItem>();

	public Cluster(Point centerPoint, LatLng centerLatLng) {
		this.centerPoint = centerPoint;
		this.centerLatLng = centerLatLng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addClusterItem(ClusterItem item) {
		clusterItems.add(item);
	}

	public int getClusterCount() {
		return clusterItems.size();
	}

	public List<ClusterItem> getClusterItems() {
		return clusterItems;
	}

	public LatLng getCenterLatLng() {
		return centerLatLng;
	}

	public void setCenterLatLng(LatLng centerLatLng) {
		this.centerLatLng = centerLatLng;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(Point centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
