// Stand-in for the AMap SDK's marker: position, anchor, icons, z-index and a user object, kept in the map's marker list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final Runnable redraw;
    private volatile LatLng position;
    private volatile float anchorU, anchorV;
    private volatile BitmapDescriptor icon;
    private volatile float zIndex;
    private volatile Object object;

    /** Made by the map: {@code onMap} is the map's marker list, which this marker joins; {@code redraw} redraws the map. */
    public Marker(MarkerOptions options, List<Marker> onMap, Runnable redraw) {
        this.onMap = onMap;
        this.redraw = redraw;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
        zIndex = options.zIndex;
        onMap.add(this);
    }

    public void remove() {
        onMap.remove(this);
        redraw.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        redraw.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>(1);
        if (icon != null) icons.add(icon);
        return icons;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        redraw.run();
    }

    /** Draws this marker last among markers of equal z-index: it moves to the end of the map's list. */
    public void setToTop() {
        if (onMap.remove(this)) onMap.add(this);
        redraw.run();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
