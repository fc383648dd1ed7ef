/*
 * Runs the main map screen of a road-condition reporting app, inside a WindowsBase view. It
 * follows the device location on an AMap map, draws server-reported road states as markers, and
 * lets a logged-in user upload a report with a state, photos, a video and a voice clip. Each
 * location fix fills the address fields and the Data singleton, which showRoadState and showState
 * then read. showRoadState fetches data on a worker thread and posts the marker rebuild to
 * mHandler. It is triggered by a 120 s timer, by onResume, by the first fix and by a successful
 * upload. Media results come back through onActivityResult into listBm, Video0 and Audio0, which
 * showState sends and then clears.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.road.Crossroad;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.FunctionActivity;
import com.valnenix.lulut.Login;
import com.valnenix.lulut.MainState;
import com.valnenix.lulut.More;
import com.valnenix.lulut.PopmenuActivity;
import com.valnenix.lulut.R;
import com.valnenix.lulut.SoundMeter;
import com.valnenix.utils.AMapUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource, so the map calls activate and deactivate, and fixes arrive in
 * onLocationChanged. It also handles the POI search results, the search-box text changes and
 * marker clicks for the same view.
 */
public class MainView extends WindowsBase implements LocationSource,
		AMapLocationListener, AMap.InfoWindowAdapter,
		PoiSearch.OnPoiSearchListener, TextWatcher,
		AMap.OnMarkerClickListener {

	/**
	 * The order matters: the layout must be inflated and added before any findViewById, and
	 * mapView.onCreate must run before init(), because init() asks the MapView for its AMap
	 * instance. savedInstanceState is handed straight to the map view so that it can restore its
	 * own state.
	 */
	public MainView(Context context,Bundle savedInstanceState) {
		super(context);
		SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");

		 listTestPoint= new ArrayList<LatLonPoint>();
		 
		 // listTestPoint is filled with six fixed points. The btnTest handler only trims this list
		 // and never empties it.
		 listTestPoint.add(new LatLonPoint(36.059808,120.372596));
		 listTestPoint.add(new LatLonPoint(36.060415,120.373336));
		 listTestPoint.add(new LatLonPoint(36.061725,120.374892));
		 listTestPoint.add(new LatLonPoint(36.064328,120.379527));
		 listTestPoint.add(new LatLonPoint(36.066090,120.387273));
		 listTestPoint.add(new LatLonPoint(36.065895,120.389001));
		progressDlgEx=new ProgressDialogEx(context,mHandler);
		this.savedInstanceState=savedInstanceState;
		this.mContext = context;
		
		inflater = LayoutInflater.from(context);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.mainview,
				null);
		addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 初始化
		mSensor = new SoundMeter();


		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showRoadState();
			}
		};
		// Road markers refresh every 120 * 1000 = 120000 ms, with the first run 120 s after
		// construction, until onDestroy cancels the timer. The task runs on the Timer thread, and
		// showRoadState() starts its own worker thread.
		timer.schedule(task, 120 * 1000, 120 * 1000);
		
		
		View btnTest=this.findViewById(R.id.btnTest);
		btnTest.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The size check keeps at least one point. Starting from six points, five clicks
				// remove five of them and any later clicks leave the last one in place.
				if(listTestPoint.size()>1)
				{
					listTestPoint.remove(0);
				}
			}
		});

		// 菜单
		ImageView more = (ImageView) findViewById(R.id.caidan);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The view's Context is cast to Activity here and in many places below, so the
				// view has to be created with an Activity context or these casts throw
				// ClassCastException.
				intent.setClass((Activity) mContext, More.class);
				((Activity) mContext).startActivity(intent);
			}

		});

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A report can only be started when the Data singleton says the user is logged in.
				// Otherwise the Login activity is opened and no popup is created.
				if (Data.getInstance().isLogin) {
					// A new FunctionActivity popup is built on every click and stored in
					// menuWindow. itemsOnClick later dismisses whichever popup this field holds at
					// that moment.
					menuWindow = new FunctionActivity((Activity) mContext,
							itemsOnClick);
					menuWindow
							.setCallBackListener(new FunctionActivity.CallBackListener() {
								@Override
								public void CallBack() {
									// The callback closes the state menu, starts the camera with
									// the same request code and temp file as camera(), and at once
									// opens the PopmenuActivity detail popup. That popup shows the
									// current full address with the current direction appended,
									// and it gets touchListen for its record button.
									menuWindow.dismiss();

									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可以用，可用进行存储
									if (hasSdcard()) {
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(Environment
														.getExternalStorageDirectory(),
														PHOTO_FILE_NAME)));
									}
									((Activity) mContext)
											.startActivityForResult(intent,
													PHOTO_REQUEST_CAMERA);
									// Windowpop must exist before any result or touch that calls
									// setNum, setNum1, setNum2 or getIntroduce. Those calls all
									// use this field without a null check, so they depend on this
									// callback having run first.
									Windowpop = new PopmenuActivity(
											(Activity) mContext, itemsOnClick,touchListen,
											allStreetName + direction);
									Windowpop
											.showAtLocation(
													(View) ((Activity) mContext)
															.findViewById(R.id.button1),
													Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							});
					// The int 0xffffff has a zero alpha byte (it equals 0x00ffffff), so this
					// background is fully transparent white.
					ColorDrawable dw = new ColorDrawable(0xffffff);
					// 设置弹出窗体的背景
					menuWindow.setBackgroundDrawable(dw);

					// The popup is anchored to the bottom centre of the window and lifted 300 px
					// up from the bottom edge.
					menuWindow.showAtLocation(
							(View) ((Activity) mContext)
									.findViewById(R.id.button1),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300); // 设置layout在PopupWindow中显示的位置
				} else {
					Intent intent = new Intent();
					intent.setClass((Activity) mContext, Login.class);
					((Activity) mContext).startActivity(intent);
				}
			}
		});

		// 获取传感器管理服务
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取所有传感器
		List<Sensor> allSensors = mSensorManager
				.getSensorList(Sensor.TYPE_ALL);
		// Every sensor name on the device is collected into this list, but only the first
		// orientation sensor found below is registered with a listener.
		List<String> strAllSensors = new ArrayList<String>();
		// 遍历所有传感器
		for (Sensor s : allSensors) {
			strAllSensors.add(s.getName());
		}

		// 要监听的传感器数组
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);

		// 判断传感器是否存在
		if (sensors.size() > 0) {
			// 取第一个方向传感器
			Sensor sensor = sensors.get(0);
			// 注册传感器，事件监听器(可选参数:事件监听器接口实例，传感器实例，采样频率[延迟])
			mSensorManager.registerListener(sensorListener,
					sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		// 获取到地图控件
		mapView = (MapView) findViewById(R.id.map);
		// mapView.onCreate must come before init(), which calls mapView.getMap(). This is why the
		// bundle is also kept in a field.
		mapView.onCreate(savedInstanceState);
		init();

	}
	
	/**
	 * A new synthesizer is created and configured on every call: voice name, speed 50, volume 80
	 * and the cloud engine. Speaking starts at once, and every listener callback is empty, so the
	 * caller gets no completion or error feedback.
	 */
	public void speaker(String str)
	{
		SpeechSynthesizer mTts= SpeechSynthesizer.createSynthesizer(this.getContext(), null);
		mTts.setParameter("voice_name","xiaoyan");
		mTts.setParameter("speed","50");
		mTts.setParameter("volume","80");
		mTts.setParameter("engine_type","cloud");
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

	// 根据加速度和磁场数据计算方位角，并按角度区间划分方向
	private void calculateOrientation() {
		// getRotationMatrix builds a 3x3 rotation matrix from the latest accelerometer and
		// magnetic readings, and getOrientation then fills values with azimuth, pitch and roll in
		// radians.
		float[] values = new float[3];
		float[] rotationMatrix = new float[9];
		SensorManager.getRotationMatrix(rotationMatrix, null,
				accelerometerValues, magneticFieldValues);
		SensorManager.getOrientation(rotationMatrix, values);
		// Only the azimuth is turned into degrees, which gives a range of about -180 to 180. For
		// example, -1.5708 rad becomes about -90.0, and that falls in the [-95, -85) west band
		// below.
		values[0] = (float) Math.toDegrees(values[0]);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		// The bands are tested in order, so a value on a shared boundary goes to the first band
		// that includes it. For example, exactly 95 is caught by the east test (85 to 95
		// inclusive) before the southeast test is reached.
		if (values[0] >= -5 && values[0] < 5) {
			// 北
		} else if (values[0] >= 5 && values[0] < 85) {
			// 东北
		} else if (values[0] >= 85 && values[0] <= 95) {
			// 东
		} else if (values[0] >= 95 && values[0] < 175) {
			// 东南
		} else if (values[0] >= 175 && values[0] <= 180) {
			// 南
		} else if (values[0] >= -180 && values[0] < -175) {
			// 南
		} else if (values[0] >= -175 && values[0] < -95) {
			// 西南
		} else if (values[0] >= -95 && values[0] < -85) {
			// 西
		} else if (values[0] >= -85) {
			// 西北
			float f = values[0];
		}
	}

	// 要申明一个类来实现SensorEventListener接口
	class MySensorEventListener implements SensorEventListener {

		// 复写onSensorChanged方法
		public void onSensorChanged(SensorEvent sensorEvent) {
			// Only every fourth sensor event is handled. sensorEventCount starts at 0, events 1
			// to 3 are skipped, and the 4th resets it and redraws the icon.
			sensorEventCount++;
			// 每4次事件按方位角旋转一次定位图标
			if (sensorEventCount >= 4) {
				// The counter is reset only after four events have passed. This caps icon redraws
				// at a quarter of the sensor event rate.
				sensorEventCount = 0;
				// Readings are stored only when the event's sensor type matches. The arrays start
				// as zero-filled length-3 arrays until a matching event arrives.
				if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					accelerometerValues = sensorEvent.values;
				}
				if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					magneticFieldValues = sensorEvent.values;
				}
				// The icon angle comes from the raw first value of the event. For the orientation
				// sensor registered in the constructor, that is the azimuth in degrees.
				final float x = sensorEvent.values[SensorManager.DATA_X];
				final float y = sensorEvent.values[SensorManager.DATA_Y];
				final float z = sensorEvent.values[SensorManager.DATA_Z];

				MyLocationStyle myLocationStyle = new MyLocationStyle();
				myLocationStyle
						.myLocationIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.location_marker));
				Bitmap bitmapOrg = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.location_marker);
				// The location marker is re-decoded from resources on every redraw and rotated by
				// the int-cast angle, so 92.7 becomes a 92 degree rotation. The original bitmap is
				// recycled right after, once its rotated copy has been turned into a descriptor.
				Bitmap bitmap = ImageUtils.rotaingBitmap(bitmapOrg, (int) x);
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory
						.fromBitmap(bitmap));
				if (bitmapOrg.isRecycled() == false) {
					bitmapOrg.recycle();
				}
				// The accuracy circle is made invisible: its stroke and fill use alpha 0 and the
				// stroke width is 0. This matches the style set in setUpMap, so only the rotated
				// icon changes.
				myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
				myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
				myLocationStyle.strokeWidth(0);
				aMap.setMyLocationStyle(myLocationStyle);

			}
		}

		// 当传感器精度改变时
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * Request codes for startActivityForResult. VIDEO_CAPTURE (0) has no branch of its own in
	 * onActivityResult and is handled in the final else.
	 */
	private static final int VIDEO_CAPTURE = 0;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * state is static, so every instance shares it. itemsOnClick sets it to a value from 1 to 5
	 * before each upload, and showState reads it when it builds the request.
	 */
	public static int state = 1;
	PopmenuActivity Windowpop;
	private LayoutInflater inflater;

	/**
	 * This fixed name is used for the camera output under external storage, both when the photo is
	 * taken and when it is read back for cropping. Each new capture writes to the same file.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private AMapLocationClient mlocationClient;
	private OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	private AMap aMap;
	private MapView mapView;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * This is the delay in milliseconds between the amplitude polls in mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;

	/** 定时刷新路况 */
	private Timer timer = null;
	// 方向
	private float[] accelerometerValues = new float[3];
	/**
	 * These arrays are replaced, not copied into, by the event's own values array whenever a
	 * matching accelerometer or magnetic event comes in.
	 */
	private float[] magneticFieldValues = new float[3];

	/** 传感器管理 */
	private SensorManager mSensorManager;
	/** Registered in the constructor, unregistered in onDestroy. */
	private MySensorEventListener sensorListener = new MySensorEventListener();
	/** 声音采集类 */

	private SoundMeter mSensor;
	/**
	 * The list holds LatLonPoint objects that are added in the constructor and removed by btnTest.
	 * Nothing shown reads the points.
	 */
	private List listTestPoint=new ArrayList();
	

	/**
	 * The Handler is created on the thread that builds this view, normally the main thread. Worker
	 * threads post UI work through it, including the marker rebuilds and the pop-up messages from
	 * DialogUtils.
	 */
	private Handler mHandler = new Handler();

	private View buy_dialog;
	private List listImgview = new ArrayList();
	private List listDeletview;
	public static String cityName = "";
	/**
	 * Each entry is a Map with a "path" key (the saved JPEG file) and a "bitmap" key (the scaled
	 * Bitmap). The photo dialog caps the list at three entries, and showState sends it and then
	 * clears it after a successful upload.
	 */
	private List listBm = new ArrayList();
	private TextView ciity;
	private double latitude;
	private double longitude;
	/**
	 * The flag is true until the first successful location fix. That fix triggers one road-state
	 * refresh and sets it to false, so later fixes don't refresh the markers.
	 */
	private Boolean ISFIRST = true;
	FunctionActivity menuWindow;
	private String provinceName = "";
	private String areaName = "";
	private String streetName = "";
	private String allStreetName = "";
	private String introduce = "";
	private Sensor accelerometer;
	private Sensor magnetic;
	private int memberkey;
	/**
	 * The value is sent with each upload and appended to the address in the detail popup. It
	 * starts as "东" and changes only when AngleUtil.getDirect returns a non-empty string.
	 */
	private String direction = "东";
	private String strFirstRoadName = "";
	private String strSecondRoadName = "";

	// 视频和录音文件地址
	private String Video0 = "";
	/**
	 * These hold the local paths of the chosen video and the recorded audio. They stay "" until
	 * onActivityResult or touchListen sets them, and they go back to "" after a successful upload.
	 */
	private String Audio0 = "";
	private double lati = 0;
	private double longi = 0;
	private String keyWord = "";

	private ProgressDialog progDialog = null;// 搜索时进度条

	private int currentPage = 0;// 当前页面，从0开始计数
	private DrawerLayout mDrawerLayout;
	private AutoCompleteTextView searchText;// 输入搜索关键字
	private Context mContext;

	@Override
	public boolean onMarkerClick(final Marker arg0) {
		// 点击标记后跳转到路况详情
		Map map = (Map) arg0.getObject();
		// The marker's object is the Map that showRoadState attached with setObject. Its
		// "roadinfokey" entry is parsed to an int, and a marker with no such map or key throws
		// here on the UI thread.
		final int roadinfokey=new Integer(map.get("roadinfokey").toString());
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The progress dialog is opened from the worker thread through
					// ProgressDialogEx, which was built with mHandler. The finally block closes it
					// even when the request or the JSON parsing fails.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService
							.getRoadStateDetail(roadinfokey);
					int code = jsobj.getInt("code");
					// Code 100 is the only success value checked. On success, MainState is started
					// with the road key and request code 0, the same value as VIDEO_CAPTURE, so
					// its result reaches the final else branch of onActivityResult.
					if (code == 100) {
						Intent intent = new Intent();
						intent.putExtra("roadinfokey", roadinfokey);
						intent.setClass(mContext, MainState.class);
						((Activity) mContext).startActivityForResult(intent, 0);

						jsobj.getJSONArray("results");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}  finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs after the detail request has been started.
		return false;
	}
	private ProgressDialogEx progressDlgEx;
	private Bundle savedInstanceState;
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods leaves the map to draw its default info window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An input-tips request is sent on every text change, using the trimmed text and the city
		// stored in the Data singleton. The answer may arrive after later keystrokes.
		String newText = s.toString().trim();

		Inputtips inputTips = new Inputtips(mContext,
				new Inputtips.InputtipsListener() {
					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// Only rCode 0 fills the dropdown. The adapter is rebuilt from the tip
						// names each time, so the suggestions always come from the most recent
						// successful callback.
						if (rCode == 0) {// 正确返回
							List listString = new ArrayList();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
									mContext, R.layout.route_inputs, listString);
							searchText.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
						}
					}
				});
		try {
			inputTips.requestInputtips(newText, Data.getInstance().cityname);

		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The search spinner is dismissed before any result checks, so it closes on success, on
		// empty results and on error codes alike.
		dissmissProgressDialog();// 隐藏对话框
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// The result's query is compared with the current query field, so an answer to an
				// older search that finishes late shows nothing.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiResult.getQuery();

					List<PoiItem> poiItems = poiResult.getPois();
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					if (poiItems != null && poiItems.size() > 0) {

						// A new overlay is created for each result set. It draws the returned POIs
						// and then zooms the camera to fit them all.
						PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						 poiOverlay.removeFromMap();
						poiOverlay.addToMap();

						poiOverlay.zoomToSpan();

					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(mContext, "搜索失败,请检查网络连接！",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(mContext, "key验证无效！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "未知错误，请稍后重试!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
			// The measured amplitude is read and thrown away. The task reposts itself every
			// POLL_INTERVAL (300 ms) until stop() removes it from mHandler.
			mSensor.getAmplitude();
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			// This runs the same stop() as releasing the record button, which also cancels any
			// pending poll.
			stop();
		}
	};

	// 按下录音按钮开始录音，抬起时停止
	public OnTouchListener touchListen = new OnTouchListener() {

		/** 音频文件 */
		File soundFile;
		// flag is 1 when the recorder is idle and 2 while recording. It keeps a second ACTION_DOWN
		// from calling start() again before an ACTION_UP.
		int flag = 1;
		// The name is passed to SoundMeter.start and also used to build Audio0, exactly as written
		// here. No date formatting is applied in this listener.
		String voiceName = "yyyyMMdd_hhmmss.mp3";
		MediaRecorder mediaRecorder = new MediaRecorder();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView bntRecord = (ImageView) v;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The button is tinted while held and set back to white on release, which gives
				// feedback for the hold-to-record gesture.
				bntRecord.setBackgroundColor(getResources().getColor(
						R.color.title_one));
				// 获得控件的位置坐标X Y
				int[] location = new int[2];
				bntRecord.getLocationInWindow(location);
				// 左上角Y坐标
				int btn_rc_Y = location[1];
				// 左上角X坐标
				int btn_rc_X = location[0];
				if (flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG)
								.show();
						// Returning false on ACTION_DOWN means the view system sends no more
						// events of this gesture here. No ACTION_UP is handled, and flag stays 1.
						return false;
					}
					System.out.println(event.getY() + "..."
							+ btn_rc_Y + "...." + event.getX() + "...."
							+ btn_rc_X);
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				bntRecord.setBackgroundColor(getResources().getColor(
						R.color.white));
				String str = Environment.getExternalStorageDirectory() + "/"
						+ "lulut_100" + "/" + voiceName;
				// Audio0 points to a file named voiceName in a lulut_100 folder under external
				// storage. This listener does not check that the file exists.
				Audio0 = str;
				stop();
				flag = 1;
				// This call tells the detail popup that a voice clip is attached. It needs
				// Windowpop, which only exists once the camera callback from button1 has run.
				Windowpop.setNum2(1);
			}
			// Returning true consumes the events, which is needed for the matching ACTION_UP to
			// reach this listener.
			return true;
		}
	};

	@Override
	public void onPause() {
		// Location stops here. onResume() restarts it through setMyLocationEnabled, which calls
		// activate() again.
		mapView.onPause();
		// deactivate() clears mListener and destroys the location client. Any fix that arrives
		// afterwards is ignored by the mListener check in onLocationChanged.
		deactivate();

	}

	@Override
	public void onResume() {
		mapView.onResume();
		aMap.setMyLocationEnabled(true);// 重新开始定位（onPause中已停止）
		// Markers are refreshed on every resume, on top of the timer and first-fix refreshes.
		showRoadState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further 120 s refresh tasks, and unregistering the listener
		// stops the icon rotation before the map view is destroyed.
		timer.cancel();
		mSensorManager.unregisterListener(sensorListener);

		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The marker and circle locals start null with their flags false. The removal steps below
		// therefore take effect only if a flag is set to true first.
		Marker marker = null;
		boolean markerFlag = false;
		Circle circle = null;
		boolean circleFlag = false;
		if (mListener != null && amapLocation != null) {
			LatLng point = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			if (markerFlag) {
				marker.destroy();
			}
			if (circleFlag) {
				circle.remove();
			}
			// Error code 0 is the only success case. Any other code logs the code and its text and
			// leaves every stored field unchanged.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

				String province = amapLocation.getProvince();// 省信息
				String city = amapLocation.getCity();// 城市信息
				String area = amapLocation.getDistrict();// 城区信息
				String street = amapLocation.getRoad();// 街道信息
				String allStreet = amapLocation.getAddress();// 街道信息（全）
				final double longi = amapLocation.getLongitude();// 经度
				final double lati = amapLocation.getLatitude();// 纬度

				provinceName = province;
				cityName = city;
				areaName = area;
				streetName = street;
				allStreetName = allStreet;

				longitude = longi;
				latitude = lati;

				// The coordinates are stored as strings so that setUpMap can read them back with
				// Double parsing and start the camera at the last known position on the next
				// launch.
				SharedPreferencesUtils.put(getContext(), "lat", lati + "");
				SharedPreferencesUtils.put(getContext(), "lng", longi + "");

				// The Data singleton carries the location to other parts of the app. Its cityname
				// is the value that the input tips and POI search use, and the reverse geocode
				// below does not update it.
				Data.getInstance().streetName = streetName;
				Data.getInstance().cityname = cityName;
				Data.getInstance().allStreet = allStreet;
				Data.getInstance().longi = amapLocation.getLongitude();
				Data.getInstance().lati = amapLocation.getLatitude();
				if (ISFIRST) {
					showRoadState();
					ISFIRST = false;
				}

				// A reverse geocode runs on every successful fix. Its callback overwrites the
				// address fields set just above, so uploads use whichever result arrived last.
				GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
				geocoderSearch
						.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
							@Override
							public void onRegeocodeSearched(
									RegeocodeResult regeocodeResult, int rCode) {
								if (rCode != 0) {
									return;
								}
								String FormatAddress = regeocodeResult
										.getRegeocodeAddress()
										.getFormatAddress();

								allStreetName = FormatAddress;
								provinceName = regeocodeResult
										.getRegeocodeAddress().getProvince();
								cityName = regeocodeResult.getRegeocodeAddress()
										.getCity();
								areaName = regeocodeResult.getRegeocodeAddress()
										.getDistrict();

								// 只取第一条道路作为当前街道
								List<RegeocodeRoad> listRegeocodeRoad = regeocodeResult
										.getRegeocodeAddress().getRoads();
								// Only the first road returned becomes streetName. If there are
								// none, the street from the location fix stays.
								if (listRegeocodeRoad.size() > 0) {
									RegeocodeRoad regeocodeRoad = listRegeocodeRoad
											.get(0);

									String strdirecation = regeocodeRoad
											.getDirection();

									String strname = regeocodeRoad.getName();
									streetName = strname;
								}

								List<Crossroad> listCrossroad = regeocodeResult
										.getRegeocodeAddress().getCrossroads();
								// The crossroads are scanned for the current street. When it
								// appears on either side, the other road's name is stored in
								// strFirstRoadName, and a later match overwrites an earlier one,
								// so the last crossing listed wins.
								for (int i = 0; i < listCrossroad.size(); i++) {
									Crossroad crossroad = listCrossroad.get(i);
									if (streetName.equals(crossroad
											.getSecondRoadName())) {
										String strname = crossroad
												.getFirstRoadName();
										strFirstRoadName = strname;
									}
									if (streetName.equals(crossroad
											.getFirstRoadName())) {
										String strname = crossroad
												.getSecondRoadName();
										strFirstRoadName = strname;
									}

								}

								// The direction is worked out from the street name and the fix's
								// coordinates. An empty result keeps the previous direction, which
								// starts as "东".
								String _direction=AngleUtil.getDirect(streetName,lati,longi);
								if(!_direction.equals(""))
								{
									direction=_direction;
								}
							}

							@Override
							public void onGeocodeSearched(
									GeocodeResult geocodeResult, int rCode) {
							}
						});
				// The reverse-geocode query covers a 5000 m radius around the fix and uses the
				// AMap coordinate system. getFromLocationAsyn returns at once and answers in the
				// listener above.
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lati,
						longi), 5000, GeocodeSearch.AMAP);
				geocoderSearch.getFromLocationAsyn(query);

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {

		// The listener is replaced on every activation, but the client is built only when none
		// exists. After a deactivate, the next activate always creates and starts a fresh
		// high-accuracy client.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient((Activity) mContext);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Setting the client to null is what lets the next activate() build and start a new one.
		mlocationClient = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("test", "onActivityResult() requestCode:" + requestCode
				+ ",resultCode:" + resultCode + ",data:" + data);
		// Any request code other than the camera, gallery and crop ones, which includes both
		// video paths using VIDEO_CAPTURE, falls through to the video branch at the end.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A gallery pick sends the chosen image's Uri straight to crop(). A cancelled pick
			// with null data does nothing.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode != Activity.RESULT_CANCELED) {
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					// The camera was told to write to the fixed temp file, so the same path is
					// rebuilt here and cropped. This only happens if storage is still mounted.
					crop(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				} else {
					Toast.makeText(mContext, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != Activity.RESULT_CANCELED) {
				// 裁剪结果
				String path = Define.getPathBase() + PHOTO_FILE_NAME;
				// crop() asked for return-data, so the cropped bitmap comes back in the "data"
				// extra. It is then scaled to 150x150 before it is saved.
				Bitmap bm = data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 150, 150);
				String strAvatarpath = Environment.getExternalStorageDirectory()
						.getPath();

				long time=System.currentTimeMillis();
				// The file name comes from the current epoch milliseconds, so a timestamp such as
				// 1234567890123 gives "/1234567890123.jpg" at the external storage root. Each
				// photo gets its own file.
				String imgname="/"+time+".jpg";
				
				// The JPEG is written at quality 100, using the scaled bitmap's own width and
				// height.
				ImageUtils.saveJPEGImage(
						Environment.getExternalStorageDirectory().getPath()
								+ imgname, bm, bm.getWidth(), bm.getHeight(),
								100);
				Map map = new HashMap();
				map.put(
						"path",
						Environment.getExternalStorageDirectory().getPath()
								+ imgname);
				map.put("bitmap", bm);
				listBm.add(map);

				// The detail popup's photo count is set to the new list size, which is 1 to 3 in
				// normal use.
				Windowpop.setNum(listBm.size());

			}
		} else {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The video Uri is resolved to a file path through the media store's DATA
					// column. Only the first row is read, and the cursor is closed whether or not
					// a row was found.
					Cursor c = ((Activity) mContext).getContentResolver()
							.query(uri,
									new String[] { MediaStore.Video.Media.DATA },
									null, null, null);
					if (c != null && c.moveToFirst()) {
						String filPath = c.getString(0);
						Video0 = filPath;
						Log.d("test", filPath);
						Windowpop.setNum1(1);
					}
					if (c != null) {
						c.close();
					}
				}
			}
		}

	}

	private void stop() {
		// Both pending tasks are removed before the meter stops, so no poll runs against a stopped
		// recorder.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	private void start(String name) {
		mSensor.start(name);
	}

	/**
	 * The request uses the static cityName, which starts as "" until a location fix or a geocode
	 * sets it. The code only asks for road states for that value.
	 */
	private void showRoadState() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService
							.getRoadState(cityName);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray list = jsobj.getJSONArray("results");
						final List listMap = JsonUtils.parseJsonArray(list);
						// The parsed list is handed to the UI thread, because markers can only be
						// added to and removed from the map there.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Every existing marker is removed from the map before
									// listMarker is cleared. Clearing without removing would leave
									// stale markers drawn with no reference to them.
									for (int i = 0; i < listMarker.size(); i++) {
										Marker marker = (Marker) listMarker
												.get(i);
										marker.remove();
									}
									listMarker.clear();
									for (int i = 0; i < listMap.size(); i++) {
										Map m = (Map) listMap.get(i);
										String loc = m.get("location")
												.toString();
										String straddress = m
												.get("streetName").toString();

										String img = m.get("imgs").toString();

										String video = m.get("video")
												.toString();

										String audio = m.get("audio").toString();

										String strDirection = m.get("direction")
												.toString();
										double lng = new Double(m.get("long")
												.toString());// 经度
										double lat = new Double(m.get("lat")
												.toString());// 纬度
										int state = new Integer(m.get("state")
												.toString());

										int roadinfokey = new Integer(
												m.get("roadinfokey").toString());
										LatLng latLng = new LatLng(lat, lng);

										MarkerOptions markerOption = new MarkerOptions();
										markerOption.position(latLng);

										// The icon is picked by the state (1 to 5) and by one of
										// eight direction strings. In each pair, the first
										// resource is used when img, video and audio are all "",
										// and the second when any of them is set. For example,
										// state 3, "西" and no media gives huangzuo1, while the
										// same with an image gives huangzuo2. Any other state or
										// direction sets no icon, and the map's default marker is
										// used.
										if (state == 1) {
											if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_dong));
											} else if (strDirection
													.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_dong));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_nan));
											} else if (strDirection
													.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_nan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_xi));
											} else if (strDirection
													.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_xi));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_bei));
											} else if (strDirection
													.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_bei));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_dongnan));
											} else if (strDirection
													.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_dongnan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_dongbei));
											} else if (strDirection
													.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_dongbei));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_xinan));
											} else if (strDirection
													.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_xinan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag1_xibei));
											} else if (strDirection
													.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag11_xibei));
											}
										} else if (state == 2) {
											if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_dong));
											} else if (strDirection
													.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_dong));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_nan));
											} else if (strDirection
													.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_nan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_xi));
											} else if (strDirection
													.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_xi));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_bei));
											} else if (strDirection
													.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_bei));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_dongnan));
											} else if (strDirection
													.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_dongnan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_dongbei));
											} else if (strDirection
													.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_dongbei));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_xinan));
											} else if (strDirection
													.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_xinan));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag2_xibei));
											} else if (strDirection
													.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.flag22_xibei));
											}
										} else if (state == 3) {
											if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyou1));
											} else if (strDirection
													.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyou2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangxia1));
											} else if (strDirection
													.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuo1));
											} else if (strDirection
													.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuo2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangshang1));
											} else if (strDirection
													.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangshang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyouxia1));
											} else if (strDirection
													.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyouxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyoushang1));
											} else if (strDirection
													.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangyoushang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuoxia1));
											} else if (strDirection
													.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuoxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuoshang1));
											} else if (strDirection
													.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.huangzuoshang2));
											}
										} else if (state == 4) {
											if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyou1));
											} else if (strDirection
													.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyou2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juxia1));
											} else if (strDirection
													.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuo1));
											} else if (strDirection
													.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuo2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.jushang1));
											} else if (strDirection
													.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.jushang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyouxia1));
											} else if (strDirection
													.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyouxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyoushang1));
											} else if (strDirection
													.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juyoushang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuoxia1));
											} else if (strDirection
													.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuoxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuoshang1));
											} else if (strDirection
													.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.juzuoshang2));
											}
										} else if (state == 5) {
											if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyou1));
											} else if (strDirection
													.equals("东")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyou2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongxia1));
											} else if (strDirection
													.equals("南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuo1));
											} else if (strDirection
													.equals("西")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuo2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongshang1));
											} else if (strDirection
													.equals("北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongshang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyouxia1));
											} else if (strDirection
													.equals("东南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyouxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyoushang1));
											} else if (strDirection
													.equals("东北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongyoushang2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuoxia1));
											} else if (strDirection
													.equals("西南")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuoxia2));
											} else if (img.equals("")
													&& video.equals("")
													&& audio.equals("")
													&& strDirection
															.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuoshang1));
											} else if (strDirection
													.equals("西北")) {
												markerOption
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.hongzuoshang2));
											}
										}

										// The entry's map is attached to the marker so that
										// onMarkerClick can read its roadinfokey later. The marker
										// is kept in listMarker for removal on the next refresh.
										markerOption.draggable(true);
										Marker marker = aMap
												.addMarker(markerOption);
										marker.setObject(m);
										listMarker.add(marker);

									}

								} catch (Exception e) {
								}
							}
						});
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
				}
			}
		}).start();
	}

	private void showState() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					// The upload sends the current address fields, the shared state, the
					// coordinates as strings, the direction, every photo entry in listBm, the
					// video and audio paths, and the crossroad names. It reads whatever the last
					// fix, geocode and media results left in these fields.
					JSONObject jsobj = BaseDataService.uploadRoadState(
							new Integer(Data.getInstance().memberkey),
							provinceName, cityName, areaName,
							streetName, allStreetName, introduce, state,
							longitude + "", latitude + "", direction, listBm,
							Video0, Audio0, strFirstRoadName, strSecondRoadName);
					int code = jsobj.getInt("code");
					// On success the markers are refreshed and the attached media and description
					// are reset. Any other code shows a failure pop-up and keeps them for another
					// try.
					if (code == 100) {
						DialogUtils.showPopMsgInHandleThread((Activity) mContext,mHandler,"上传成功！");
						showRoadState();
						listBm.clear();
						Video0 = "";
						Audio0 = "";
						introduce = "";
					}else
					{
						DialogUtils.showPopMsgInHandleThread(mContext,mHandler,"上传失败！");
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
				}finally {
					// The finally block closes the progress dialog on every path, including an
					// exception thrown by the upload.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();

	}

	private void showVideo() {
		new AlertDialog.Builder(mContext)
				.setTitle("上传视频").setPositiveButton("拍摄视频",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Both choices start an activity with VIDEO_CAPTURE, and
								// onActivityResult handles the result in its final else branch.
								video();
								dialog.dismiss();
								dialog.cancel();
							}
						}).setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						galleryvideo();
						dialog.dismiss();
						dialog.cancel();
					}
				}).show();

	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Each of the five state rows sets the shared state (llt_changtong 1,
			// llt_jibenchangtong 2, llt_huanxing 3, llt_yongdu 4, llt_yanzhongyongdu 5), closes
			// the state menu and uploads at once. fabu uploads with whatever state was set last.
			switch (v.getId()) {
			case R.id.llt_jibenchangtong:
				state = 2;
				menuWindow.dismiss();
				showState();
				break;
			case R.id.llt_yongdu:
				state = 4;
				menuWindow.dismiss();
				showState();
				break;
			case R.id.llt_huanxing:
				state = 3;
				menuWindow.dismiss();
				showState();
				break;
			case R.id.llt_yanzhongyongdu:
				state = 5;
				menuWindow.dismiss();
				showState();
				break;
			case R.id.llt_changtong:
				state = 1;
				menuWindow.dismiss();
				showState();
				break;
			case R.id.tupian:
				showDialogg();
				break;
			case R.id.shipin:
				showVideo();
				break;
			case R.id.fabu:
				// The description is read from the detail popup before the upload thread starts,
				// so showState sends this text.
				introduce = Windowpop.getIntroduce();
				showState();
				Windowpop.dismiss();
				break;
			}

		}

	};

	public void video() {

		Intent intent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		// 视频质量：1为高分辨率
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) mContext).startActivityForResult(intent, VIDEO_CAPTURE);

	}

	public void galleryvideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) mContext).startActivityForResult(intent, VIDEO_CAPTURE);
	}

	public void showDialogg() {
		// The views are inflated fresh for each dialog, and both view lists are rebuilt to point
		// at them. Earlier dialogs' views are no longer used by showImg.
		View buy_dialog = inflater.inflate(R.layout.buy_dialog, null);

		listImgview = new ArrayList();
		ImageView ivBuy_img1 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_img1);
		ImageView ivBuy_img2 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_img2);
		ImageView ivBuy_img3 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_img3);

		listImgview.add(ivBuy_img1);
		listImgview.add(ivBuy_img2);
		listImgview.add(ivBuy_img3);

		listDeletview = new ArrayList();
		ImageView ivBuy_delet1 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_delet1);
		ImageView ivBuy_delet2 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_delet2);
		ImageView ivBuy_delet3 = (ImageView) buy_dialog
				.findViewById(R.id.ivBuy_delet3);
		listDeletview.add(ivBuy_delet1);
		listDeletview.add(ivBuy_delet2);
		listDeletview.add(ivBuy_delet3);

		showImg();
		// Delete buttons get listeners only for the filled slots, and each is tagged with its
		// index into listBm at the time the dialog was built.
		for (int j = 0; j < listBm.size(); j++) {
			ImageView delview = (ImageView) listDeletview.get(j);

			delview.setTag(j);
			delview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// After one entry is removed, every slot is reset to the add-picture image
					// with its delete icon hidden, and then showImg redraws the rest. The
					// remaining photos move left: with three photos, deleting slot 0 shows the old
					// photos 2 and 3 in slots 0 and 1.
					listBm.remove(listBm.get(tag));
					for (int i = 0; i < listImgview.size(); i++) {
						ImageView imgvew = (ImageView) listImgview.get(i);
						imgvew.setImageResource(R.drawable.addpic);
						ImageView delview = (ImageView) listDeletview.get(i);
						delview.setVisibility(View.GONE);
					}
					showImg();
				}
			});
		}

		new AlertDialog.Builder(mContext)
				.setTitle("上传照片").setView(buy_dialog).setPositiveButton("从相册选择",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								dialog.cancel();
								// Both buttons refuse to open a picker when three photos are
								// already attached. This is the limit that keeps listBm within the
								// three image slots.
								if (listBm.size() == 3) {

									DialogUtils.showPopMsgInHandleThread((Activity)mContext,mHandler,"最多上传3张照片！");
								} else {
									gallery();
								}
							}
						}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						dialog.cancel();
						if (listBm.size() == 3) {
							DialogUtils.showPopMsgInHandleThread((Activity)mContext,mHandler,"最多上传3张照片！");
						} else {
							camera();
						}
					}
				})
				.show();
	}

	private void showShangchuan() {
		View layout = inflater.inflate(R.layout.dialog, null);
		LinearLayout diag = (LinearLayout) layout
				.findViewById(R.id.dialog_layout);
		ImageView dialog_img1 = (ImageView) diag.findViewById(R.id.dialog_img1);
		ImageView dialog_img2 = (ImageView) diag.findViewById(R.id.dialog_img2);
		ImageView dialog_img3 = (ImageView) diag.findViewById(R.id.dialog_img3);
		List list = new ArrayList();
		list.add(dialog_img1);
		list.add(dialog_img2);
		list.add(dialog_img3);

		// Each photo is shown in the slot with the same index, so this assumes at most three
		// entries in listBm. There is no limit check before the gallery or camera is opened here.
		if (listBm.size() != 0) {
			for (int i = 0; i < listBm.size(); i++) {
				Bitmap bm = (Bitmap) ((Map) listBm.get(i)).get("bitmap");
				ImageView iv1 = (ImageView) list.get(i);
				iv1.setImageBitmap(bm);
			}
		}

		new AlertDialog.Builder((Activity) mContext)
				.setTitle("上传照片").setView(layout).setPositiveButton("从相册选择",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								gallery();
								dialog.dismiss();
								dialog.cancel();
							}
						}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						camera();
						dialog.dismiss();
						dialog.cancel();
					}
				})
				.show();
	}

	private void showImg() {
		// There must be at least listBm.size() views in listImgview and listDeletview, so this
		// must run after showDialogg has built both three-element lists.
		if (listBm.size() != 0) {
			for (int i = 0; i < listBm.size(); i++) {
				Bitmap bm = (Bitmap) ((Map) listBm.get(i)).get("bitmap");
				ImageView iv = (ImageView) listImgview.get(i);
				iv.setImageBitmap(bm);

				ImageView delview = (ImageView) listDeletview.get(i);
				delview.setVisibility(View.VISIBLE);
			}

		}

	}

	// from gallery
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// from camera
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// EXTRA_OUTPUT is set only when storage is mounted. The PHOTO_REQUEST_CAMERA branch of
			// onActivityResult reads this same file, and it also checks hasSdcard before doing so.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		((Activity) mContext).startActivityForResult(intent,
				PHOTO_REQUEST_CAMERA);
	}

	private void crop(Uri uri) {
		// 剪切图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The request asks the system crop activity for a 1:1 crop of 250x250, returned as a
		// bitmap in the result extras with face detection off. Its result is then scaled down
		// again to 150x150.
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪：打开的intent所显示的view可裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪图片大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 判断是否有SD卡
	private boolean hasSdcard() {
		// Only the fully mounted state counts, so storage mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {

		// The null check makes init safe to call more than once: the map is fetched and set up
		// only the first time.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Turning on the location layer after setLocationSource makes the map call activate() on
		// this view, which starts the location client.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		// The first camera move sets zoom level 16, and the later changeLatLng keeps that zoom
		// while moving the centre.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		ImageView searButton = (ImageView) findViewById(R.id.searchButton);

		searchText = (AutoCompleteTextView) findViewById(R.id.keyWord);
		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Picking a suggestion sets keyWord to the tip's name and searches at once,
				// without the empty-keyword check that the search button makes.
				keyWord = (String) obj;
				doSearchQuery();
			}
		});
		searchText.addTextChangedListener(this);// 添加文本输入框监听事件

		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件

		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));// 设置定位蓝点的Style
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(0);
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		// 搜索
		searButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				keyWord = AMapUtil.checkEditText(searchText);
				// An empty keyword only shows a pop-up message, and no query is sent.
				if ("".equals(keyWord)) {
					DialogUtils.showPopMsgInHandleThread(mContext,mHandler,"请输入搜索关键字");
					return;
				} else {					
					doSearchQuery();
				}
			}

		});
		
		
		// The saved coordinates from the last successful fix are used when present. Otherwise the
		// fixed default coordinates are used, so the first launch opens on that point until a fix
		// arrives.
		double lat = new Double(SharedPreferencesUtils.getString(
				this.getContext(), "lat", "39.90403"));
		double lng = new Double(SharedPreferencesUtils.getString(
				this.getContext(), "lng", "116.407525"));

		LatLng marker1 = new LatLng(lat, lng);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker1));

	}

	// 显示进度条
	private void showProgressDialog() {
		// The dialog is created once and reused, and each search updates its message to the
		// current keyword.
		if (progDialog == null)
			progDialog = new ProgressDialog(mContext);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	// 隐藏进度条
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		showProgressDialog();// 显示进度框
		// Each new search restarts at page 0, with up to 10 results per page.
		currentPage = 0;
		// The type argument is "", and the search area is the city in the Data singleton. The
		// query is kept in a field so that onPoiSearched can tell this search's result from older
		// ones.
		query = new PoiSearch.Query(keyWord, "", Data.getInstance().cityname);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 提示推荐城市
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			// One line is built per suggested city, with its name, city code and ad code, and all
			// of it is shown in a single pop-up message.
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		DialogUtils.showPopMsgInHandleThread(mContext,mHandler,infomation);
	}
	/**
	 * The list holds the Marker objects from the latest showRoadState rebuild. It is only changed
	 * inside the Runnable posted to mHandler, so it is only changed on the thread that runs
	 * mHandler.
	 */
	List listMarker=new ArrayList();
	/**
	 * The counter is read and reset only by MySensorEventListener.onSensorChanged to thin out the
	 * rotation redraws. It starts at 0.
	 */
	int sensorEventCount=0;
	

}
