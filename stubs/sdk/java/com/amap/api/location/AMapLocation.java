// Stand-in for the legacy AMap location SDK's fix: an android.location.Location with city, district, address
// and an error whose code 0 means a good fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city, district, address;
	private final AMapLocException exception;

	AMapLocation(String provider, double lat, double lon, String city, String district, String address, int errorCode) {
		super(provider);
		setLatitude(lat);
		setLongitude(lon);
		setTime(System.currentTimeMillis());
		this.city = city;
		this.district = district;
		this.address = address;
		exception = new AMapLocException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
