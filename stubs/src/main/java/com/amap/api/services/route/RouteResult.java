// Stand-in for the AMap services SDK: what bus, drive and walk results share: the two ends and the paths.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public abstract class RouteResult<P extends Parcelable> implements Parcelable {
	private final LatLonPoint startPos, targetPos;
	private final List<P> paths;

	RouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<P> paths) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = paths;
	}

	RouteResult(Parcel in, Creator<P> paths) {
		this(in.readTypedObject(LatLonPoint.CREATOR), in.readTypedObject(LatLonPoint.CREATOR), in.createTypedArrayList(paths));
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	/** Best first. */
	public List<P> getPaths() {
		return paths;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedObject(startPos, flags);
		out.writeTypedObject(targetPos, flags);
		out.writeTypedList(paths);
	}
}
