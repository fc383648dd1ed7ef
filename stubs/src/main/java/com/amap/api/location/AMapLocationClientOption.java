// Stand-in for the AMap location SDK: the client's options; the mode names the Android location provider.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy(LocationManager.GPS_PROVIDER);

		final String provider;

		AMapLocationMode(String provider) {
			this.provider = provider;
		}
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}
}
