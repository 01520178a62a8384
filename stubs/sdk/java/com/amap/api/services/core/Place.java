// Stand-in helper (not an SDK class) shared by the AMap location and search stand-ins: the places list
// shipped as amap_places.csv on the class path, nearest-place lookup, great-circle distance, main-looper posting.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Place {
	private static List<Place> all;
	public final String name, address, township, district, city, cityCode;
	public final double lat, lon;

	private Place(String[] f) {
		name = f[0]; address = f[1]; township = f[2]; district = f[3]; city = f[4]; cityCode = f[5];
		lat = Double.parseDouble(f[6]); lon = Double.parseDouble(f[7]);
	}

	public static synchronized List<Place> all() {
		if (all == null) {
			List<Place> list = new ArrayList<Place>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					Place.class.getResourceAsStream("/amap_places.csv"), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null; ) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) list.add(new Place(line.trim().split(",")));
				}
			} catch (Exception e) {
				throw new IllegalStateException("amap_places.csv unreadable", e);
			}
			all = Collections.unmodifiableList(list);
		}
		return all;
	}

	public static Place nearest(double lat, double lon) {
		Place best = null;
		for (Place p : all()) {
			if (best == null || metres(lat, lon, p.lat, p.lon) < metres(lat, lon, best.lat, best.lon)) best = p;
		}
		return best;
	}

	/** Great-circle distance in metres. */
	public static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public String formatAddress() {
		return city + district + township + address + name;
	}

	public LatLonPoint point() {
		return new LatLonPoint(lat, lon);
	}

	/** Delivers a callback later on the main looper, as the SDK's own callbacks arrive. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
