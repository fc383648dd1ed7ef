/*
 * Derives a compass direction from the last two fixes reported for the same street name, keeping
 * one previous point per street in a static map.
 */
package com.valnenix.tp;

import java.util.HashMap;
import java.util.Map;

/** 根据同一条路上前后两次定位，算出行驶方向 */
public class AngleUtil {
	private static Map<String, double[]> lastPoints = new HashMap<String, double[]>();

	public static String getDirect(String streetName, double lat, double lng) {
		// put returns the previous point for this street and stores the new one, so the first fix
		// on a street gives "" and only sets the baseline.
		double[] last = lastPoints.put(streetName, new double[] { lat, lng });
		if (last == null || (last[0] == lat && last[1] == lng)) {
			return "";
		}
		// 方位角：正北为 0，顺时针为正，范围 -180 到 180
		double a = Math.toDegrees(Math.atan2((lng - last[1]) * Math.cos(Math.toRadians(lat)), lat - last[0]));
		// 与 MainView.calculateOrientation 的角度区间一致
		if (a >= -5 && a < 5) {
			return "北";
		} else if (a >= 5 && a < 85) {
			return "东北";
		} else if (a >= 85 && a <= 95) {
			return "东";
		} else if (a >= 95 && a < 175) {
			return "东南";
		} else if (a >= 175 || a < -175) {
			return "南";
		} else if (a >= -175 && a < -95) {
			return "西南";
		} else if (a >= -95 && a < -85) {
			return "西";
		}
		return "西北";
	}
}
