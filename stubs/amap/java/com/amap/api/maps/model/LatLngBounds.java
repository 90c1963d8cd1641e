// Stand-in for the AMap SDK's lat/lng rectangle: south-west and north-east corners, with containment and overlap tests.
package com.amap.api.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** True when the other rectangle lies wholly inside this one (edges included). */
    public boolean contains(LatLngBounds other) {
        return other != null
                && other.southwest.latitude >= southwest.latitude
                && other.northeast.latitude <= northeast.latitude
                && other.southwest.longitude >= southwest.longitude
                && other.northeast.longitude <= northeast.longitude;
    }

    /** True when the two rectangles share at least one point. */
    public boolean intersects(LatLngBounds other) {
        return other != null
                && other.southwest.latitude <= northeast.latitude
                && other.northeast.latitude >= southwest.latitude
                && other.southwest.longitude <= northeast.longitude
                && other.northeast.longitude >= southwest.longitude;
    }

    /** Grows a rectangle until it holds every point included. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no points included");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
