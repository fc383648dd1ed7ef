// Stand-in for the AMap services SDK: a ride on one bus line, from the departure station to the arrival.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteBusLineItem implements Parcelable {
	private final String name;
	private final List<BusStationItem> stations;

	RouteBusLineItem(String name, List<BusStationItem> stations) {
		this.name = name;
		this.stations = stations;
	}

	private RouteBusLineItem(Parcel in) {
		this(in.readString(), in.createTypedArrayList(BusStationItem.CREATOR));
	}

	public String getBusLineName() {
		return name;
	}

	public BusStationItem getDepartureBusStation() {
		return stations.get(0);
	}

	public BusStationItem getArrivalBusStation() {
		return stations.get(stations.size() - 1);
	}

	/** The stations between departure and arrival. */
	public List<BusStationItem> getPassStations() {
		return new ArrayList<>(stations.subList(1, stations.size() - 1));
	}

	public int getPassStationNum() {
		return stations.size() - 2;
	}

	/** The ride's way, station to station. */
	public List<LatLonPoint> getPolyline() {
		// The way is built from the station points alone, one point per station, unlike AMap,
		// whose ride polyline follows the road's shape between stations.
		List<LatLonPoint> line = new ArrayList<>();
		for (BusStationItem station : stations) {
			line.add(station.getLatLonPoint());
		}
		return line;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeTypedList(stations);
	}

	public static final Creator<RouteBusLineItem> CREATOR = CityMap.creator(RouteBusLineItem::new, RouteBusLineItem[]::new);
}
