// Stand-in for the AMap services SDK: one step of a drive route, along one road.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep extends RouteStep {
	DriveStep(String road, String instruction, String action, float distance, List<LatLonPoint> polyline) {
		super(road, instruction, action, distance, polyline);
	}

	private DriveStep(Parcel in) {
		super(in);
	}

	public static final Creator<DriveStep> CREATOR = CityMap.creator(DriveStep::new, DriveStep[]::new);
}
