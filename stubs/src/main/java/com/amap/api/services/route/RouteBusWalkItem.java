// Stand-in for the AMap services SDK: the walk of a bus step, in walk steps.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.CityMap;

import java.util.List;

public class RouteBusWalkItem implements Parcelable {
	private final List<WalkStep> steps;

	RouteBusWalkItem(List<WalkStep> steps) {
		this.steps = steps;
	}

	private RouteBusWalkItem(Parcel in) {
		this(in.createTypedArrayList(WalkStep.CREATOR));
	}

	public List<WalkStep> getSteps() {
		return steps;
	}

	/** Metres. */
	public float getDistance() {
		return RouteStep.total(steps);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(steps);
	}

	public static final Creator<RouteBusWalkItem> CREATOR = CityMap.creator(RouteBusWalkItem::new, RouteBusWalkItem[]::new);
}
