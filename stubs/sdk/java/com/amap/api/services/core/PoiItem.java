// Stand-in for the legacy AMap search SDK's point of interest (id, position, title = name, snippet = address).
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id, title, snippet;
	private final LatLonPoint point;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
