// Stand-in for the AMap services SDK: what bus, drive and walk paths share: length, time and steps.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class RoutePath<S extends Parcelable> implements Parcelable {
	private final float distance;
	private final long duration;
	private final List<S> steps;

	RoutePath(float distance, long duration, List<S> steps) {
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	RoutePath(Parcel in, Creator<S> steps) {
		this(in.readFloat(), in.readLong(), in.createTypedArrayList(steps));
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}

	/** Seconds. */
	public long getDuration() {
		return duration;
	}

	public List<S> getSteps() {
		return steps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(distance);
		out.writeLong(duration);
		out.writeTypedList(steps);
	}
}
