// Stand-in for the AMap SDK's location listener: told each fix on the main looper.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
