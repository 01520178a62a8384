// Stand-in for the legacy AMap search SDK's district search over the shipped places list (amap_places.csv): the
// keyword names a city or a district (a prefix such as 长沙 matches 长沙市); its centre is the mean of its places.
// The result comes back posted on the main looper, with no district when nothing matches.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

import java.util.ArrayList;

public class DistrictSearch {
	private DistrictSearchQuery query;
	private OnDistrictSearchListener listener;

	public DistrictSearch(Context context) {
	}

	public void setQuery(DistrictSearchQuery query) {
		this.query = query;
	}

	public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
		this.listener = listener;
	}

	public void searchDistrictAnsy() {
		String kw = query == null || query.getKeywords() == null ? "" : query.getKeywords().trim();
		double lat = 0, lon = 0;
		int n = 0;
		for (Place p : Place.all()) {
			if (!kw.isEmpty() && (p.city.startsWith(kw) || p.district.startsWith(kw))) {
				lat += p.lat;
				lon += p.lon;
				n++;
			}
		}
		ArrayList<DistrictItem> items = new ArrayList<DistrictItem>();
		if (n > 0) items.add(new DistrictItem(new LatLonPoint(lat / n, lon / n)));
		final DistrictResult result = new DistrictResult(items);
		final OnDistrictSearchListener l = listener;
		Place.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onDistrictSearched(result);
			}
		});
	}

	public interface OnDistrictSearchListener {
		void onDistrictSearched(DistrictResult result);
	}
}
