/*
 * Shows a bus, driving or walking plan passed in the starting Intent: its paths as tabs, its steps
 * as rows, its route on an AMap map, and road-state markers. onCreate picks the branch from the
 * "key" extra, draws the rows and overlay, then calls showRoadState, which fetches road states on
 * a worker thread into listResult and posts marker creation to mHandler. A location fix that
 * passes the isFlag gate re-plans from listTestPoint's first entry to endPoint. The route
 * callbacks flatten the path into points, and searchPoints reverse-geocodes each one. searchPoint
 * speaks the road state of each listResult entry that matches, and a Timer clears isFlag every two
 * minutes.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.road.Crossroad;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.MainView;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's location source (activate and deactivate), as the location client's listener
 * (onLocationChanged) and as the route search listener, so location fixes, route replies and
 * road-state data all meet in the fields below.
 */
public class BoBaoActivity extends Activity implements LocationSource,AMapLocationListener,
RouteSearch.OnRouteSearchListener
{

	/**
	 * Taken from mapView once in init; it stays null until then, which is how init tells whether
	 * setUpMap has already run.
	 */
	private AMap aMap;
	/**
	 * Must receive each lifecycle call the activity gets (onCreate, onResume, onPause,
	 * onSaveInstanceState, onDestroy), which the overrides below forward.
	 */
	private MapView mapView;
	/**
	 * Callback handed in by activate and cleared by deactivate; onLocationChanged does nothing
	 * while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so each
	 * activate after a deactivate starts a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Built in onCreate with this activity as its listener, so each calculate call in
	 * searchRouteResult answers in the matching onBusRouteSearched, onDriveRouteSearched or
	 * onWalkRouteSearched.
	 */
	private RouteSearch routeSearch;

	private ProgressDialogEx progressDlgEx;  

	/**
	 * Vertical container of step rows; a tab tap empties it and refills it with the tapped path's
	 * steps.
	 */
	private LinearLayout Mian;

	/**
	 * Positions used in place of the real fix: onLocationChanged always takes element 0 as the
	 * start of a re-plan. onCreate replaces this list with six fixed points and then appends
	 * startPoint.
	 */
	private List listTestPoint=new ArrayList<LatLonPoint>();
	
	/**
	 * Created during construction on the main thread, so posted runnables run there; showRoadState
	 * and the search message dialogs use it to get back to the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Tabs in the order they were added, so index j here matches the tag set on tab j.
	 */
	private List list=new ArrayList<View>();  //横竖滑动的页卡
	/**
	 * Each tab's title TextView, at the same index as its tab in list, so a tap can recolor every
	 * title by walking both lists together.
	 */
	private List list1=new ArrayList<View>();  //横竖滑动的页卡中的TextView
	
	/**
	 * Read from the Intent; startPoint only seeds listTestPoint, while endPoint is the destination
	 * of every re-plan.
	 */
	private LatLonPoint startPoint,endPoint;
	/**
	 * Index of the plan path to show, from the Intent with a default of 0. The driving branch and
	 * the three route callbacks use it, and the callbacks fall back to path 0 when it is out of
	 * range.
	 */
	private int selPassIdx=0;

	/**
	 * Start coordinates of the next re-plan; onLocationChanged overwrites them on each successful
	 * fix.
	 */
	private double lati=0.0,longi=0.0;


	/**
	 * 1 for bus, 2 for driving, 3 for walking, chosen by key in onCreate; searchRouteResult
	 * branches on it. A key other than the three literals leaves it at 1.
	 */
	private int routeType=1;

	// 公交、驾车、步行的路径规划模式
	private int busMode=0,drivingMode=5,walkMode=1;

	/**
	 * Plan kind from the Intent, compared with three literals in onCreate, so it must be present
	 * there.
	 */
	private String key;
	
	
	/**
	 * Forwards to the map view after the activity's own handling; onPause and onSaveInstanceState
	 * forward the same way.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Cancelling the Timer stops the two-minute isFlag reset; a java.util.Timer thread keeps
		// running its tasks until it is cancelled.
		timer.cancel();
	}

	/**
	 * Runs setUpMap only on the first call, because aMap is null only before the first getMap call
	 * made here.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();	
			setUpMap();
		}
	}
	
	private void setUpMap() {
		// Uses the location_marker drawable for the position dot and hides the accuracy circle by
		// giving its stroke and fill an alpha of 0.
		MyLocationStyle myLocationStyle=new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// Zoom level 16 is only the opening view; each route overlay's zoomToSpan later refits the
		// camera.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		ImageView imageView = (ImageView) findViewById(R.id.searchButton);
	}
	
	/**
	 * Gate for re-planning: onLocationChanged sets it before starting a search and skips the
	 * search while it is true, and the timer task clears it. With a fix every second, the first
	 * fix plans a route and the next plan starts on the first fix after the 120000 ms reset.
	 */
	boolean isFlag=false;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters here: setContentView comes before every findViewById, and mapView.onCreate
		// comes before init so getMap has a created view. The Intent must carry startPoint,
		// endPoint, key and a result whose type matches key, because each one is dereferenced
		// below.
		super.onCreate(savedInstanceState);
		
		// 每两分钟允许重新规划一次路线
		timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				isFlag=false;
			}
		};
		// 2*60*1000 = 120000 ms. The first reset comes two minutes after onCreate and then repeats
		// every two minutes. onDestroy cancels the Timer.
		timer.schedule(task, 2*60*1000, 2*60*1000);
		
		listTestPoint=new ArrayList();
		listTestPoint.add(new LatLonPoint(36.059808, 120.372596));
		listTestPoint.add(new LatLonPoint(36.060415, 120.373336));
		listTestPoint.add(new LatLonPoint(36.061725, 120.374892));
		listTestPoint.add(new LatLonPoint(36.064328, 120.379527));
		listTestPoint.add(new LatLonPoint(36.066090, 120.387273));
		listTestPoint.add(new LatLonPoint(36.065895, 120.389001));
		
		selPassIdx=getIntent().getIntExtra("selPassIdx", 0);
		
		
		setContentView(R.layout.bobao);

		Mian = (LinearLayout) findViewById(R.id.MainLayout);

		startPoint=getIntent().getParcelableExtra("startPoint");
		endPoint=getIntent().getParcelableExtra("endPoint");
		// Appended after the six fixed points, so it lands at index 6 and does not change which
		// point onLocationChanged starts from.
		listTestPoint.add(new LatLonPoint(startPoint.getLatitude(), startPoint.getLongitude()));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Full display width in pixels, split evenly among the tabs below; for example, 1080
		// across 3 paths gives each tab 360.
		int screenWidth = wm.getDefaultDisplay().getWidth();

		key = getIntent().getStringExtra("key");

		ImageView customized_back = (ImageView) findViewById(R.id.customized_back);
		customized_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
			
		// Created after init; the first route search starts only after a location fix reaches
		// onLocationChanged.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		View btnBoBao=findViewById(R.id.btnBoBao);
		btnBoBao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		
		// Driving: one tab per path, with the selPassIdx path's rows and overlay shown on open.
		// Tapping a tab rebuilds the rows, the overlay and the road-state markers for that tab's
		// path.
		if (key.equals("驾车")){
			routeType=2;
			final DriveRouteResult driveresult =getIntent().getParcelableExtra("result");
			final List<DrivePath> pathList = driveresult.getPaths();
			LayoutInflater factory = LayoutInflater.from(this);

			final LinearLayout customized_horizontalLayout = (LinearLayout) findViewById(R.id.customized_horizontalLayout);

			
			
			
			for (int s = 0; s < pathList.size(); s++){
				final LinearLayout layout1 = (LinearLayout)factory.inflate(R.layout.customized_title,null);
				// Each tab is added with a width of screenWidth divided by the path count and the
				// full height of the strip.
				customized_horizontalLayout.addView(layout1, screenWidth/pathList.size(), LayoutParams.MATCH_PARENT);

				TextView fa =(TextView)layout1.findViewById(R.id.customized_fa);
				TextView juli =(TextView)layout1.findViewById(R.id.customized_juli);
				TextView time = (TextView)layout1.findViewById(R.id.customized_time);


				// The same element as pathList.get(s), kept final so this tab's listener draws
				// this tab's path.
				final DrivePath drivePath = driveresult.getPaths().get(s);
				float Distance = drivePath.getDistance();
				long Duration = drivePath.getDuration();

				// The title shows the path's strategy text.
				fa.setText(drivePath.getStrategy());
				
				

				// The chosen path's tab starts highlighted, and its steps fill the list on open.
				// Other paths build their rows only when their tab is tapped.
				if(s==selPassIdx){

					fa.setTextColor(0xFF8BC34A);
					// Only steps whose road name is not empty get a row; each row shows the road,
					// the step distance and the instruction in the collapsible detail panel.
					for (int i = 0; i < drivePath.getSteps().size(); i++) {
						DriveStep step = drivePath.getSteps().get(i);
						step.getPolyline();
						String road = step.getRoad();
						
						if(!road.equals("")){
							final LayoutInflater inflater = LayoutInflater.from(this);

							final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.customized_view,null);
							TextView tv = (TextView)layout.findViewById(R.id.customized_fx);
							TextView jl = (TextView)layout.findViewById(R.id.customized_JL);
							TextView js = (TextView)layout.findViewById(R.id.customized_JS);

							LinearLayout customized_layout1 = (LinearLayout) layout. findViewById(R.id.customized_layout1);

							final LinearLayout layout_JS = (LinearLayout)layout.findViewById(R.id.layout_JS);

							View line1 = layout.findViewById(R.id.line1);
							View line2 = layout.findViewById(R.id.line2);
							

							if(i==0){
								line1.setVisibility(View.INVISIBLE);
							}

							if(i==drivePath.getSteps().size()-1){
								line2.setVisibility(View.INVISIBLE);
							}

							// 点击切换详细说明的显示与隐藏
							customized_layout1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {	
									// A tap flips the detail panel between GONE and VISIBLE. A panel
									// in any other state, such as INVISIBLE, is left unchanged.
									int ff=layout_JS.getVisibility();
									if(ff == View.GONE){
										layout_JS.setVisibility(View.VISIBLE);
									}else if(ff == View.VISIBLE){
										layout_JS.setVisibility(View.GONE);
									}}
							});
							


							Mian.addView(layout);



							tv.setText(road);
							// The step distance is shown as its raw value with 米 appended.
							jl.setText(step.getDistance()+"米");
							js.setText(step.getInstruction());

						}
					}}



				// Paths of 1000 or more are shown in 千米: a Distance of 2350 becomes 2.35千米, while
				// 800 stays as 800.0米 because the float is concatenated as it is.
				if (Distance >= 1000f) {
					juli.setText(1.0 * Distance / 1000.0 + "千米");}
				else {
					juli.setText(Distance + "米");
				}
				// Integer division drops the remainder: a Duration of 1530 gives 25 and shows
				// 25分钟.
				time.setText((int) (Duration / 60) + "分钟");
				// The tag is the tab's index, which the tap listener reads back to choose the
				// title that turns green.
				layout1.setTag(s);



				// Both lists grow together here, which keeps list1.get(j) the title of
				// list.get(j).
				list.add(layout1); 
				list1.add(fa);

				// A final alias of the inflater, so the tap listener can inflate rows later.
				final LayoutInflater inflater = factory;
				layout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// t is the tapped tab's index. The loop turns title t green and every
						// other title black, and it can use list.size() because list1 has the same
						// length.
						int t=(Integer) v.getTag();

						for (int j = 0; j < list.size(); j++) {
							TextView fa = (TextView) list1.get(j);
							if(t==j){
								fa.setTextColor(0xFF8BC34A);
							}else{
								fa.setTextColor(Color.BLACK);
							}
						}
						// Old rows go first, so only one path's steps are listed at a time.
						Mian.removeAllViews();

						for (int i = 0; i < drivePath.getSteps().size(); i++) {
							DriveStep step = drivePath.getSteps().get(i);
							
							String road = step.getRoad();

							if(!road.equals("")){
								final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.customized_view,null);
								TextView tv = (TextView)layout.findViewById(R.id.customized_fx);
								TextView jl = (TextView)layout.findViewById(R.id.customized_JL);
								TextView js = (TextView)layout.findViewById(R.id.customized_JS);

								LinearLayout customized_layout1 = (LinearLayout) layout. findViewById(R.id.customized_layout1);

								final LinearLayout layout_JS = (LinearLayout)layout.findViewById(R.id.layout_JS);

								View line1 = layout.findViewById(R.id.line1);
								View line2 = layout.findViewById(R.id.line2);

								if(i==0){
									line1.setVisibility(View.INVISIBLE);
								}

								if(i==drivePath.getSteps().size()-1){
									line2.setVisibility(View.INVISIBLE);
								}

								customized_layout1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {	
										int ff=layout_JS.getVisibility();
										if(ff == View.GONE){
											layout_JS.setVisibility(View.VISIBLE);
										}else if(ff == View.VISIBLE){
											layout_JS.setVisibility(View.GONE);
										}
									}
								});

								Mian.addView(layout);
								tv.setText(road);
								jl.setText(step.getDistance()+"米");
								js.setText(step.getInstruction());
							}



						}
						
						// Clearing the map drops the previous overlay and every road-state marker,
						// so the road states are fetched and placed again.
						aMap.clear();
						DrivingRouteOverlay drivingRouteOverlay=new DrivingRouteOverlay(BoBaoActivity.this, aMap, drivePath, driveresult.getStartPos(), driveresult.getTargetPos());
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						drivingRouteOverlay.zoomToSpan();
						// Tapping does not change selPassIdx, so a later re-plan in
						// onDriveRouteSearched still follows the path chosen by the Intent's
						// index. Nulling the cache lets the guard in showRoadState pass, because
						// that method adds markers only when it fetches.
						listResult=null;
						showRoadState();
						
										}
				});
			}
			// The overlay drawn on open uses selPassIdx, as do the green tab highlight and the rows.
			DrivePath drivePath = driveresult.getPaths().get(selPassIdx);
			// Clearing first leaves only this path's overlay on the map before the road-state
			// markers are added.
			aMap.clear();
			DrivingRouteOverlay drivingRouteOverlay=new DrivingRouteOverlay(BoBaoActivity.this, aMap, drivePath, driveresult.getStartPos(), driveresult.getTargetPos());
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();
			
			// On open listResult is still null, so this call always starts a fetch.
			showRoadState();
			
		}
		
		
		
		// Walking: only path 0 is used, with one full-width tab and no tab listener, so selPassIdx
		// plays no part in what this branch shows.
		if (key.equals("步行")){
			routeType=3;

			final WalkRouteResult walkresult = getIntent().getParcelableExtra("result");
			walkresult.getPaths();
			final LinearLayout customized_horizontalLayout = (LinearLayout) findViewById(R.id.customized_horizontalLayout);
			// Path 0 supplies the title figures, the rows and the overlay.
			final WalkPath walkPath = walkresult.getPaths().get(0);
			float Distance = walkPath.getDistance();
			long Duration = walkPath.getDuration();
			LayoutInflater factory = LayoutInflater.from(this);
			final LinearLayout layout11 = (LinearLayout)factory.inflate(R.layout.customized_title,null);
			TextView fa =(TextView)layout11.findViewById(R.id.customized_fa);
			TextView juli =(TextView)layout11.findViewById(R.id.customized_juli);
			TextView time = (TextView)layout11.findViewById(R.id.customized_time);
			if (Distance >= 1000.0) {
				juli.setText(1.0 * Distance / 1000.0 + "千米");
			}else{
				juli.setText(Distance + "米");
			}
			time.setText((int) (Duration / 60) + "分钟");


			// A single tab gets the whole screen width.
			customized_horizontalLayout.addView(layout11, screenWidth, LayoutParams.MATCH_PARENT);

			for (int k = 0; k < walkPath.getSteps().size(); k++) {
				WalkStep wstep = walkPath.getSteps().get(k);
				String wroad = wstep.getRoad();				

				// As with driving, steps with an empty road name get no row.
				if(!wroad.equals("")){

					LayoutInflater inflater = LayoutInflater.from(this);
					final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.customized_view,null);
					TextView tv = (TextView)layout.findViewById(R.id.customized_fx);
					TextView jl = (TextView)layout.findViewById(R.id.customized_JL);
					TextView js = (TextView)layout.findViewById(R.id.customized_JS);

					HorizontalScrollView customized_horizontalScrollView=(HorizontalScrollView) layout.findViewById(R.id.customized_horizontalScrollView);
					LinearLayout customized_lll =(LinearLayout) layout.findViewById(R.id.customized_lll);

					LinearLayout customized_layout1 = (LinearLayout) layout. findViewById(R.id.customized_layout1);

					final LinearLayout layout_JS = (LinearLayout)layout.findViewById(R.id.layout_JS);

					View line1 = layout.findViewById(R.id.line1);
					View line2 = layout.findViewById(R.id.line2);
					

					if(k==0){
						line1.setVisibility(View.INVISIBLE);
					}

					if(k==walkPath.getSteps().size()-1){
						line2.setVisibility(View.INVISIBLE);
					}

					customized_layout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {	
							int ff=layout_JS.getVisibility();
							if(ff == View.GONE){
								layout_JS.setVisibility(View.VISIBLE);
							}else if(ff == View.VISIBLE){
								layout_JS.setVisibility(View.GONE);
							}

						}
					});

					Mian.addView(layout);
					tv.setText(wroad);
					jl.setText(wstep.getDistance()+"米");
					js.setText(wstep.getInstruction());


				}
			}
			// The map is cleared, then path 0's walking overlay is drawn and the camera is fitted
			// to it.
			aMap.clear();
			WalkRouteOverlay walkRouteOverlay=new WalkRouteOverlay(BoBaoActivity.this, aMap, walkPath, walkresult.getStartPos(), walkresult.getTargetPos());
			walkRouteOverlay.removeFromMap();
			walkRouteOverlay.addToMap();
			walkRouteOverlay.zoomToSpan();

			showRoadState();
			
		}
		
		
		
		
		// Bus: one tab per path, but path 0 gets the green title, the initial rows and the
		// overlay, whatever selPassIdx is. A tab tap recolors the titles and rebuilds the rows for
		// its path, and leaves the map overlay and markers as they were.
		if (key.equals("公交")){
			routeType=1;
			final BusRouteResult busresult=getIntent().getParcelableExtra("result");
			final List<BusPath> pathList = busresult.getPaths();
			busresult.getBusQuery();
			LayoutInflater factory = LayoutInflater.from(this);
			final LinearLayout customized_horizontalLayout = (LinearLayout) findViewById(R.id.customized_horizontalLayout);
			for (int s = 0; s < pathList.size(); s++){
				LinearLayout layout1 = (LinearLayout)factory.inflate(R.layout.customized_title,null);
				customized_horizontalLayout.addView(layout1, screenWidth/pathList.size(), LayoutParams.MATCH_PARENT);

				TextView fa =(TextView)layout1.findViewById(R.id.customized_fa);
				TextView juli = (TextView)layout1.findViewById(R.id.customized_juli);
				TextView time = (TextView)layout1.findViewById(R.id.customized_time);
				// Only read, so each tab's listener keeps the path of its own index.
				BusPath busPath = busresult.getPaths().get(s);
				float Distance = busPath.getDistance();
				long Duration = busPath.getDuration();
				busPath.getWalkDistance();
				busPath.getCost();
				// The first tab starts highlighted, and its rows fill Mian on open.
				if(s==0){

					fa.setTextColor(0xFF8BC34A);
					for (int i = 0; i < busPath.getSteps().size(); i++) {
						BusStep step = busPath.getSteps().get(i);
						RouteBusLineItem road = step .getBusLine() ;
						

						// Only steps that ride a bus line get a row; steps with no bus line add
						// nothing.
						if(road!=null){
							final LayoutInflater inflater = LayoutInflater.from(this);

							final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.customized_view,null);
							TextView tv = (TextView)layout.findViewById(R.id.customized_fx);
							TextView jl = (TextView)layout.findViewById(R.id.customized_JL);
							TextView js = (TextView)layout.findViewById(R.id.customized_JS);

							LinearLayout customized_layout1 = (LinearLayout) layout. findViewById(R.id.customized_layout1);

							final LinearLayout layout_JS = (LinearLayout)layout.findViewById(R.id.layout_JS);

							View line1 = layout.findViewById(R.id.line1);
							View line2 = layout.findViewById(R.id.line2);
							
							
							if(i==0){
								line1.setVisibility(View.INVISIBLE);
							}

							if(i==busPath.getSteps().size()-1){
								line2.setVisibility(View.INVISIBLE);
							}

							customized_layout1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {	
									int ff=layout_JS.getVisibility();
									if(ff == View.GONE){
										layout_JS.setVisibility(View.VISIBLE);
									}else if(ff == View.VISIBLE){
										layout_JS.setVisibility(View.GONE);
									}

								}
							});
							Mian.addView(layout);
							// The distance field gets getEntrance() followed by 米, and the detail
							// panel gets getExit() as text.
							jl.setText(step.getEntrance()+"米");
							js.setText(String.valueOf(step.getExit()));
						}

					}}


				if (Distance >= 1000.0) {
					juli.setText(1.0 * Distance / 1000.0 + "千米");
				}else{
					juli.setText(Distance + "米");
				}
				time.setText((int) (Duration / 60) + "分钟");
				// Same index tag as in the driving branch, read back by the tap listener.
				layout1.setTag(s);



				list.add(layout1); 
				list1.add(fa);
				final LayoutInflater inflater = factory;
				layout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Recolors the titles by index exactly like the driving tabs, then
						// rebuilds the rows from this tab's busPath.
						int t=(Integer) v.getTag();

						for (int j = 0; j < list.size(); j++) {
							TextView fa = (TextView) list1.get(j);
							if(t==j){
								fa.setTextColor(0xFF8BC34A);

							}else{
								fa.setTextColor(Color.BLACK);

							}
						}
						// Clears the rows of the previously shown path before adding this one's.
						Mian.removeAllViews();

						for (int i = 0; i < busPath.getSteps().size(); i++) {
							BusStep step = busPath.getSteps().get(i);

							if(step.getBusLine()!=null){
								final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.customized_view,null);
								TextView tv = (TextView)layout.findViewById(R.id.customized_fx);
								TextView jl = (TextView)layout.findViewById(R.id.customized_JL);
								TextView js = (TextView)layout.findViewById(R.id.customized_JS);

								LinearLayout customized_layout1 = (LinearLayout) layout. findViewById(R.id.customized_layout1);

								final LinearLayout layout_JS = (LinearLayout)layout.findViewById(R.id.layout_JS);

								View line1 = layout.findViewById(R.id.line1);
								View line2 = layout.findViewById(R.id.line2);

								if(i==0){
									line1.setVisibility(View.INVISIBLE);
								}

								if(i==busPath.getSteps().size()-1){
									line2.setVisibility(View.INVISIBLE);
								}

								customized_layout1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {	
										int ff=layout_JS.getVisibility();
										if(ff == View.GONE){
											layout_JS.setVisibility(View.VISIBLE);
										}else if(ff == View.VISIBLE){
											layout_JS.setVisibility(View.GONE);
										}

									}
								});
								Mian.addView(layout);
								jl.setText(step.getEntrance()+"米");
								js.setText(String.valueOf(step.getExit()));
							}

						}
					}
				});
			}
			
			// The overlay always uses path 0, matching the initial highlight and rows.
			BusPath busPath = busresult.getPaths().get(0);
			aMap.clear();
			BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap,busPath, busresult.getStartPos(),busresult.getTargetPos());
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();

			showRoadState();
		
			

		}
	}
	
	/**
	 * Road-state entries from the last successful fetch, each a Map read by the keys named below.
	 * The fetch thread writes it, and marker placement and every reverse-geocode reply read it.
	 * While it is null, searchPoint speaks nothing.
	 */
	private List listResult=null;
	/**
	 * Fetches only when listResult is null, so a caller that wants fresh markers nulls it first.
	 * The network call runs on a new thread, and marker creation is posted to mHandler so it runs
	 * on the main thread.
	 */
	private void showRoadState() {
		//查询所有路况
		
		if(listResult==null){
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					try {
						// Asks for the road states of MainView.cityName. Only a reply whose code
						// is 100 is used; any other code leaves listResult null and adds no
						// markers.
						JSONObject jsobj=BaseDataService.getRoadState(MainView.cityName);
						if(jsobj.getInt("code")==100){
							JSONArray results=jsobj.getJSONArray("results");
							final List list=JsonUtils.parseJsonArray(results);
							// Stored before the markers are posted, so reverse-geocode replies can
							// match against it even before the markers appear.
							listResult=list;
							mHandler.post(new Runnable() {								
								@Override
								public void run() {
									// Each entry becomes one marker. Every value read here is
									// turned into text with toString, so each entry needs all of
									// these keys.
									for(int i=0;i<list.size();i++){
										Map map=(Map)list.get(i);
										map.get("location").toString(); 
										map.get("streetName").toString();
										String imgs=map.get("imgs").toString();
										String video=map.get("video").toString();
										String audio=map.get("audio").toString();
										String direction=map.get("direction").toString();
										
										double jingdu=new Double(map.get("long").toString());
										// The value under lat is passed first below, because
										// LatLng takes latitude before longitude.
										double weidu=new Double(map.get("lat").toString());
										
										
										int stateint=new Integer(map.get("state").toString());
										new Integer(map.get("roadinfokey").toString());
										
										
										MarkerOptions markerOption = new MarkerOptions();
										markerOption.position(new LatLng(weidu,jingdu));
										
										
										
										
										
										// The icon depends on state (1 to 5) and on direction, one
										// of eight direction strings. For each direction the first
										// drawable is used when imgs, video and audio are all
										// empty, and the second otherwise; for example, state 3
										// with direction 南 and a non-empty imgs gives huangxia2. A
										// state or direction outside these sets sets no icon.
										if(stateint==1){//绿色
											if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_dong));
											}	
											else if(direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_dong));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_nan));
											}	
											else if(direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_nan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_xi));
											}	
											else if(direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_xi));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_bei));
											}	
											else if(direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_bei));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_dongnan));
											}	
											else if(direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_dongnan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_dongbei));
											}	
											else if(direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_dongbei));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_xinan));
											}	
											else if(direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_xinan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag1_xibei));
											}	
											else if(direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag11_xibei));
											}
											
										}
										else if(stateint==2){
											if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_dong));
											}	
											else if(direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_dong));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_nan));
											}	
											else if(direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_nan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_xi));
											}	
											else if(direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_xi));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_bei));
											}	
											else if(direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_bei));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_dongnan));
											}	
											else if(direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_dongnan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_dongbei));
											}	
											else if(direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_dongbei));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_xinan));
											}	
											else if(direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_xinan));
											}
											
											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag2_xibei));
											}	
											else if(direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag22_xibei));
											}
										}
										else if(stateint==3){//黄色									

											if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyou1));
											}	
											else if(direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyou2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangxia1));
											}	
											else if(direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuo1));
											}	
											else if(direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuo2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangshang1));
											}	
											else if(direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangshang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyouxia1));
											}	
											else if(direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyouxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyoushang1));
											}	
											else if(direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangyoushang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuoxia1));
											}	
											else if(direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuoxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuoshang1));
											}	
											else if(direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.huangzuoshang2));
											}
										}
										else if(stateint==4){//橘色
											if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyou1));
											}	
											else if(direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyou2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juxia1));
											}	
											else if(direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuo1));
											}	
											else if(direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuo2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.jushang1));
											}	
											else if(direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.jushang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyouxia1));
											}	
											else if(direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyouxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyoushang1));
											}	
											else if(direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juyoushang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuoxia1));
											}	
											else if(direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuoxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuoshang1));
											}	
											else if(direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.juzuoshang2));
											}
										}
										else if(stateint==5){//红色
											if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyou1));
											}	
											else if(direction.equals("东")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyou2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongxia1));
											}	
											else if(direction.equals("南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuo1));
											}	
											else if(direction.equals("西")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuo2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongshang1));
											}	
											else if(direction.equals("北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongshang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyouxia1));
											}	
											else if(direction.equals("东南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyouxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyoushang1));
											}	
											else if(direction.equals("东北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongyoushang2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuoxia1));
											}	
											else if(direction.equals("西南")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuoxia2));
											}

											else if(imgs.equals("") && video.equals("")&&audio.equals("")&&direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuoshang1));
											}	
											else if(direction.equals("西北")){
												markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.hongzuoshang2));
											}
										}
										
										

										// The whole entry is attached with setObject, so any code
										// holding the Marker can read the road-state data back
										// from it.
										markerOption.draggable(true);
										Marker markerFinal = aMap.addMarker(markerOption);
										markerFinal.setObject(map);
									}
								}
							});
						}
					}catch (NetConnectionException e) {
						// A failed fetch only prints the trace; listResult stays null, so the next
						// showRoadState call tries again.
						e.printStackTrace();
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private Circle mCircle=null;
	/**
	 * Marker for the latest fix, removed and re-added on each onLocationChanged call.
	 */
	private Marker mMarker =null;
	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Runs only while activate has supplied mListener. A fix with error code 0 is passed to
		// the map's location layer and may start a re-plan if isFlag allows; a failed fix is
		// logged with its code and text.
		if (mListener != null && amapLocation != null) {
				LatLng mCurrentLonLat= new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

				if (mMarker != null) {
					mMarker.remove();
				}
				if (mCircle != null) {
					mCircle.remove();

				}

				// A new marker is added on every callback, before the error code is checked.
				// The previous fix's marker was removed above. remove() and not destroy(), which
				// would also free the icon that this marker and the location layer use.
				mMarker = aMap.addMarker(new MarkerOptions()
						.position(mCurrentLonLat)
						.anchor(0.5f,0.5f)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.location_marker)));

				
				if(amapLocation != null && amapLocation.getErrorCode() == 0){
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					amapLocation.getProvince();//省信息
					amapLocation.getCity();//城市信息
					amapLocation.getDistrict();//城区信息
					amapLocation.getRoad();//街道信息
					amapLocation.getAddress();//地址信息
				
					lati=36.0699693239;
					longi=120.316612798;
					
					// 使用测试点作为当前位置
					LatLonPoint llp=(LatLonPoint)listTestPoint.get(0);
					// Because of these overrides, each route starts at listTestPoint.get(0)
					// whatever position the device reported; the fix only decides when a plan
					// starts.
					lati=llp.getLatitude();
					longi=llp.getLongitude();
					
					 
					// The flag is set before searching, so later fixes skip the search until the
					// timer clears it, even while the asynchronous search is still running.
					if(!isFlag){
						isFlag=true;
					 searchRouteResult(new LatLonPoint(lati, longi), new LatLonPoint(endPoint.getLatitude(), endPoint.getLongitude()));
					 }
				}
				else {
					// The log text carries the client's error code and message.
					String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
					Log.e("AmapErr",errText);
				}
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this through the LocationSource set in setUpMap. The listener is replaced
		// on every call, but a client is built and started only when none exists, so repeated
		// calls never start a second one.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mlocationClient.startLocation();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void deactivate() {
		// With mListener null, onLocationChanged ignores late fixes, and the nulled client makes
		// the next activate build a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Starts one asynchronous plan of the kind in routeType, and the reply arrives in the matching
	 * route callback below. A routeType other than 1, 2 or 3 starts nothing.
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// The mode fields are passed through as they are: busMode for bus, drivingMode for driving
		// and walkMode for walking.
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, busMode, MainView.cityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, drivingMode, null, null, null);// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkMode);

			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}

	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
		// points stays null unless rCode is 0 and at least one path came back; searchPoints
		// reports that null as no data.
		List<LatLonPoint> points = null;
		if (rCode == 0 && busRouteResult != null && busRouteResult.getPaths() != null
				&& busRouteResult.getPaths().size() > 0) {
			// With 2 paths and selPassIdx 3, idx falls back to 0; with selPassIdx 1, path 1 is
			// used.
			int idx = busRouteResult.getPaths().size() > selPassIdx ? selPassIdx : 0;
			points = new ArrayList<LatLonPoint>();
			// Walking legs and bus-line legs are appended in step order, so the points follow the
			// route from start to end.
			for (BusStep step : busRouteResult.getPaths().get(idx).getSteps()) {
				if (step.getWalk() != null) {
					for (WalkStep walkStep : step.getWalk().getSteps()) {
						points.addAll(walkStep.getPolyline());
					}
				}
				if (step.getBusLine() != null) {
					points.addAll(step.getBusLine().getPolyline());
				}
			}
		}
		searchPoints(points, rCode);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

		List<LatLonPoint> points = null;
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				
				// Same fallback as the bus callback: path selPassIdx when it exists, otherwise
				// path 0.
				int idx=0;
				if(result.getPaths().size()>selPassIdx){
					idx=selPassIdx;
				}
				final DrivePath drivePath = result.getPaths().get(idx);
				
				points = new ArrayList<LatLonPoint>();
				for (int i = 0; i < drivePath.getSteps().size(); i++) {
					DriveStep step = drivePath.getSteps().get(i);
					points.addAll(step.getPolyline());
				}									
			}
		}
		searchPoints(points, rCode);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
		List<LatLonPoint> points = null;
		if (rCode == 0 && walkRouteResult != null && walkRouteResult.getPaths() != null
				&& walkRouteResult.getPaths().size() > 0) {
			// Same index fallback, then every walking step's polyline is appended in order.
			int idx = walkRouteResult.getPaths().size() > selPassIdx ? selPassIdx : 0;
			points = new ArrayList<LatLonPoint>();
			for (WalkStep step : walkRouteResult.getPaths().get(idx).getSteps()) {
				points.addAll(step.getPolyline());
			}
		}
		searchPoints(points, rCode);
	}

	/**
	 * Speaks the road states along the points of a plan's path (null when the search found no
	 * path). rCode 0 is success. 27 and 32 get the network and key messages, and any other code is
	 * shown with its number.
	 */
	private void searchPoints(List<LatLonPoint> points, int rCode) {
		// Each point sends its own reverse-geocode request, so a path of 300 polyline points sends
		// 300 requests, and each reply may speak.
		if (rCode == 0 && points != null) {
			// 对路线上的每个点逆地理编码以播报路况
			for (LatLonPoint latLonPoint : points) {
				searchPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
			}
		} else if (rCode == 0) {
			// rCode 0 with null points means the search succeeded but found no path.
			DialogUtils.showPopMsgInHandleThread(BoBaoActivity.this, mHandler,
					"对不起，没有搜索到相关数据！！");
		} else if (rCode == 27) {
			DialogUtils.showPopMsgInHandleThread(BoBaoActivity.this, mHandler,
					"搜索失败,请检查网络连接！！");
		} else if (rCode == 32) {
			DialogUtils.showPopMsgInHandleThread(BoBaoActivity.this, mHandler,
					"key验证无效！！！");
		} else {
			DialogUtils.showPopMsgInHandleThread(BoBaoActivity.this, mHandler,
					"未知错误，请稍后重试!错误码为！！" + rCode);
		}
	}

	/**
	 * Asks for the address at one point. The reply finds the first road there and the road that
	 * crosses it, then speaks the state of each listResult entry for that pair. A new
	 * GeocodeSearch and listener are made for every call.
	 */
	public void searchPoint(double lati,double longi){
		
		GeocodeSearch geocoderSearch=new GeocodeSearch(this);

		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				// A failed reverse geocode is dropped silently, and nothing is spoken for that
				// point.
				if (rCode != 0) {
					return;
				}

				String streetName="";
				String strFirstRoadName="";
				
				
				String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress(); 
				List<RegeocodeRoad> listRegeocodeRoad=regeocodeResult.getRegeocodeAddress().getRoads();				
				// 只取第一条道路
				if(listRegeocodeRoad.size()>0){
					RegeocodeRoad regeocodeRoad=listRegeocodeRoad.get(0);
					String direction =regeocodeRoad.getDirection(); 
					String name=regeocodeRoad.getName();					
					// With no road in the reply, streetName keeps its initial value.
					streetName=regeocodeRoad.getName();
				}
				

				// For each crossroad that names streetName, strFirstRoadName takes the other
				// road's name, and a later match overwrites an earlier one. For example, with
				// streetName A, a crossroad of A and B sets it to B.
				final List<Crossroad> listCrossroad=regeocodeResult.getRegeocodeAddress().getCrossroads();
				for(int i=0;i<listCrossroad.size();i++){
					Crossroad crossroad=listCrossroad.get(i);
					 if(streetName.equals(crossroad.getSecondRoadName())){
						 strFirstRoadName=crossroad.getFirstRoadName();
					 }
					  if(streetName.equals(crossroad.getFirstRoadName())){
						 strFirstRoadName=crossroad.getSecondRoadName();
					 }
				}
				
				Log.e("dddd","streetName="+streetName+",strFirstRoadName="+strFirstRoadName);
				// Nothing is spoken until the first road-state fetch has filled listResult.
				if(listResult!=null){
					for(int kk=0;kk<listResult.size();kk++){
						Map map =(Map)listResult.get(kk);
						
						String _streetName=map.get("streetName").toString();
						String _streetName1=map.get("streetName1").toString();
						int _state=new Integer(map.get("state").toString());
						
						String _direction=map.get("direction").toString();
						//如果两个相等则是当前的道路但不一定是方向，待处理
						if(streetName.equals(_streetName)&&strFirstRoadName.equals(_streetName1)){
							// Reached only when streetName equals the entry's streetName and the
							// crossing road equals its streetName1, in that order; the entry's
							// direction is read but not compared.
							String direction=map.get("direction").toString();
							
							// States 1 to 5 map to five phrases; any other state leaves strState
							// empty, so only the street name follows 前方.
							String strState="";
							if(_state==1){
								strState="顺畅";
							}
							if(_state==2){
								strState="基本畅通";
							}
							if(_state==3){
								strState="缓行";
							}
							if(_state==4){
								strState="轻度拥堵";
							}
							if(_state==5){
								strState="严重拥堵";
							}							
							
							// Each matching entry is spoken separately, so two matching entries
							// give two announcements.
							speaker("前方"+_streetName+strState);
						}
						
					}
				}
				
				
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
			}
		
		});
		
		// Searches within 5000 m of the point, with AMap's coordinate type for the input.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lati, longi), 5000, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		
	}
	
	public void speaker(String str){
		// A new synthesizer is created for each sentence, set to the xiaoyan voice, speed 50 and
		// volume 80 on the cloud engine, and it starts speaking at once. The listener's methods
		// are empty, so the caller learns nothing of progress or completion.
		SpeechSynthesizer mTts= SpeechSynthesizer.createSynthesizer(this, null);
		mTts.setParameter("voice_name", "xiaoyan");
		mTts.setParameter("speed", "50");
		mTts.setParameter("volume", "80");
		mTts.setParameter("engine_type", "cloud");
		mTts.startSpeaking(str, new SynthesizerListener() {
			
			@Override
			public void onSpeakResumed() {
				
			}
			
			@Override
			public void onSpeakProgress(int arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onSpeakPaused() {
			}
			
			@Override
			public void onSpeakBegin() {
				
			}
			
			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
				
			}
			
			@Override
			public void onCompleted(SpeechError arg0) {	
			}
			
			@Override
			public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {				
			}
		});
		
	}
}
