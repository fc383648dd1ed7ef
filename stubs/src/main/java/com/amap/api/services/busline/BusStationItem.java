// Stand-in for the AMap services SDK: a bus station of the city data.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

public class BusStationItem implements Parcelable {
	private final String name;
	private final LatLonPoint point;

	public BusStationItem(String name, LatLonPoint point) {
		this.name = name;
		this.point = point;
	}

	private BusStationItem(Parcel in) {
		this(in.readString(), LatLonPoint.CREATOR.createFromParcel(in));
	}

	public String getBusStationName() {
		return name;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		point.writeToParcel(out, flags);
	}

	public static final Creator<BusStationItem> CREATOR = CityMap.creator(BusStationItem::new, BusStationItem[]::new);
}
