// Stand-in for the AMap services SDK (a map server): plans routes over the city data. Walk and drive go
// the shortest way along the roads, one step per road; bus takes each line with a station near both ends.
// Durations come from the mode's speed. Results reach the listener on the main thread, rCode 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.CityMap;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteSearch {
	/** Metres per second. */
	private static final double WALK_SPEED = 1.2, DRIVE_SPEED = 8.3, BUS_SPEED = 5.5;
	/** The farthest a station may be from an end of a bus route, in metres. */
	private static final double STATION_REACH = 1500;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/** The mode and night flag are kept, not used: every line in the city data runs in the day. */
	public static class BusRouteQuery implements Parcelable {
		private final FromAndTo fromAndTo;
		private final int mode, nightFlag;
		private final String city;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
			this.nightFlag = nightFlag;
		}

		private BusRouteQuery(Parcel in) {
			this(new FromAndTo(in.readTypedObject(LatLonPoint.CREATOR), in.readTypedObject(LatLonPoint.CREATOR)),
					in.readInt(), in.readString(), in.readInt());
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeTypedObject(fromAndTo.from, flags);
			out.writeTypedObject(fromAndTo.to, flags);
			out.writeInt(mode);
			out.writeString(city);
			out.writeInt(nightFlag);
		}

		public static final Creator<BusRouteQuery> CREATOR = CityMap.creator(BusRouteQuery::new, BusRouteQuery[]::new);
	}

	/** Only the ends are used: the route is the shortest along the roads. */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** Only the ends are used: the route is the shortest along the roads. */
	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private interface StepMaker<S> {
		S make(String road, String instruction, String action, float distance, List<LatLonPoint> polyline);
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final OnRouteSearchListener l = listener;
		if (l == null) {
			return;
		}
		FromAndTo ends = query.fromAndTo;
		List<WalkStep> steps = along(ends.from, ends.to, "步行", WalkStep::new);
		float distance = RouteStep.total(steps);
		final WalkRouteResult result = new WalkRouteResult(ends.from, ends.to,
				Arrays.asList(new WalkPath(distance, Math.round(distance / WALK_SPEED), steps)));
		CityMap.post(() -> l.onWalkRouteSearched(result, 0));
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final OnRouteSearchListener l = listener;
		if (l == null) {
			return;
		}
		FromAndTo ends = query.fromAndTo;
		List<DriveStep> steps = along(ends.from, ends.to, "行驶", DriveStep::new);
		float distance = RouteStep.total(steps);
		final DriveRouteResult result = new DriveRouteResult(ends.from, ends.to,
				Arrays.asList(new DrivePath(distance, Math.round(distance / DRIVE_SPEED), steps)));
		CityMap.post(() -> l.onDriveRouteSearched(result, 0));
	}

	/** One path per line with stations within reach of both ends, quickest first. */
	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final OnRouteSearchListener l = listener;
		if (l == null) {
			return;
		}
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		List<BusPath> paths = new ArrayList<>();
		for (Map.Entry<String, List<BusStationItem>> line : CityMap.inCity(query.city) ? CityMap.LINES.entrySet()
				: Collections.<Map.Entry<String, List<BusStationItem>>>emptySet()) {
			List<BusStationItem> stations = line.getValue();
			int on = nearest(stations, from), off = nearest(stations, to);
			LatLonPoint board = stations.get(on).getLatLonPoint(), alight = stations.get(off).getLatLonPoint();
			if (on == off || CityMap.distance(from, board) > STATION_REACH || CityMap.distance(alight, to) > STATION_REACH) {
				continue;
			}
			List<BusStationItem> ride = new ArrayList<>(stations.subList(Math.min(on, off), Math.max(on, off) + 1));
			if (on > off) {
				Collections.reverse(ride);
			}
			RouteBusLineItem bus = new RouteBusLineItem(line.getKey(), ride);
			// no walk to a ride that starts where the route does
			RouteBusWalkItem walkOn = from.equals(board) ? null : new RouteBusWalkItem(along(from, board, "步行", WalkStep::new));
			RouteBusWalkItem walkOff = new RouteBusWalkItem(along(alight, to, "步行", WalkStep::new));
			List<BusStep> steps = Arrays.asList(new BusStep(walkOn, bus), new BusStep(walkOff, null));
			float walked = steps.get(0).getEntrance() + steps.get(1).getEntrance(), ridden = Math.round(CityMap.length(bus.getPolyline()));
			paths.add(new BusPath(walked + ridden, Math.round(walked / WALK_SPEED + ridden / BUS_SPEED), steps));
		}
		paths.sort(Comparator.comparingLong(BusPath::getDuration));
		final BusRouteResult result = new BusRouteResult(query, paths);
		CityMap.post(() -> l.onBusRouteSearched(result, 0));
	}

	private static int nearest(List<BusStationItem> stations, LatLonPoint p) {
		int best = 0;
		for (int i = 1; i < stations.size(); i++) {
			if (CityMap.distance(p, stations.get(i).getLatLonPoint()) < CityMap.distance(p, stations.get(best).getLatLonPoint())) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * The shortest way from `from` to `to` along the roads (Dijkstra over the road points, with each end
	 * joined to its nearest road), cut into one step per road.
	 */
	private static <S extends RouteStep> List<S> along(LatLonPoint from, LatLonPoint to, String verb, StepMaker<S> maker) {
		CityMap.Snap s = CityMap.snaps(from).get(0), t = CityMap.snaps(to).get(0);
		// point → (neighbouring point → the road between them)
		Map<LatLonPoint, Map<LatLonPoint, String>> graph = new HashMap<>();
		for (Map.Entry<String, List<LatLonPoint>> road : CityMap.ROADS.entrySet()) {
			List<LatLonPoint> points = new ArrayList<>(road.getValue());
			// the end lying farther along goes in first, so the other's segment index still holds
			for (CityMap.Snap end : s.segment() + s.fraction() > t.segment() + t.fraction() ? Arrays.asList(s, t) : Arrays.asList(t, s)) {
				if (end.road().equals(road.getKey())) {
					points.add(end.segment() + 1, end.at());
				}
			}
			for (int i = 1; i < points.size(); i++) {
				graph.computeIfAbsent(points.get(i - 1), k -> new HashMap<>()).put(points.get(i), road.getKey());
				graph.computeIfAbsent(points.get(i), k -> new HashMap<>()).put(points.get(i - 1), road.getKey());
			}
		}
		final Map<LatLonPoint, Double> dist = new HashMap<>();
		Map<LatLonPoint, LatLonPoint> prev = new HashMap<>();
		final Set<LatLonPoint> done = new HashSet<>();
		dist.put(s.at(), 0.0);
		for (LatLonPoint u = s.at(); !u.equals(t.at());
				u = dist.keySet().stream().filter(k -> !done.contains(k)).min(Comparator.comparing(dist::get)).get()) {
			done.add(u);
			for (LatLonPoint v : graph.get(u).keySet()) {
				double d = dist.get(u) + CityMap.distance(u, v);
				if (d < dist.getOrDefault(v, Double.MAX_VALUE)) {
					dist.put(v, d);
					prev.put(v, u);
				}
			}
		}
		// points[i] is reached from points[i - 1] along roads[i]
		List<LatLonPoint> points = new ArrayList<>();
		List<String> roads = new ArrayList<>();
		prepend(points, roads, to, t.road());
		for (LatLonPoint v = t.at(); v != null; v = prev.get(v)) {
			prepend(points, roads, v, prev.containsKey(v) ? graph.get(prev.get(v)).get(v) : s.road());
		}
		prepend(points, roads, from, null);
		if (points.size() == 1) {
			points.add(to);
			roads.add(t.road());
		}
		List<S> steps = new ArrayList<>();
		double heading = 0;
		for (int i = 1, j; i < points.size(); i = j) {
			String road = roads.get(i);
			for (j = i + 1; j < points.size() && roads.get(j).equals(road); j++) {
			}
			List<LatLonPoint> line = new ArrayList<>(points.subList(i - 1, j));
			double turn = (CityMap.bearing(line.get(0), line.get(1)) - heading + 540) % 360 - 180;
			String action = steps.isEmpty() || Math.abs(turn) < 30 ? "直行" : turn > 0 ? "右转" : "左转";
			heading = CityMap.bearing(line.get(line.size() - 2), line.get(line.size() - 1));
			float distance = Math.round(CityMap.length(line));
			String instruction = (steps.isEmpty() ? "沿" + road : action + "进入" + road + "，") + "向"
					+ CityMap.compass(line.get(0), line.get(line.size() - 1)) + verb + (int) distance + "米";
			steps.add(maker.make(road, instruction, action, distance, line));
		}
		return steps;
	}

	/** Puts p before the points so far; when p is already first, only the road it is reached by changes. */
	private static void prepend(List<LatLonPoint> points, List<String> roads, LatLonPoint p, String road) {
		if (!points.isEmpty() && points.get(0).equals(p)) {
			roads.set(0, road);
		} else {
			points.add(0, p);
			roads.add(0, road);
		}
	}
}
