// Stand-in for the Baidu map SDK's DistanceUtil: great-circle distance from android.location.Location.
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

	/** Distance in metres between two points, -1 when either is missing. */
	public static double getDistance(LatLng start, LatLng end) {
		if (start == null || end == null) {
			return -1;
		}
		float[] results = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
		return results[0];
	}
}
