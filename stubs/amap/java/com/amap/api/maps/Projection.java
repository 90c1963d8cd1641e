// Stand-in for the AMap SDK's projection: Web Mercator at 256*2^zoom pixels per world width, camera target at the viewport centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * A snapshot of camera and viewport size, so it may be used from any thread. Before the map view is laid out a
 * phone-sized 1080x1920 viewport stands in, so that the visible region the app asks stations for is not empty.
 */
public final class Projection {
    private static final double MAX_LAT = 85.05112878;
    private final double worldSize, centreX, centreY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        boolean laidOut = width > 0 && height > 0;
        this.width = laidOut ? width : 1080;
        this.height = laidOut ? height : 1920;
        worldSize = 256 * Math.pow(2, camera.zoom);
        centreX = x(camera.target.longitude);
        centreY = y(camera.target.latitude);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) - centreX + width / 2.0),
                (int) Math.round(y(point.latitude) - centreY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = centreX + point.x - width / 2.0;
        double wy = centreY + point.y - height / 2.0;
        double lng = wx / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds.Builder()
                .include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(width, height)))
                .build());
    }

    private double x(double lng) {
        return (lng + 180) / 360 * worldSize;
    }

    private double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
