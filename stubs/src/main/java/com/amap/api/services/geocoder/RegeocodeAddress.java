// Stand-in for the AMap services SDK: the address found at a point of the city data.
package com.amap.api.services.geocoder;

import com.amap.api.services.road.Crossroad;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress, province, city, district;
	private final List<RegeocodeRoad> roads;
	private final List<Crossroad> crossroads;

	RegeocodeAddress(String formatAddress, String province, String city, String district, List<RegeocodeRoad> roads,
			List<Crossroad> crossroads) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.district = district;
		this.roads = roads;
		this.crossroads = crossroads;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** Nearest first. */
	public List<RegeocodeRoad> getRoads() {
		return roads;
	}

	/** Nearest first. */
	public List<Crossroad> getCrossroads() {
		return crossroads;
	}
}
