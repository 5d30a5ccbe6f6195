// Stand-in for the Baidu map SDK's GeoCoder: no search service. A forward geocode finds an address only
// when it holds its own coordinates ("latitude,longitude"), else answers RESULT_NOT_FOUND; the answer
// reaches the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private static final Pattern COORDINATES = Pattern
			.compile("(-?\\d{1,2}(?:\\.\\d+)?)\\s*[,，]\\s*(-?\\d{1,3}(?:\\.\\d+)?)");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		Matcher m = COORDINATES.matcher(option.address == null ? "" : option.address);
		final GeoCodeResult result = new GeoCodeResult(m.find()
				? new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
