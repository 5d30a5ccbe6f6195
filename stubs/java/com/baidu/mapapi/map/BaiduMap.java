// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers and centre the app sets, draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
	private LatLng center;

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(MarkerOptions options) {
		overlays.add(options);
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
	}
}
