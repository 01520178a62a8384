// Stand-in for the legacy AMap search SDK's drive path: length in metres, duration in seconds.
package com.amap.api.services.route;

import java.io.Serializable;

public class DrivePath implements Serializable {
	private static final long serialVersionUID = 1L;
	private final float distance;
	private final long duration;

	DrivePath(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
