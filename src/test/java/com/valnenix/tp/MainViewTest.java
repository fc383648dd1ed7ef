/*
 * Robolectric tests with native graphics for MainView, the map home shown first in
 * MainFrameActivity. They cover location fixes filling Data and the saved lat/lng, road-state
 * markers loaded from the server, keyword search, and quick and detailed traffic reports. Other
 * users' reports go straight to the server through report(). Markers are found by matching
 * roadinfokey across MainView.listMarker. Camera, crop, gallery and media-store answers come from
 * Robolectric results and the Media provider, and the Microphone shadow records. setUp resets Data
 * and MainView.cityName because both are static and outlive each activity.
 */
package com.valnenix.tp;

import static org.junit.Assert.*;
import static com.valnenix.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.*;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.*;
import com.valnenix.TestSupport;
import com.valnenix.config.Define;
import com.valnenix.data.*;
import com.valnenix.lulut.*;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The map home (MainView): location, markers, search, reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainViewTest {
	/** MainView's test points on 香港西路 (the second NE of the first); one on 香港中路. */
	private static final double[][] WEST = { { 36.059808, 120.372596 }, { 36.060415, 120.373336 } };
	/**
	 * Used to show that fixes are still handled after another tab has been shown.
	 */
	private static final double[] EAST = { 36.06609, 120.387273 };
	/** The level words of states 1 to 5, as the voice report speaks them. */
	private static final String[] LEVELS = { "顺畅", "基本畅通", "缓行", "轻度拥堵", "严重拥堵" };
	/**
	 * Set by open(). home is the MainView that vf_main shows first.
	 */
	private Activity main;
	private MainView home;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Storage is reported mounted before any activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Data d = Data.getInstance();
		d.isLogin = false;
		d.memberkey = null;
		d.cityname = "青岛市";
		// Zeroed so that fix() only returns once the new coordinates have landed.
		d.lati = d.longi = 0;
		MainView.cityName = "";
	}

	@Test
	public void locateFillsCityAndStreetSavesThePointAndLoadsRoadStates() throws Exception {
		// Posted before open(), so the first load of the frame already includes it.
		int seed = report(3, "东", "");
		open();
		waitFor(() -> marker(seed) != null);
		// Posted after opening. It only shows up after the fix below reloads the road states.
		int before = report(3, "东", "");
		fix(WEST[0]);
		Data d = Data.getInstance();
		assertEquals("青岛市", MainView.cityName);
		assertEquals("青岛市", d.cityname);
		assertEquals("香港西路", d.streetName);
		assertEquals("山东省青岛市市南区湛山街道香港西路", d.allStreet);
		assertEquals("36.059808", SharedPreferencesUtils.getString(main, "lat", ""));
		assertEquals("120.372596", SharedPreferencesUtils.getString(main, "lng", ""));
		// The first fix reloads the road states, bringing in the marker for before.
		waitFor(() -> marker(before) != null);
		int after = report(3, "东", "");
		fix(WEST[1]);
		settle();
		// settle() gives worker threads time, so this absence means the second fix did not reload.
		assertNull("first fix only", marker(after));
		click(R.id.layoutMain_found);
		click(R.id.layoutMain_home);
		fix(EAST); // location goes on after another tab
		assertEquals("香港中路", d.streetName);

		Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new MainActivity centres its camera on the point saved by the last fix, within 1e-4
		// degrees.
		LatLng centre = ((MapView) next.findViewById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals(EAST[0], centre.latitude, 1e-4);
		assertEquals(EAST[1], centre.longitude, 1e-4);
		fix(new double[] { 37.0, 120.3845 }); // 100 km north, where the city data has no road
		assertEquals("", d.cityname + d.streetName + MainView.cityName);
	}

	@Test
	public void markersFollowTheServerOnResume() throws Exception {
		int first = report(1, "东", "");
		open();
		waitFor(() -> marker(first) != null);
		Marker old = marker(first);
		int second = report(5, "北", "");
		click(R.id.layoutMain_found);
		click(R.id.layoutMain_home);
		waitFor(() -> marker(second) != null);
		// After resume, the marker keys equal the server's list, in the same order.
		assertEquals(serverKeys(), keys());
		// The Marker object from before the resume is gone from the map, not just added to.
		assertFalse(((MapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers().contains(old));
	}

	@Test
	public void closingTheAppStopsTheRefreshTimerAndTheCompass() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor has to exist for the compass to register a listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// The timer-thread count before building. After destroy it must fall back to this count.
		long timers = TestSupport.timerThreads();
		ActivityController<MainFrameActivity> frame = Robolectric.buildActivity(MainFrameActivity.class).setup();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		frame.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		waitFor(() -> TestSupport.timerThreads() == timers);
	}

	@Test
	public void markerIconAndReportWordFollowTheLevelDirectionAndAttachments() throws Exception {
		// Each case is level, direction, attachments and the expected drawable. For example, level
		// 1 东 with no files gives flag1_dong, and with a.jpg it gives flag11_dong.
		Object[][] cases = { { 1, "东", "", R.drawable.flag1_dong }, { 1, "东", "a.jpg", R.drawable.flag11_dong },
				{ 2, "南", "", R.drawable.flag2_nan }, { 2, "西北", "v.mp4", R.drawable.flag22_xibei },
				{ 3, "西", "", R.drawable.huangzuo1 }, { 3, "东南", "a.mp3", R.drawable.huangyouxia2 },
				{ 4, "北", "", R.drawable.jushang1 }, { 4, "西南", "a.jpg", R.drawable.juzuoxia2 },
				{ 5, "东北", "", R.drawable.hongyoushang1 }, { 5, "东", "a.mp3", R.drawable.hongyou2 } };
		int[] keys = new int[cases.length];
		for (int i = 0; i < cases.length; i++) {
			keys[i] = report((Integer) cases[i][0], (String) cases[i][1], (String) cases[i][2]);
		}
		open();
		waitFor(() -> marker(keys[keys.length - 1]) != null);
		for (int i = 0; i < cases.length; i++) {
			assertTrue(Arrays.toString(cases[i]), icon(marker(keys[i]), (Integer) cases[i][3]));
			Activity state = Robolectric.buildActivity(MainState.class, new Intent().putExtra("roadinfokey", keys[i])).setup().get();
			waitFor(() -> text(state, R.id.scrState_level).length() > 0);
			// LEVELS is indexed by state minus one, so level 3 reads 路况：缓行.
			assertEquals("路况：" + LEVELS[(Integer) cases[i][0] - 1], text(state, R.id.scrState_level));
		}
		// A key the server does not have makes MainState toast that the report no longer exists.
		Robolectric.buildActivity(MainState.class, new Intent().putExtra("roadinfokey", 99999)).setup();
		toast("该路况已不存在！");
	}

	@Test
	public void tappingAMarkerShowsTheReport() throws Exception {
		double[] at = { 36.0615, 120.376 };
		// Placed away from WEST so that the tap lands on this marker.
		int key = report(5, "西北", "a.jpg,v.mp4,a.mp3", at);
		open();
		fix(WEST[1]);
		waitFor(() -> marker(key) != null);
		MapView map = main.findViewById(R.id.map);
		// Projects the report's point to screen pixels and taps 5px above it, with down and up
		// 50ms apart.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(at[0], at[1]));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity state = Robolectric.buildActivity(MainState.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> text(state, R.id.scrState_level).length() > 0);
		// The street label shows both street fields of the report on two lines.
		assertEquals("香港西路\n香港西路", text(state, R.id.scrState_street));
		assertEquals("路况：严重拥堵", text(state, R.id.scrState_level));
		assertTrue(text(state, R.id.scrState_direction).startsWith("方向：西北"));
		assertEquals("测试", text(state, R.id.scrState_text));
		// The report has one jpg, so there is one image view.
		assertEquals(1, ((ViewGroup) state.findViewById(R.id.scrState_imgs)).getChildCount());
		// Reads the server's record to learn the stored video and audio paths.
		JSONObject r = BaseDataService.getRoadStateDetail(key).getJSONArray("results").getJSONObject(0);
		state.findViewById(R.id.scrState_video).performClick();
		Intent video = shadowOf(state).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals(Define.BASEADDR1 + r.getString("video"), video.getStringExtra("video"));
		// Without media info for this URL, the shadow player could not prepare it. 1000 is the
		// duration in ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Define.BASEADDR1 + r.getString("audio")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player MainState creates, so that its state can be checked after
		// idle().
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		state.findViewById(R.id.scrState_audio).performClick();
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void searchOffersTipsMovesTheCameraToTheResultOrSaysWhy() {
		open();
		AutoCompleteTextView key = main.findViewById(R.id.keyWord);
		key.setText("广场");
		idle();
		// The tips for 广场 come from the server: three of them, with 五四广场 first.
		assertEquals(3, key.getAdapter().getCount());
		assertEquals("五四广场", key.getAdapter().getItem(0));
		key.setText("五四广场");
		click(R.id.searchButton);
		idle();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		LatLng centre = map.getCameraPosition().target;
		assertEquals(36.0618, centre.latitude, 1e-4);
		assertEquals(120.3845, centre.longitude, 1e-4);
		// The camera moves to the result and a marker titled with it is added.
		assertTrue(map.getMapScreenMarkers().stream().anyMatch(m -> "五四广场".equals(m.getTitle())));

		// Each case is city, keyword and expected toast: a blank keyword, a keyword with no match,
		// and a city where the place is missing, which toasts the suggested city.
		String[][] cases = { { "青岛市", "  ", "请输入搜索关键字" }, { "青岛市", "火星", "对不起，没有搜索到相关数据！" },
				{ "济南市", "五四广场", "推荐城市\n城市名称:青岛市城市区号:0532城市编码:370200\n" } };
		for (String[] c : cases) {
			Data.getInstance().cityname = c[0];
			key.setText(c[1]);
			click(R.id.searchButton);
			idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void quickReportAsksForLoginThenUploadsTheLevelAtTheCurrentPlace() throws Exception {
		open();
		fix(WEST[0]);
		fix(WEST[1]);
		click(R.id.button1);
		// Logged out, the report button opens Login instead of the menu.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login("13500000001");
		click(R.id.button1);
		PopupWindow menu = popup();
		Button level = menu.getContentView().findViewById(R.id.llt_yongdu);
		// The llt_yongdu button reads the level-4 word.
		assertEquals(LEVELS[3], level.getText().toString());
		level.performClick();
		// Choosing a level closes the popup before the upload's toast.
		assertFalse(menu.isShowing());
		toast("上传成功！");
		JSONObject r = mine();
		assertEquals("4", r.getString("state"));
		assertEquals("香港西路", r.getString("streetName"));
		// The fixes came in order WEST[0] then WEST[1], the second north-east of the first, and
		// the report carries 东北.
		assertEquals("延安三路", r.getString("streetName1"));
		assertEquals("东北", r.getString("direction"));
		assertEquals("山东省青岛市市南区湛山街道香港西路", r.getString("location"));
		// lat and long are stored as the doubles' string forms from the last fix.
		assertEquals(WEST[1][0] + "", r.getString("lat"));
		assertEquals(WEST[1][1] + "", r.getString("long"));
		waitFor(() -> marker(r.optInt("roadinfokey")) != null);
		// juyoushang1 is the level-4 icon for this report's direction.
		assertTrue(icon(marker(r.getInt("roadinfokey")), R.drawable.juyoushang1));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void detailedReportUploadsPhotosVideoAndVoiceNoteWithTheChosenLevel() throws Exception {
		login("13500000002");
		// Registers Media under the authority "media" before the activity runs, so that its
		// queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		open();
		fix(WEST[0]);
		fix(WEST[1]);
		click(R.id.button1);
		popup().getContentView().findViewById(R.id.llt_gongneng).performClick();
		// llt_gongneng starts a camera capture at once; that capture becomes the first photo.
		Intent camera = shadowOf(main).getNextStartedActivity();
		PopupWindow pop = popup();
		View v = pop.getContentView();
		EditText content = v.findViewById(R.id.add_content);
		// The text is prefilled with the address followed by the direction.
		assertEquals("山东省青岛市市南区湛山街道香港西路东北", content.getText().toString());
		// the level tabs as the voice report says them, each whole on this 320dp screen (narrower than 360dp)
		v.measure(View.MeasureSpec.makeMeasureSpec(main.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		int[] tabs = { R.id.tv_main, R.id.tv_jibenct, R.id.tv_utils, R.id.tv_set, R.id.tv_shigu };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = v.findViewById(tabs[i]);
			assertEquals(LEVELS[i], tab.getText().toString());
			// The word must fit inside the tab's width minus both paddings.
			assertTrue(LEVELS[i], tab.getPaint().measureText(LEVELS[i]) <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight());
		}
		photo(camera);
		// The first photo plus the passes for i = 2 and 3 make three. The pass for i = 4 toasts
		// the limit and starts nothing.
		for (int i = 2; i <= 4; i++) {
			choose(v, R.id.tupian, DialogInterface.BUTTON_NEGATIVE); // 拍照
			if (i < 4) {
				photo(shadowOf(main).getNextStartedActivity());
			}
		}
		assertEquals("最多上传3张照片！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("3", text(v, R.id.pop_shuzi));

		choose(v, R.id.shipin, DialogInterface.BUTTON_POSITIVE); // 拍摄视频
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		// Media answers every query with this path, so the video result resolves to this file.
		Media.path = file("v.mp4");
		shadowOf(main).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		assertEquals("1", text(v, R.id.pop_spshuzi));

		View record = v.findViewById(R.id.luyin);
		for (int press = 0; press < 2; press++) { // each press records anew
			long t = SystemClock.uptimeMillis();
			// Holds the button for 2000ms.
			record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		// Two presses still count as one recording.
		assertEquals("1", text(v, R.id.pop_lyshuzi));

		v.findViewById(R.id.tv_shigu).performClick();
		content.setText("前方事故，请绕行");
		v.findViewById(R.id.fabu).performClick();
		assertFalse(pop.isShowing());
		toast("上传成功！");
		JSONObject r = mine();
		assertEquals("5", r.getString("state"));
		assertEquals("前方事故，请绕行", r.getString("introduce"));
		assertEquals(3, r.getString("imgs").split(",").length);
		assertTrue(r.getString("video").endsWith(".mp4"));
		assertTrue(r.getString("audio").endsWith(".mp3"));
		try (InputStream in = new URL(Define.BASEADDR1 + r.getString("audio")).openStream()) {
			// Microphone writes its running count at each start, so a file holding 2 is the second
			// press's recording, not the first.
			assertArrayEquals("the second press's recording", new byte[] { 2 }, in.readAllBytes());
		}

		// Resets toasts so the next wait can't match the earlier 上传成功.
		ShadowToast.reset();
		click(R.id.button1);
		popup().getContentView().findViewById(R.id.llt_changtong).performClick();
		toast("上传成功！");
		r = mine();
		assertEquals("1", r.getString("state"));
		// A quick report after a detailed one carries no text or attachments.
		assertEquals("", r.getString("introduce") + r.getString("imgs") + r.getString("video") + r.getString("audio"));
	}

	@Test
	public void photosComeFromCameraOrGalleryAndCanBeRemovedBeforeSending() throws Exception {
		login("13500000003");
		Robolectric.setupContentProvider(Media.class, "media");
		open();
		click(R.id.button1);
		popup().getContentView().findViewById(R.id.llt_gongneng).performClick();
		// A cancelled capture must start no crop.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull("a cancelled photo is not cropped", shadowOf(main).getNextStartedActivity());
		View v = popup().getContentView();
		choose(v, R.id.tupian, DialogInterface.BUTTON_POSITIVE); // 从相册选择
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/3");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		// The crop request works on the picked image's Uri.
		assertEquals(chosen, crop().getData());
		choose(v, R.id.tupian, DialogInterface.BUTTON_NEGATIVE); // 拍照
		photo(shadowOf(main).getNextStartedActivity());
		assertEquals("2", text(v, R.id.pop_shuzi));

		v.findViewById(R.id.tupian).performClick();
		AlertDialog photos = ShadowAlertDialog.getLatestAlertDialog();
		// With two photos, deleting the first leaves one, so the second slot is hidden.
		photos.findViewById(R.id.ivBuy_delet1).performClick();
		assertEquals(View.GONE, photos.findViewById(R.id.ivBuy_delet2).getVisibility());
		photos.dismiss();
		v.findViewById(R.id.fabu).performClick();
		toast("上传成功！");
		assertEquals(1, mine().getString("imgs").split(",").length);
	}

	/** The microphone: each recording writes its number into the file it records to. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Counts start() calls across this class's recordings.
		 */
		static byte recordings;

		@Implementation
		protected void start() {
			super.start();
			try {
				// Pre-increment makes the first recording write 1.
				Files.write(new File(getOutputPath()).toPath(), new byte[] { ++recordings });
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The media store: scans the camera's file, knows the recorded video's. */
	public static class Media extends ContentProvider {
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call returns the same file Uri in EXTRA_STREAM, whatever method is asked for.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// Any query returns one row whose single value is path, whichever column was asked
			// for.
			c.addRow(new Object[] { path });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void open() {
		main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		home = (MainView) ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
	}

	private static void fix(double[] at) {
		TestSupport.feedFix(at[0], at[1]);
		// Waits for both coordinates, since Data may briefly hold only one of them.
		waitFor(() -> Data.getInstance().lati == at[0] && Data.getInstance().longi == at[1]);
	}

	private static void idle() {
		looper().idle();
	}

	private static ShadowLooper looper() {
		return shadowOf(Looper.getMainLooper());
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/** Lets worker threads run (before checking that nothing changed). */
	private static void settle() throws InterruptedException {
		// Thirty rounds of 10ms looper time and 20ms real sleep, about 600ms of wall time.
		for (int i = 0; i < 30; i++) {
			looper().idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void choose(View popup, int icon, int button) {
		popup.findViewById(icon).performClick();
		// The icon's click must have raised an AlertDialog. The chosen button is pressed, then the
		// looper runs its follow-up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The camera takes the photo, then the crop app crops it. */
	private void photo(Intent camera) {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		crop();
	}

	/** The crop app returns its square as a Bitmap "data". */
	private Intent crop() {
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Advances the main looper by a second before handing back the crop result.
		looper().idleFor(Duration.ofSeconds(1));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		return crop;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void login(String phone) throws Exception {
		BaseDataService.gr_register(phone, "用户" + phone, "pw");
		// The memberkey is taken from the login reply's "solution" object. The later report checks
		// match on it.
		Data.getInstance().memberkey = BaseDataService.gr_login(phone, "pw").getJSONObject("solution").getString("memberkey");
		Data.getInstance().isLogin = true;
	}

	/** The logged-in user's latest road state on the server. */
	private static JSONObject mine() throws Exception {
		JSONArray all = states();
		// Scans from the end, so the last entry in the server's order wins.
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("memberkey").equals(Data.getInstance().memberkey)) {
				return all.getJSONObject(i);
			}
		}
		// null when this member has no report.
		return null;
	}

	private static JSONArray states() throws Exception {
		return BaseDataService.getRoadState(MainView.cityName).getJSONArray("results");
	}

	/** Another user's report with attachments (.jpg, .mp4, .mp3), straight to the server; its roadinfokey. */
	private static int report(int level, String direction, String files, double... at) throws Exception {
		// Without a point, the report goes to WEST[1].
		at = at.length == 0 ? WEST[1] : at;
		List<Map<String, Object>> imgs = new ArrayList<>();
		String[] media = { "", "" };
		// "".split(",") yields one empty name, which neither branch uses.
		for (String name : files.split(",")) {
			if (name.endsWith(".jpg")) {
				imgs.add(Map.of("path", file(name)));
			} else if (!name.isEmpty()) {
				// .mp4 goes to slot 0, the video. Any other non-jpg name goes to slot 1, the
				// audio.
				media[name.endsWith(".mp4") ? 0 : 1] = file(name);
			}
		}
		// The longitude is passed before the latitude: at[1] comes first, then at[0].
		return BaseDataService.uploadRoadState(1, "山东省", "青岛市", "市南区", "香港西路", "香港西路", "测试", level,
				at[1] + "", at[0] + "", direction, imgs, media[0], media[1], "延安三路", "").getInt("roadinfokey");
	}

	private static String file(String name) throws Exception {
		File f = new File(Files.createTempDirectory("lulut").toFile(), name);
		// Every attachment holds the same three bytes.
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}

	private List<Integer> keys() {
		List<Integer> keys = new ArrayList<>();
		for (Object m : home.listMarker) {
			// Each marker's object is a map whose roadinfokey is parsed from its string form.
			keys.add(Integer.valueOf(((Map<?, ?>) ((Marker) m).getObject()).get("roadinfokey").toString()));
		}
		return keys;
	}

	private Marker marker(int key) {
		int i = keys().indexOf(key);
		// The key list and listMarker share indexes, so a key's position picks its marker.
		return i < 0 ? null : (Marker) home.listMarker.get(i);
	}

	private static List<Integer> serverKeys() throws Exception {
		JSONArray all = states();
		List<Integer> keys = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			keys.add(all.getJSONObject(i).getInt("roadinfokey"));
		}
		return keys;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private boolean icon(Marker m, int drawable) {
		// Compares the marker's first icon pixel by pixel with the decoded drawable.
		return m.getIcons().get(0).getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), drawable));
	}
}
