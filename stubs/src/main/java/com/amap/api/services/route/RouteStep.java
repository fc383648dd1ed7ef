// Stand-in for the AMap services SDK: what a walk step and a drive step share: one stretch along one road.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public abstract class RouteStep implements Parcelable {
	private final String road, instruction, action;
	private final float distance;
	private final List<LatLonPoint> polyline;

	RouteStep(String road, String instruction, String action, float distance, List<LatLonPoint> polyline) {
		this.road = road;
		this.instruction = instruction;
		this.action = action;
		this.distance = distance;
		this.polyline = polyline;
	}

	RouteStep(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readFloat(), in.createTypedArrayList(LatLonPoint.CREATOR));
	}

	static float total(List<? extends RouteStep> steps) {
		float d = 0;
		for (RouteStep s : steps) {
			d += s.distance;
		}
		return d;
	}

	public String getRoad() {
		return road;
	}

	public String getInstruction() {
		return instruction;
	}

	/** The turn onto this road: 左转, 右转 or 直行. */
	public String getAction() {
		return action;
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}

	/** From the step's first point to its last, the last being the next step's first. */
	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(road);
		out.writeString(instruction);
		out.writeString(action);
		out.writeFloat(distance);
		out.writeTypedList(polyline);
	}
}
