// Stand-in for the AMap services SDK: a road near a reverse-geocoded point.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
	private final String name, direction;

	RegeocodeRoad(String name, String direction) {
		this.name = name;
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	/** The compass word of the way from the point to the road's nearest point. */
	public String getDirection() {
		return direction;
	}
}
