// Stand-in for the AMap location SDK: a device fix with the address the geocoding stand-in finds there.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.geocoder.RegeocodeAddress;

public class AMapLocation extends Location {
	private final String province, city, district, road, address;

	AMapLocation(Location fix, RegeocodeAddress at) {
		super(fix);
		province = at.getProvince();
		city = at.getCity();
		district = at.getDistrict();
		road = at.getRoads().isEmpty() ? "" : at.getRoads().get(0).getName();
		address = at.getFormatAddress();
	}

	/** 0: only real fixes are handed on. */
	public int getErrorCode() {
		return 0;
	}

	public String getErrorInfo() {
		return "success";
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

	/** The nearest road, "" when none is near. */
	public String getRoad() {
		return road;
	}

	public String getAddress() {
		return address;
	}
}
