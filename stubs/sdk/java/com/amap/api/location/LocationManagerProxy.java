// Stand-in for the legacy AMap location SDK: a device stand-in. It reports the position that the system property
// standin.location ("lat,lon", read at each fix; default 长沙市人民政府) gives, with the city, district and address
// of the nearest place in amap_places.csv; error code 0 = good fix, 1 = no fix (the setting is not "lat,lon").
// minTime -1 gives one fix, otherwise fixes repeat every minTime ms (2000 ms when minTime is 0) until
// removeUpdates or destroy. Fixes are posted on the main looper, never delivered inside requestLocationData.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String POSITION_PROPERTY = "standin.location";
	private static final String DEFAULT_POSITION = "28.2283,112.9388";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				if (minTime == -1) updates.remove(listener);
				else handler.postDelayed(this, minTime > 0 ? minTime : 2000);
				listener.onLocationChanged(currentFix(provider));
			}
		};
		updates.put(listener, fix);
		handler.post(fix);
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = updates.remove(listener);
		if (fix != null) handler.removeCallbacks(fix);
	}

	public void destroy() {
		for (Runnable fix : updates.values()) handler.removeCallbacks(fix);
		updates.clear();
	}

	public void destory() {
		destroy();
	}

	private static AMapLocation currentFix(String provider) {
		String[] ll = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).split(",");
		try {
			double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
			Place p = Place.nearest(lat, lon);
			return new AMapLocation(provider, lat, lon, p.city, p.district, p.formatAddress(), 0);
		} catch (RuntimeException e) {
			return new AMapLocation(provider, 0, 0, null, null, null, 1);
		}
	}
}
