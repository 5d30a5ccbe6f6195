/*
 * Activity that reads an address and hospital name from its launching intent and geocodes the
 * address within a city stored in shared preferences. On a successful result it places a hospital
 * marker at that spot and centres the map there. onCreate must run initViews before initMapData,
 * because the lookup reads the add field and draws on the mBaiduMap field that initViews sets. The
 * title is set from hos_name on each resume. Map view lifecycle calls are forwarded from onPause,
 * onResume and onDestroy, and onDestroy also releases the geocoder.
 */
package com.norterix.net.microsearchclient.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 地图显示页面
 */
public class HospitalMap extends Activity {
    Intent intent;
    BaiduMap mBaiduMap;
    MapView mMapView = null;  // 地图控件

    double la;      // 纬度
    double lo;     // 经度
    String hos_name = "";   // 医院名称
    String add = "";       // 地址名称
    GeoCoder geoCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_map);
        BaseApplication.listActivity.add(this);
        // 初始化控件
        initViews();
        // 初始化地图显示
        initMapData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        intent = getIntent();
        if (intent != null) {
            // Missing extras come back as null and replace the empty-string defaults;
            // TextUtils.isEmpty treats null as empty, so a missing address leads to the failure
            // toast.
            add = intent.getStringExtra("add");
            hos_name = intent.getStringExtra("hos_name");
        }
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
    }

    /**
     * 初始化地图显示数据
     */
    private void initMapData() {
        // 初始化地理位置搜索对象
        geoCoder = GeoCoder.newInstance();
        // Geocoding answers asynchronously through this listener, so it is registered on the
        // geocoder before the request is sent.
        OnGetGeoCoderResultListener OnGetGeoCoderListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    } else {
                    }
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // A null result and any error code both end in the same toast used when no lookup
                // could be made.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(HospitalMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Clearing first removes earlier overlays, so each successful result leaves a
                    // single marker.
                    mBaiduMap.clear();
                    // 在地址位置添加医院标注
                    MarkerOptions ooA = new MarkerOptions()
                            .position(result.getLocation())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.find_hos_icon));
                    mBaiduMap.addOverlay(ooA);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLng(result.getLocation()));
                    String strInfo = String.format("纬度：%f 经度：%f",
                            result.getLocation().latitude,
                            result.getLocation().longitude);
                }
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(OnGetGeoCoderListener);
        // 显示地理位置数据
        if (!TextUtils.isEmpty(add)
                && !TextUtils.isEmpty(FDSharedPreferencesUtil.get(this,
                "CalreTo", "loc_city"))) {
            // Runs only when both the intent address and the stored "loc_city" value are
            // non-empty; the city narrows where the address is looked up.
            geoCoder.geocode(new GeoCodeOption().city(
                    FDSharedPreferencesUtil.get(this, "CalreTo",
                            "loc_city")).address(add));
        } else {
            // No request is sent on this path, so the listener never fires and the map stays at
            // its default view.
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView has to receive the activity's pause, resume and destroy calls for the Baidu map
        // to manage its own rendering.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置标题
        BaseApplication.mInstance.setPublicTitle(HospitalMap.this,
                hos_name);
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // geoCoder is created during onCreate, so it is set by the time the activity is destroyed.
        geoCoder.destroy();
        mMapView.onDestroy();
    }
}
