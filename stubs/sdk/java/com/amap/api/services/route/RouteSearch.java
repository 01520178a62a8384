// Stand-in for the legacy AMap search SDK's route search: a drive route is one path whose length is the
// great-circle distance times a road factor of 1.3 and whose duration follows from 30 km/h. The result comes back
// posted on the main looper, rCode 0 = success.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

import java.util.List;

public class RouteSearch {
	private static final double ROAD_FACTOR = 1.3, METRES_PER_SECOND = 30 / 3.6;
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
		float metres = (float) (Place.metres(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) * ROAD_FACTOR);
		final DriveRouteResult result = new DriveRouteResult(new DrivePath(metres, Math.round(metres / METRES_PER_SECOND)));
		final OnRouteSearchListener l = listener;
		Place.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onDriveRouteSearched(result, 0);
			}
		});
	}

	public static class FromAndTo {
		private final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		/** mode, passedBy, avoidPolygons and avoidRoad do not change the stand-in's straight estimate. */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
