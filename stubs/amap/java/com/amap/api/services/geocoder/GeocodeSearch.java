// Stand-in for the AMap search SDK's geocoder: reverse geocoding handed on to Android's Geocoder on a background thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    /** Result codes: found (or nothing there), no Geocoder on the device, lookup failed. */
    public static final int CODE_OK = 0, CODE_NO_GEOCODER = 1, CODE_FAILED = 2;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the point up off the main thread; the listener hears the result on the main looper. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = CODE_OK;
                if (!Geocoder.isPresent()) {
                    code = CODE_NO_GEOCODER;
                } else {
                    try {
                        List<Address> found = new Geocoder(context).getFromLocation(
                                query.point.getLatitude(), query.point.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) address = new RegeocodeAddress(found.get(0));
                    } catch (IOException | IllegalArgumentException e) {
                        code = CODE_FAILED;
                    }
                }
                final RegeocodeResult result = new RegeocodeResult(address);
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) l.onRegeocodeSearched(result, rCode);
                    }
                });
            }
        }, "GeocodeSearch");
        worker.setDaemon(true);
        worker.start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }
}
