/*
 * Shows two markers on a Baidu map, the start in orange and the pharmacy in grey, centers on the
 * start and labels the straight-line distance. The map view needs the activity's lifecycle calls
 * forwarded to it.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 到药店的路线：在地图上标出我的位置（latitude、longitude）和药店（end_latitude、end_longitude），显示直线距离
 */
public class RouteplanActivity extends Activity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		BaseApplication.mInstance.setPublicTitle(this, "路线规划");
		Bundle bundle = getIntent().getExtras();
		// Coordinates arrive as strings; a missing or non-numeric extra makes parseDouble throw,
		// and onCreate fails.
		LatLng start = new LatLng(Double.parseDouble(bundle.getString("latitude")),
				Double.parseDouble(bundle.getString("longitude")));
		LatLng end = new LatLng(Double.parseDouble(bundle.getString("end_latitude")),
				Double.parseDouble(bundle.getString("end_longitude")));
		mMapView = (MapView) findViewById(R.id.mapView);
		BaiduMap map = mMapView.getMap();
		map.addOverlay(new MarkerOptions().position(start)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_navigation_orange_bottom)));
		map.addOverlay(new MarkerOptions().position(end)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_navigation_grey_bottom)));
		// Centers on the start without zooming to fit both markers. The label below converts
		// metres to kilometres with one decimal, e.g. 2345 m shows 2.3.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(start));
		((TextView) findViewById(R.id.tv_route_distance)).setText(
				String.format("距离药店约%.1f公里", DistanceUtil.getDistance(start, end) / 1000));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView requires onResume, onPause and onDestroy to be forwarded from its
		// activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
