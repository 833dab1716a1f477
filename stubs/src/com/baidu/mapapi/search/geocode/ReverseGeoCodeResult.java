/* Stand-in for the Baidu geocoder's reverse answer (never asked for by the app). */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
