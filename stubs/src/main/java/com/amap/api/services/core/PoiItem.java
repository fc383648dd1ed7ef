// Stand-in for the AMap services SDK: a point of interest of the city data (name, address, type, point).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String title, snippet, typeDes;
	private final LatLonPoint point;

	PoiItem(String title, String snippet, String typeDes, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.typeDes = typeDes;
		this.point = point;
	}

	private PoiItem(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), LatLonPoint.CREATOR.createFromParcel(in));
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public String getTypeDes() {
		return typeDes;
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
		out.writeString(title);
		out.writeString(snippet);
		out.writeString(typeDes);
		point.writeToParcel(out, flags);
	}

	public static final Creator<PoiItem> CREATOR = CityMap.creator(PoiItem::new, PoiItem[]::new);
}
