// Stand-in for the AMap location SDK (a device): hands on to Android's LocationManager (the option's
// provider, GPS) on the main looper and turns each fix into an AMapLocation, its address from the
// geocoding stand-in. Under Robolectric, ShadowLocationManager.simulateLocation feeds the fixes.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient implements LocationListener {
	private static final long INTERVAL = 2000;
	/** How far from the fix its road may lie, in metres. */
	private static final float ROAD_RADIUS = 1000;

	private final Context context;
	private final LocationManager manager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		manager.requestLocationUpdates(option.getLocationMode().provider, INTERVAL, 0, this, Looper.getMainLooper());
	}

	public void stopLocation() {
		manager.removeUpdates(this);
	}

	public void onDestroy() {
		stopLocation();
	}

	@Override
	public void onLocationChanged(Location fix) {
		RegeocodeQuery here = new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), ROAD_RADIUS, GeocodeSearch.AMAP);
		listener.onLocationChanged(new AMapLocation(fix, new GeocodeSearch(context).getFromLocation(here)));
	}
}
