// Stand-in for the AMap SDK's map controller: keeps camera, markers, listeners and the my-location source; draws nothing.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    /** Centre the map on the next location fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };
    private volatile CameraPosition camera;

    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private boolean loaded;

    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private LocationSource locationSource;
    private boolean myLocationEnabled, locationActive, centreOnNextFix;
    private final LocationSource.OnLocationChangedListener fixes = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && centreOnNextFix) {
                centreOnNextFix = false;
                animateCamera(CameraUpdateFactory.changeLatLng(
                        new LatLng(location.getLatitude(), location.getLongitude())), null);
            }
        }
    };

    AMap(MapView view, CameraPosition start) {
        this.view = view;
        camera = clamp(start != null ? start : new CameraPosition.Builder().build());
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        view.postInvalidate();
        return new Marker(options, markers, redraw);
    }

    /** The markers whose icons lie at least partly on the view. */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        Rect screen = new Rect(0, 0, view.getWidth(), view.getHeight());
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : markersInDrawingOrder()) {
            Rect r = iconRect(marker, projection);
            if (r != null && Rect.intersects(r, screen)) shown.add(marker);
        }
        return shown;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** The listener hears once, posted, when the map view is first laid out. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera at once; then, on the main looper, tells the camera-change listener
     * (onCameraChange, onCameraChangeFinish) and the callback (onFinish). A move still
     * waiting to be told is cancelled by the next one or by {@link #stopAnimation()}.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // The camera jumps to its new place and onCameraChange is told only once, after the jump,
        // unlike the AMap SDK, which animates the move and reports the camera as it goes.
        endAnimation(true);
        camera = clamp(update.applyTo(camera));
        view.postInvalidate();
        pendingCallback = callback;
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                endAnimation(false);
            }
        };
        main.post(pendingAnimation);
    }

    public void stopAnimation() {
        endAnimation(true);
    }

    public void setLocationSource(LocationSource source) {
        if (source != locationSource) {
            deactivateLocation();
            locationSource = source;
        }
        updateLocation();
    }

    /** While enabled with a location source set, the source is active and its fixes are kept. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocation();
    }

    /**
     * The style is ignored and no location marker is drawn, unlike the AMap SDK, which shows the
     * user's position in the given style.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationType(int type) {
        // Only LOCATION_TYPE_LOCATE does anything here; any other type is ignored, unlike the AMap
        // SDK, which also has modes that keep following the user.
        if (type == LOCATION_TYPE_LOCATE) centreOnNextFix = true;
    }

    // ---- called by MapView ----

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    /** A tap on a marker's icon (the topmost one) goes to the marker-click listener, any other tap to the map-click listener. */
    void tapped(int x, int y) {
        Projection projection = getProjection();
        List<Marker> drawn = markersInDrawingOrder();
        for (int i = drawn.size() - 1; i >= 0; i--) {
            Rect r = iconRect(drawn.get(i), projection);
            if (r != null && r.contains(x, y)) {
                // The boolean the listener returns is ignored here, while the AMap SDK runs its
                // own marker handling when the listener returns false.
                if (markerClickListener != null) markerClickListener.onMarkerClick(drawn.get(i));
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
    }

    /** Lowest z-index first; markers of equal z-index in the order they joined the map. */
    List<Marker> markersInDrawingOrder() {
        List<Marker> sorted = new ArrayList<Marker>(markers);
        Collections.sort(sorted, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return sorted;
    }

    /** Where the marker's icon lies on the view, its anchor on the marker's position; null without a drawable icon. */
    static Rect iconRect(Marker marker, Projection projection) {
        List<BitmapDescriptor> icons = marker.getIcons();
        Bitmap icon = icons.isEmpty() ? null : icons.get(0).getBitmap();
        if (icon == null || icon.isRecycled() || marker.getPosition() == null) return null;
        Point p = projection.toScreenLocation(marker.getPosition());
        int left = p.x - Math.round(marker.getAnchorU() * icon.getWidth());
        int top = p.y - Math.round(marker.getAnchorV() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    void destroy() {
        endAnimation(true);
        deactivateLocation();
        markers.clear();
    }

    // ---- internals ----

    private void endAnimation(boolean cancelled) {
        if (pendingAnimation == null) return;
        main.removeCallbacks(pendingAnimation);
        CancelableCallback callback = pendingCallback;
        pendingAnimation = null;
        pendingCallback = null;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
        if (callback != null) {
            if (cancelled) callback.onCancel();
            else callback.onFinish();
        }
    }

    private void updateLocation() {
        if (myLocationEnabled && locationSource != null) {
            if (!locationActive) {
                locationActive = true;
                locationSource.activate(fixes);
            }
        } else {
            deactivateLocation();
        }
    }

    private void deactivateLocation() {
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    private static CameraPosition clamp(CameraPosition c) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom));
        return zoom == c.zoom ? c : new CameraPosition.Builder().target(c.target).zoom(zoom).build();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
