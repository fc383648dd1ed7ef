// Stand-in for the AMap services SDK: a bus route: walk to a station, ride, walk on.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;

import java.util.List;

public class BusPath extends RoutePath<BusStep> {
	BusPath(float distance, long duration, List<BusStep> steps) {
		super(distance, duration, steps);
	}

	private BusPath(Parcel in) {
		super(in, BusStep.CREATOR);
	}

	/** Metres walked, in all steps. */
	public float getWalkDistance() {
		float d = 0;
		for (BusStep step : getSteps()) {
			d += step.getEntrance();
		}
		return d;
	}

	/** Yuan: the city's fare for each ride. */
	public float getCost() {
		float cost = 0;
		for (BusStep step : getSteps()) {
			cost += step.getBusLines().size() * CityMap.BUS_FARE;
		}
		return cost;
	}

	public static final Creator<BusPath> CREATOR = CityMap.creator(BusPath::new, BusPath[]::new);
}
