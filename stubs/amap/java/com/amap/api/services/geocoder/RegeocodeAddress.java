// Stand-in for the AMap search SDK's reverse-geocoded address, filled from an android.location.Address.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(Address a) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) text.append(a.getAddressLine(i));
        formatAddress = text.toString();
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
