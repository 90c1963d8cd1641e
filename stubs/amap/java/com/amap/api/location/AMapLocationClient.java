// Stand-in for the AMap SDK's location client: hands on to Android's LocationManager and Geocoder, tells fixes on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService geocoding;
    private volatile AMapLocationListener listener;
    private volatile boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, which always asks GPS and the network for updates every
     * two seconds, unlike the AMap SDK client, which applies the mode and other settings it is
     * given.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Asks GPS and the network for updates; the newest last known fix goes out first, once its address is looked up. */
    public void startLocation() {
        if (started) return;
        List<String> providers = providers();
        if (providers.isEmpty()) {
            fail(AMapLocation.ERROR_CODE_NO_PROVIDER, "no location provider");
            return;
        }
        try {
            Location newest = null;
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, INTERVAL_MS, 0f, updates, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            }
            started = true;
            if (newest != null) deliver(newest);
        } catch (SecurityException e) {
            manager.removeUpdates(updates);
            fail(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission: " + e.getMessage());
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
        if (geocoding != null) geocoding.shutdownNow();
    }

    private List<String> providers() {
        List<String> result = new ArrayList<String>();
        List<String> all = manager.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) result.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            result.add(LocationManager.NETWORK_PROVIDER);
        return result;
    }

    /** The address is looked up on a background thread (in order, one fix after another) when a Geocoder is present. */
    private void deliver(Location fix) {
        final AMapLocation location = new AMapLocation(fix);
        if (!Geocoder.isPresent()) {
            post(location, false);
            return;
        }
        synchronized (this) {
            if (geocoding == null || geocoding.isShutdown()) geocoding = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AMapLocationClient-geocoder");
                    t.setDaemon(true);
                    return t;
                }
            });
            geocoding.execute(new Runnable() {
                @Override
                public void run() {
                    location.setAddress(lookUpAddress(location));
                    post(location, false);
                }
            });
        }
    }

    private String lookUpAddress(Location fix) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) return "";
            Address a = found.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) text.append(a.getAddressLine(i));
            return text.toString();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    private void fail(int code, String info) {
        post(new AMapLocation(code, info), true);
    }

    private void post(final AMapLocation location, final boolean error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l != null && (started || error)) l.onLocationChanged(location);
            }
        });
    }
}
