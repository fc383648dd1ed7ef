// Stand-in for the AMap services SDK (a map server): searches the POIs of the city data; the result
// reaches the listener on the main thread, rCode 0.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	/** Keyword, type (empty for any) and city (see CityMap.inCity); pages count from 0. */
	public static class Query {
		private final String keyword, type, city;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** Two queries asking for the same are equal (CustomizedFrame tells its start and end searches apart by it). */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return Objects.equals(keyword, q.keyword) && Objects.equals(type, q.type) && Objects.equals(city, q.city)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return Objects.hash(keyword, type, city, pageSize, pageNum);
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The page asked for of the POIs whose title holds the keyword and whose type holds the type. A query for
	 * another city finds nothing there and suggests this city when it has matches.
	 */
	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		if (l == null) {
			return;
		}
		List<PoiItem> found = new ArrayList<>();
		for (PoiItem poi : CityMap.POIS) {
			if (poi.getTitle().contains(query.keyword) && poi.getTypeDes().contains(query.type)) {
				found.add(poi);
			}
		}
		List<SuggestionCity> suggestions = new ArrayList<>();
		if (!CityMap.inCity(query.city)) {
			if (!found.isEmpty()) {
				suggestions.add(new SuggestionCity(CityMap.CITY, CityMap.CITY_CODE, CityMap.AD_CODE));
			}
			found.clear();
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(query,
				new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))), suggestions);
		CityMap.post(() -> l.onPoiSearched(result, 0));
	}
}
