// Stand-in for the AMap services SDK: the answer of a drive route query.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult extends RouteResult<DrivePath> {
	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
		super(startPos, targetPos, paths);
	}

	private DriveRouteResult(Parcel in) {
		super(in, DrivePath.CREATOR);
	}

	public static final Creator<DriveRouteResult> CREATOR = CityMap.creator(DriveRouteResult::new, DriveRouteResult[]::new);
}
