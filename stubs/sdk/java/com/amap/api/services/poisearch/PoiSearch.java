// Stand-in for the legacy AMap search SDK's POI search over the shipped places list (amap_places.csv): keyword =
// substring of name or address (empty = all), city = name (a prefix such as 长沙 matches 长沙市) or city code
// (empty = all), pages of pageSize from pageNum 0. Results come back posted on the main looper, rCode 0 = success.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		String kw = query.keyword == null ? "" : query.keyword.trim(), city = query.city == null ? "" : query.city.trim();
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (Place p : Place.all()) {
			if ((p.name.contains(kw) || p.address.contains(kw)) && (p.city.startsWith(city) || p.cityCode.equals(city))) {
				found.add(new PoiItem(p.cityCode + "-" + p.name, p.point(), p.name, p.address));
			}
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
		final OnPoiSearchListener l = listener;
		Place.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onPoiSearched(result, 0);
			}
		});
	}

	public static class Query {
		private final String keyword, category, city;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) return false;
			Query q = (Query) o;
			return Objects.equals(keyword, q.keyword) && Objects.equals(category, q.category)
					&& Objects.equals(city, q.city) && pageSize == q.pageSize && pageNum == q.pageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
