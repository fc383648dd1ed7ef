// Stand-in for the AMap services SDK: the answer of a bus route query (empty when made with no query).
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.CityMap;

import java.util.ArrayList;
import java.util.List;

public class BusRouteResult extends RouteResult<BusPath> {
	private final RouteSearch.BusRouteQuery busQuery;

	public BusRouteResult() {
		super(null, null, new ArrayList<BusPath>());
		busQuery = null;
	}

	BusRouteResult(RouteSearch.BusRouteQuery busQuery, List<BusPath> paths) {
		super(busQuery.getFromAndTo().getFrom(), busQuery.getFromAndTo().getTo(), paths);
		this.busQuery = busQuery;
	}

	private BusRouteResult(Parcel in) {
		super(in, BusPath.CREATOR);
		busQuery = in.readTypedObject(RouteSearch.BusRouteQuery.CREATOR);
	}

	public RouteSearch.BusRouteQuery getBusQuery() {
		return busQuery;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeTypedObject(busQuery, flags);
	}

	public static final Creator<BusRouteResult> CREATOR = CityMap.creator(BusRouteResult::new, BusRouteResult[]::new);
}
