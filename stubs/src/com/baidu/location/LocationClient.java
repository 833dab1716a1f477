/* Stand-in for the Baidu location SDK (a device): start() reports the place set by the system
 * property baidu.location ("lat,lng") to the listeners; with no setting there is no fix. */
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {}

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {}

    public void start() {
        LatLng place = LatLng.fromSetting();
        if (place == null) return;
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(new BDLocation(place.latitude, place.longitude));
        }
    }

    public void stop() {}
}
