// Stand-in for the AMap services SDK (a map server): reverse geocoding over the city data: the roads and
// crossroads within the query's radius, nearest first, the area, and an address made of them; nothing
// where no road is within the radius. The asynchronous result reaches the listener on the main thread,
// rCode 0.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
	/** The coordinate type of the city data (AMap's own). */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		List<RegeocodeRoad> roads = new ArrayList<>();
		for (CityMap.Snap s : CityMap.snaps(p)) {
			if (s.distance() <= query.getRadius()) {
				roads.add(new RegeocodeRoad(s.road(), CityMap.compass(p, s.at())));
			}
		}
		List<Crossroad> crossroads = new ArrayList<>(CityMap.CROSSROADS);
		crossroads.removeIf(c -> CityMap.distance(p, c.getCenterPoint()) > query.getRadius());
		crossroads.sort(Comparator.comparingDouble(c -> CityMap.distance(p, c.getCenterPoint())));
		if (roads.isEmpty()) {
			// no road of the city data within the radius: a place the data does not cover
			return new RegeocodeAddress("", "", "", "", roads, crossroads);
		}
		String[] area = CityMap.area(p);
		String address = CityMap.PROVINCE + CityMap.CITY + area[0] + area[1] + roads.get(0).getName();
		return new RegeocodeAddress(address, CityMap.PROVINCE, CityMap.CITY, area[0], roads, crossroads);
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null) {
			return;
		}
		final RegeocodeResult result = new RegeocodeResult(getFromLocation(query));
		CityMap.post(() -> l.onRegeocodeSearched(result, 0));
	}
}
