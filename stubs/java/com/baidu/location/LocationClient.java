// Stand-in for the Baidu location SDK's LocationClient: no Baidu service. start() answers once, on the
// main thread, with Android LocationManager's last known location (GPS if the option allows it, else
// network; type 61/161), or type 62 (no valid fix) when it knows none.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context;
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = lastKnown();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if (gps != null) {
				return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
			}
			Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (net != null) {
				return new BDLocation(BDLocation.TypeNetWorkLocation, net.getLatitude(), net.getLongitude());
			}
		} catch (SecurityException e) {
			// no location permission: same as no fix
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
	}
}
