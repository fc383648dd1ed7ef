// Stand-in for the AMap services SDK (a map server): input tips from the POI names of the city data;
// the tips reach the listener on the main thread, rCode 0.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** Tips: the POI names that hold the keyword, when the city is this one. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<>();
		if (CityMap.inCity(city)) {
			for (PoiItem poi : CityMap.POIS) {
				if (poi.getTitle().contains(keyword)) {
					tips.add(new Tip(poi.getTitle()));
				}
			}
		}
		CityMap.post(() -> listener.onGetInputtips(tips, 0));
	}
}
