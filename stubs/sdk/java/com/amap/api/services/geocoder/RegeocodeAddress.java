// Stand-in for the legacy AMap search SDK's address of a reverse-geocoded point, taken from a place of the list.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Place;

public class RegeocodeAddress {
	private final Place place;

	RegeocodeAddress(Place place) {
		this.place = place;
	}

	/** City, district, township, street address and place name run together. */
	public String getFormatAddress() {
		return place.formatAddress();
	}

	public String getTownship() {
		return place.township;
	}

	public String getDistrict() {
		return place.district;
	}

	public String getCity() {
		return place.city;
	}

	public String getCityCode() {
		return place.cityCode;
	}
}
