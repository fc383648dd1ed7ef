// Stand-in for the AMap services SDK: a point of interest of the city data (name, address, type, point).
package com.amap.api.services.core;

public class PoiItem {
	private final String title, snippet, typeDes;
	private final LatLonPoint point;

	PoiItem(String title, String snippet, String typeDes, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.typeDes = typeDes;
		this.point = point;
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
}
