// Stand-in for the AMap services SDK: one step of a walk route, along one road.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep extends RouteStep {
	WalkStep(String road, String instruction, String action, float distance, List<LatLonPoint> polyline) {
		super(road, instruction, action, distance, polyline);
	}

	private WalkStep(Parcel in) {
		super(in);
	}

	public static final Creator<WalkStep> CREATOR = CityMap.creator(WalkStep::new, WalkStep[]::new);
}
