// Stand-in for the legacy AMap search SDK's geocoder: reverse geocoding answers with the nearest place of the
// shipped places list (amap_places.csv); the result comes back posted on the main looper, rCode 0 = success.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Place;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		Place p = Place.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(p));
		final OnGeocodeSearchListener l = listener;
		Place.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onRegeocodeSearched(result, 0);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
