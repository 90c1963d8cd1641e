// Stand-in for the AMap search SDK's forward-geocode result: named by the listener interface, never produced here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
