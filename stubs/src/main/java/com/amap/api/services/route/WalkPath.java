// Stand-in for the AMap services SDK: a walking route.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;

import java.util.List;

public class WalkPath extends RoutePath<WalkStep> {
	WalkPath(float distance, long duration, List<WalkStep> steps) {
		super(distance, duration, steps);
	}

	private WalkPath(Parcel in) {
		super(in, WalkStep.CREATOR);
	}

	public static final Creator<WalkPath> CREATOR = CityMap.creator(WalkPath::new, WalkPath[]::new);
}
