// Stand-in for the AMap services SDK: a point where two roads of the city data cross.
package com.amap.api.services.road;

import com.amap.api.services.core.LatLonPoint;

public class Crossroad {
	private final String firstRoadName, secondRoadName;
	private final LatLonPoint centerPoint;

	public Crossroad(String firstRoadName, String secondRoadName, LatLonPoint centerPoint) {
		this.firstRoadName = firstRoadName;
		this.secondRoadName = secondRoadName;
		this.centerPoint = centerPoint;
	}

	public String getFirstRoadName() {
		return firstRoadName;
	}

	public String getSecondRoadName() {
		return secondRoadName;
	}

	public LatLonPoint getCenterPoint() {
		return centerPoint;
	}
}
