// Stand-in for the legacy AMap search SDK's district query (keywords: a city or district name).
package com.amap.api.services.district;

public class DistrictSearchQuery {
	private String keywords;

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getKeywords() {
		return keywords;
	}
}
