// Stand-in for the AMap services SDK: the answer of a walk route query.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult extends RouteResult<WalkPath> {
	WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
		super(startPos, targetPos, paths);
	}

	private WalkRouteResult(Parcel in) {
		super(in, WalkPath.CREATOR);
	}

	public static final Creator<WalkRouteResult> CREATOR = CityMap.creator(WalkRouteResult::new, WalkRouteResult[]::new);
}
