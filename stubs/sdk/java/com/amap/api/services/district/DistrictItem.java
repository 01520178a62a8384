// Stand-in for the legacy AMap search SDK's district (its centre).
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

public class DistrictItem {
	private final LatLonPoint center;

	DistrictItem(LatLonPoint center) {
		this.center = center;
	}

	public LatLonPoint getCenter() {
		return center;
	}
}
