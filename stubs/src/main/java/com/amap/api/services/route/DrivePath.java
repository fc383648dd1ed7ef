// Stand-in for the AMap services SDK: a driving route.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;

import java.util.List;

public class DrivePath extends RoutePath<DriveStep> {
	DrivePath(float distance, long duration, List<DriveStep> steps) {
		super(distance, duration, steps);
	}

	private DrivePath(Parcel in) {
		super(in, DriveStep.CREATOR);
	}

	/** How the route was chosen: the shortest along the roads. */
	public String getStrategy() {
		return "距离最短";
	}

	public static final Creator<DrivePath> CREATOR = CityMap.creator(DrivePath::new, DrivePath[]::new);
}
