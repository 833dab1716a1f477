/* Stand-in for the Baidu geocoder (a map service): answers with the address of the request at the
 * place set by the system property baidu.location ("lat,lng"). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (listener != null) {
            listener.onGetGeoCodeResult(new GeoCodeResult(option.city + option.address, LatLng.fromSetting()));
        }
        return true;
    }
}
