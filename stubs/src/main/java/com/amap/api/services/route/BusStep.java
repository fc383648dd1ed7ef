// Stand-in for the AMap services SDK: one step of a bus route: a walk (none where the ride starts at the
// route's start), then a ride (none after the last walk).
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.CityMap;

import java.util.Collections;
import java.util.List;

public class BusStep implements Parcelable {
	private final RouteBusWalkItem walk;
	private final RouteBusLineItem busLine;

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	private BusStep(Parcel in) {
		this(in.readTypedObject(RouteBusWalkItem.CREATOR), in.readTypedObject(RouteBusLineItem.CREATOR));
	}

	/** The walk to the ride, or null where the ride starts at the route's start. */
	public RouteBusWalkItem getWalk() {
		return walk;
	}

	/** The ride, or null for the walk that ends the route. */
	public RouteBusLineItem getBusLine() {
		return busLine;
	}

	public List<RouteBusLineItem> getBusLines() {
		return busLine == null ? Collections.<RouteBusLineItem>emptyList() : Collections.singletonList(busLine);
	}

	/** Metres walked to where the step's ride starts (BoBaoActivity shows it with 米). */
	public float getEntrance() {
		return walk == null ? 0 : walk.getDistance();
	}

	/** Where the step ends, in words (BoBaoActivity shows it under the distance). */
	public String getExit() {
		return busLine == null ? "步行到达终点"
				: "乘" + busLine.getBusLineName() + "到" + busLine.getArrivalBusStation().getBusStationName() + "站下车";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedObject(walk, flags);
		out.writeTypedObject(busLine, flags);
	}

	public static final Creator<BusStep> CREATOR = CityMap.creator(BusStep::new, BusStep[]::new);
}
