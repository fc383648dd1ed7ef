// Stand-in for the AMap services SDK (a map server): the one city it knows, read from amap/qingdao.json
// (roads as polylines, POIs, bus lines with stations, areas), and the plane geometry the searches share.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.road.Crossroad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;

public final class CityMap {
	private static final double METRES_PER_DEGREE = 111195;
	private static final String[] COMPASS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private static final JSONObject DATA = read("amap/qingdao.json");

	public static final String PROVINCE = DATA.optString("province"), CITY = DATA.optString("city"),
			CITY_CODE = DATA.optString("cityCode"), AD_CODE = DATA.optString("adCode");
	public static final float BUS_FARE = (float) DATA.optDouble("busFare");
	/** Road name → its points in order; roads that cross share the crossing point. */
	public static final Map<String, List<LatLonPoint>> ROADS = new LinkedHashMap<>();
	/** Bus line name → its stations in order; a line runs both ways. */
	public static final Map<String, List<BusStationItem>> LINES = new LinkedHashMap<>();
	public static final List<PoiItem> POIS = new ArrayList<>();
	public static final List<Crossroad> CROSSROADS = new ArrayList<>();
	/** Area centre → { district, township }. */
	private static final Map<LatLonPoint, String[]> AREAS = new LinkedHashMap<>();

	static {
		JSONObject roads = DATA.optJSONObject("roads"), lines = DATA.optJSONObject("busLines");
		for (Iterator<String> it = roads.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray road = roads.optJSONArray(name);
			List<LatLonPoint> line = new ArrayList<>();
			for (int i = 0; i < road.length(); i++) {
				line.add(point(road.optJSONArray(i), 0));
			}
			ROADS.put(name, line);
		}
		List<String> names = new ArrayList<>(ROADS.keySet());
		for (int i = 0; i < names.size(); i++) {
			for (int j = i + 1; j < names.size(); j++) {
				for (LatLonPoint p : ROADS.get(names.get(i))) {
					if (ROADS.get(names.get(j)).contains(p)) {
						CROSSROADS.add(new Crossroad(names.get(i), names.get(j), p));
					}
				}
			}
		}
		for (Iterator<String> it = lines.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray line = lines.optJSONArray(name);
			List<BusStationItem> stations = new ArrayList<>();
			for (int i = 0; i < line.length(); i++) {
				stations.add(new BusStationItem(line.optJSONArray(i).optString(0), point(line.optJSONArray(i), 1)));
			}
			LINES.put(name, stations);
		}
		JSONArray pois = DATA.optJSONArray("pois"), areas = DATA.optJSONArray("areas");
		for (int i = 0; i < pois.length(); i++) {
			JSONArray p = pois.optJSONArray(i);
			POIS.add(new PoiItem(p.optString(0), p.optString(1), p.optString(2), point(p, 3)));
		}
		for (int i = 0; i < areas.length(); i++) {
			JSONArray a = areas.optJSONArray(i);
			AREAS.put(point(a, 2), new String[] { a.optString(0), a.optString(1) });
		}
	}

	private CityMap() {
	}

	private static JSONObject read(String name) {
		try (InputStream in = CityMap.class.getClassLoader().getResourceAsStream(name)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static LatLonPoint point(JSONArray a, int at) {
		return new LatLonPoint(a.optDouble(at), a.optDouble(at + 1));
	}

	/** Whether a query's city means this one: none given (the whole country), its name, city code or adcode. */
	public static boolean inCity(String city) {
		return city == null || CITY.startsWith(city) || city.equals(CITY_CODE) || city.equals(AD_CODE);
	}

	/** { district, township } of the area whose centre is nearest to p. */
	public static String[] area(LatLonPoint p) {
		return AREAS.entrySet().stream().min(Comparator.comparingDouble(e -> distance(p, e.getKey()))).get().getValue();
	}

	private static double east(LatLonPoint a, LatLonPoint b) {
		return (b.getLongitude() - a.getLongitude()) * METRES_PER_DEGREE * Math.cos(Math.toRadians(a.getLatitude()));
	}

	private static double north(LatLonPoint a, LatLonPoint b) {
		return (b.getLatitude() - a.getLatitude()) * METRES_PER_DEGREE;
	}

	/** Metres from a to b (flat-earth approximation, close enough within a city). */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		return Math.hypot(east(a, b), north(a, b));
	}

	public static double length(List<LatLonPoint> line) {
		double d = 0;
		for (int i = 1; i < line.size(); i++) {
			d += distance(line.get(i - 1), line.get(i));
		}
		return d;
	}

	/** Degrees clockwise from north of the way from a to b. */
	public static double bearing(LatLonPoint a, LatLonPoint b) {
		return (Math.toDegrees(Math.atan2(east(a, b), north(a, b))) + 360) % 360;
	}

	/** The compass word (北 东北 东 …) of the way from a to b. */
	public static String compass(LatLonPoint a, LatLonPoint b) {
		return COMPASS[(int) Math.round(bearing(a, b) / 45) % 8];
	}

	/** The point of a road nearest to a given point: after point `segment` of the road, `fraction` of the way on. */
	public record Snap(String road, int segment, double fraction, LatLonPoint at, double distance) {
	}

	/** For each road, its point nearest to p; nearest road first. */
	public static List<Snap> snaps(LatLonPoint p) {
		List<Snap> all = new ArrayList<>();
		for (Map.Entry<String, List<LatLonPoint>> road : ROADS.entrySet()) {
			Snap best = null;
			List<LatLonPoint> line = road.getValue();
			for (int i = 0; i + 1 < line.size(); i++) {
				LatLonPoint a = line.get(i), b = line.get(i + 1);
				double ex = east(a, b), ny = north(a, b);
				double t = Math.max(0, Math.min(1, (east(a, p) * ex + north(a, p) * ny) / (ex * ex + ny * ny)));
				LatLonPoint q = new LatLonPoint(a.getLatitude() * (1 - t) + b.getLatitude() * t,
						a.getLongitude() * (1 - t) + b.getLongitude() * t);
				if (best == null || distance(p, q) < best.distance) {
					best = new Snap(road.getKey(), i, t, q, distance(p, q));
				}
			}
			all.add(best);
		}
		all.sort(Comparator.comparingDouble(Snap::distance));
		return all;
	}

	/** Hands a search result to the main thread, where the SDK's listeners are called. */
	public static void post(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(delivery);
	}

	/** A Parcelable CREATOR from a class's Parcel constructor. */
	public static <T> Parcelable.Creator<T> creator(Function<Parcel, T> read, IntFunction<T[]> array) {
		return new Parcelable.Creator<T>() {
			@Override
			public T createFromParcel(Parcel in) {
				return read.apply(in);
			}

			@Override
			public T[] newArray(int size) {
				return array.apply(size);
			}
		};
	}
}
