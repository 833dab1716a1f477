/* Stand-in for the Baidu map SDK's coordinate. */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The place set by the system property baidu.location ("lat,lng"), or null when none is set. */
    public static LatLng fromSetting() {
        String value = System.getProperty("baidu.location");
        if (value == null || !value.contains(",")) return null;
        String[] parts = value.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
}
