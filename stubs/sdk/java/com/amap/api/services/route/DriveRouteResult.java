// Stand-in for the legacy AMap search SDK's drive route result (its paths).
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<DrivePath> paths = new ArrayList<DrivePath>();

	DriveRouteResult(DrivePath path) {
		paths.add(path);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
