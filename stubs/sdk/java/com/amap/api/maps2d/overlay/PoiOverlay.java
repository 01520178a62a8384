// Stand-in for the AMap 2D map's POI overlay (not in map2d 6.0.0): fits the camera of the real maps2d AMap
// around a POI list.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (PoiItem p : pois) b.include(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}
}
