// Stand-in for the legacy AMap search SDK's district result (the matching districts).
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {
	private final ArrayList<DistrictItem> districts;

	DistrictResult(ArrayList<DistrictItem> districts) {
		this.districts = districts;
	}

	public ArrayList<DistrictItem> getDistrict() {
		return districts;
	}
}
