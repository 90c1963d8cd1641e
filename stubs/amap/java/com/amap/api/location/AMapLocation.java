// Stand-in for the AMap SDK's location fix: an android.location.Location with an error code and a reverse-geocoded address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Error code when the app holds no location permission. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** Error code when the device offers no usable location provider. */
    public static final int ERROR_CODE_NO_PROVIDER = 13;

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";
    private String cityCode = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The address the device's Geocoder gave for this fix; empty when there is none. */
    public String getAddress() {
        return address;
    }

    /** The city's code; Android's Geocoder knows none, so it stays empty. */
    public String getCityCode() {
        return cityCode;
    }

    void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
