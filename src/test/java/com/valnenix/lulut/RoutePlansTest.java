/*
 * Robolectric tests for the route-plan list (CustomActivity), a bus plan's detail (BusRoutexq) and
 * the voice report (BoBaoActivity), run against the local test server. plans() builds
 * CustomActivity from a mode key (公交, 驾车 or 步行) and two points, then waits for its list adapter;
 * later screens are built from the intents it records as started. steps() flattens a screen's step
 * rows into one ";"-joined string so that whole plans can be matched with regexes. The
 * voice-report tests first upload a road state on 香港中路 through reportOnHongKongRoad, then push a
 * location fix with spokenAfterAFix and read what the text-to-speech engine was given.
 */
package com.valnenix.lulut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.valnenix.TestSupport;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.MainView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The plans of a route (CustomActivity), a bus plan's detail (BusRoutexq) and the voice report (BoBaoActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoutePlansTest {
	/** 五四广场 and 海信广场 of the city data: three bus lines serve both. */
	private static final LatLonPoint WUSI = new LatLonPoint(36.0618, 120.3845), HISENSE = new LatLonPoint(36.0615, 120.4040);
	/** 海天大酒店 to 佳世客(香港中路店): a drive along 香港西路 and 香港中路, as is BoBaoActivity's from its first test point. */
	private static final LatLonPoint HAITIAN = new LatLonPoint(36.0590, 120.3705), JUSCO = new LatLonPoint(36.0677, 120.4010);

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void busPlanOpensItsDetailWithWalkStepsAndStations() {
		Activity plans = plans("公交", WUSI, HISENSE);
		ListView rows = plans.findViewById(R.id.scrCustom_list);
		assertEquals("公交方案", ((TextView) plans.findViewById(R.id.scrCustom_back_title)).getText().toString());
		// One plan for each of the three lines that serve both squares.
		assertEquals(3, rows.getAdapter().getCount());
		// A row reads as plan 1 with its line number, a distance in 米 and a time in minutes.
		assertTrue(rows.getAdapter().getItem(0).toString().matches(".*方案1：\\d+路.*米    约\\d+分钟.*"));
		shadowOf(rows).performItemClick(1);
		Intent detail = shadowOf(plans).getNextStartedActivity();
		assertEquals(BusRoutexq.class.getName(), detail.getComponent().getClassName());
		// Tapping position 1 sends temp 2, one more than the tapped position.
		assertEquals(2, detail.getIntExtra("temp", 0));

		Activity xq = Robolectric.buildActivity(BusRoutexq.class, detail).setup().get();
		ViewGroup tabs = xq.findViewById(R.id.busroute_horizontalLayout);
		// One tab for each plan; only the tapped plan's tab (index 1) is drawn in green
		// 0xff8bc34a.
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("方案" + (i + 1), title(tabs, i).getText().toString());
			assertEquals(i == 1, title(tabs, i).getCurrentTextColor() == 0xff8bc34a);
		}
		String plan2 = steps(xq);
		// A plan from 五四广场 shows walk steps with whole-metre distances, then the bus stations,
		// then walk steps to the end.
		assertTrue(plan2, plan2.matches("(.+;\\d+\\.0米..\\(步行\\);)+(.+\\(公交站\\);)+(.+;\\d+\\.0米..\\(步行\\);)+"));
		tabs.getChildAt(0).performClick();
		// The highlight moves to tab 0, and the others turn black 0xff000000.
		assertEquals(0xff8bc34a, title(tabs, 0).getCurrentTextColor());
		assertEquals(0xff000000, title(tabs, 1).getCurrentTextColor());
		assertTrue(!steps(xq).equals(plan2) && steps(xq).contains("(公交站);"));
		String line = ((TextView) xq.findViewById(R.id.busline)).getText().toString();
		// The busline label must name the line shown in the first plan's row.
		assertTrue(line, rows.getAdapter().getItem(0).toString().contains(line));
	}

	@Test
	public void busPlanFromItsBoardingStationHasNoFirstWalk() {
		// The start point lies on 316路's 五四广场 stop, so that line's plan should start by boarding.
		Activity plans = plans("公交", new LatLonPoint(36.062, 120.3884), HISENSE);// 316路's stop 五四广场
		ListView rows = plans.findViewById(R.id.scrCustom_list);
		int at = 0;
		// The 316路 plan may be at any position, so the rows are scanned for it.
		while (!rows.getAdapter().getItem(at).toString().contains("316路")) {
			at++;
		}
		shadowOf(rows).performItemClick(at);
		Activity xq = Robolectric.buildActivity(BusRoutexq.class, shadowOf(plans).getNextStartedActivity()).setup().get();
		String ride = steps(xq);
		// Stations come first, with no walk before boarding.
		assertTrue(ride, ride.matches("(.+\\(公交站\\);)+(.+;\\d+\\.0米..\\(步行\\);)+"));
		ViewGroup tabs = xq.findViewById(R.id.busroute_horizontalLayout);
		// A different tab is tapped first, so that tapping the plan's own tab really switches the
		// selection and rebuilds the steps, which must match the first build.
		tabs.getChildAt(at == 0 ? 1 : 0).performClick();
		tabs.getChildAt(at).performClick();
		assertEquals(ride, steps(xq));
	}

	@Test
	public void driveAndWalkRowsAndTheBobaoButtonOpenTheVoiceReport() {
		Activity drive = plans("驾车", WUSI, JUSCO);
		ListView rows = drive.findViewById(R.id.scrCustom_list);
		// Driving gives a single plan.
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Intent bobao = shadowOf(drive).getNextStartedActivity();
		assertEquals(BoBaoActivity.class.getName(), bobao.getComponent().getClassName());
		// The tapped row's position is passed as selPassIdx.
		assertEquals(0, bobao.getIntExtra("selPassIdx", -1));
		assertTrue(bobao.getParcelableExtra("result") instanceof DriveRouteResult);

		Activity walk = plans("步行", WUSI, JUSCO);
		shadowOf((ListView) walk.findViewById(R.id.scrCustom_list)).performItemClick(0);
		bobao = shadowOf(walk).getNextStartedActivity();
		assertEquals("步行", bobao.getStringExtra("key"));
		Activity report = Robolectric.buildActivity(BoBaoActivity.class, bobao).setup().get();
		// The walk's report lists its steps on 香港中路.
		assertTrue(steps(report).contains("香港中路"));

		Activity bus = plans("公交", WUSI, HISENSE);
		// On the bus plans, the bobao button opens the report for the whole result rather than for
		// one row.
		bus.findViewById(R.id.scrCustom_bobao).performClick();
		bobao = shadowOf(bus).getNextStartedActivity();
		assertEquals("公交", bobao.getStringExtra("key"));
		assertTrue(bobao.getParcelableExtra("result") instanceof BusRouteResult);
		report = Robolectric.buildActivity(BoBaoActivity.class, bobao).setup().get();
		ViewGroup steps = report.findViewById(R.id.MainLayout);
		// The first bus step's instruction ends with the stop to get off at.
		assertTrue(((TextView) steps.getChildAt(0).findViewById(R.id.customized_JS)).getText().toString().endsWith("站下车"));
		// the plan's rides, each once, as its tab lists them
		int rides = steps.getChildCount();
		((ViewGroup) report.findViewById(R.id.customized_horizontalLayout)).getChildAt(0).performClick();
		// Tapping the tab redraws the plan, and the step count must stay the same, so rides are
		// not listed twice.
		assertEquals(rides, steps.getChildCount());
	}

	@Test
	public void noBusLineNearBothEndsIsToldAndOpensNothing() {
		// The end point is far from any line serving 五四广场, so the search finds no plan.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class).putExtra("key", "公交")
				.putExtra("startPoint", WUSI).putExtra("endPoint", new LatLonPoint(36.2, 120.6));
		Activity plans = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> "对不起，没有搜索到相关数据！！".equals(ShadowToast.getTextOfLatestToast()));
		plans.findViewById(R.id.scrCustom_bobao).performClick();
		// With no plan found, the bobao button starts nothing.
		assertEquals(null, shadowOf(plans).getNextStartedActivity());
	}

	@Test
	public void voiceReportShowsTheDriveAndSpeaksTheRoadStateOnItsWay() throws Exception {
		// The road state is uploaded before the report opens, so the report has something on its
		// way to fetch and speak.
		reportOnHongKongRoad();
		Activity drive = plans("驾车", HAITIAN, JUSCO);
		drive.findViewById(R.id.scrCustom_bobao).performClick();
		BoBaoActivity report = Robolectric.buildActivity(BoBaoActivity.class, shadowOf(drive).getNextStartedActivity()).setup().get();

		AMap map = ((MapView) report.findViewById(R.id.map)).getMap();
		List<String> markers = new ArrayList<>();
		for (Marker m : map.getMapScreenMarkers()) {
			markers.add(m.getTitle());
		}
		assertTrue(markers.toString(), markers.contains("起点") && markers.contains("终点"));
		// the road states come on the map
		TestSupport.waitFor(() -> map.getMapScreenMarkers().stream().anyMatch(m -> m.getObject() instanceof Map));

		ViewGroup tabs = report.findViewById(R.id.customized_horizontalLayout);
		// A drive gives the report a single tab, titled 距离最短 and drawn selected in green.
		assertEquals(1, tabs.getChildCount());
		assertEquals("距离最短", title(tabs, 0).getText().toString());
		assertEquals(0xFF8BC34A, title(tabs, 0).getCurrentTextColor());
		// Two steps, each with a whole-metre distance: 香港西路 and then 香港中路.
		assertTrue(steps(report), steps(report).matches("香港西路;\\d+\\.0米;香港中路;\\d+\\.0米;"));
		ViewGroup steps = report.findViewById(R.id.MainLayout);
		int last = steps.getChildCount() - 1;
		View instruction = steps.getChildAt(last).findViewById(R.id.layout_JS);
		// A step's instruction stays hidden until its header row (customized_layout1) is tapped.
		assertEquals(View.GONE, instruction.getVisibility());
		steps.getChildAt(last).findViewById(R.id.customized_layout1).performClick();
		assertEquals(View.VISIBLE, instruction.getVisibility());
		assertTrue(((TextView) instruction.findViewById(R.id.customized_JS)).getText().toString().contains("进入香港中路"));
		tabs.getChildAt(0).performClick();
		// Tapping the tab rebuilds the rows: the count stays the same and the opened instruction
		// is hidden again.
		assertEquals(last + 1, steps.getChildCount());
		assertEquals(View.GONE, steps.getChildAt(last).findViewById(R.id.layout_JS).getVisibility());
		// the tap redraws the plan, and the road states with it
		TestSupport.waitFor(() -> map.getMapScreenMarkers().stream().anyMatch(m -> m.getObject() instanceof Map));

		// A fix must make the report speak the 香港中路 road state uploaded earlier.
		assertEquals("前方香港中路轻度拥堵", spokenAfterAFix());
		// each fix moves the one position marker
		int shown = map.getMapScreenMarkers().size();
		TestSupport.feedFix(36.0620, 120.3850);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, map.getMapScreenMarkers().size());
	}

	@Test
	public void voiceReportSpeaksTheRoadStateOnAWalkAndABusPlan() throws Exception {
		reportOnHongKongRoad();
		// The count of timer threads is taken before any report opens, so each destroyed report
		// must bring it back to that count.
		long timers = TestSupport.timerThreads();
		for (String key : new String[] { "步行", "公交" }) {
			Activity plans = plans(key, HAITIAN, JUSCO);
			plans.findViewById(R.id.scrCustom_bobao).performClick();
			ActivityController<BoBaoActivity> report = Robolectric.buildActivity(BoBaoActivity.class,
					shadowOf(plans).getNextStartedActivity()).setup();
			assertEquals(key, "前方香港中路轻度拥堵", spokenAfterAFix());
			// The full lifecycle down to destroy runs, so the report's own teardown is what stops
			// its timer.
			report.pause().stop().destroy();
			// its re-plan timer ends with it
			TestSupport.waitFor(() -> TestSupport.timerThreads() == timers);
		}
	}

	/** A road state reported at the crossing of 香港中路 and 山东路, as the map's report job uploads it. */
	private static void reportOnHongKongRoad() throws Exception {
		// MainView.cityName is a static field, so the report reads this city no matter which
		// screen set it.
		MainView.cityName = "青岛市";// the city of the last fix, whose road states the report fetches
		// The upload must answer with code 100 for the road state to be on record before the
		// report fetches it.
		assertEquals(100, BaseDataService.uploadRoadState(1, "山东省", "青岛市", "市南区", "香港中路", "山东省青岛市市南区香港中路",
				"车多", 4, "120.379527", "36.064328", "东", new ArrayList(), "", "", "山东路", "").getInt("code"));
	}

	/** Feeds a fix to the open voice report, which plans again from it, and returns what it speaks. */
	private static String spokenAfterAFix() {
		// The previous engine instance is kept so that the wait can detect the new one the report
		// creates after the fix.
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The fix is at the WUSI point.
		TestSupport.feedFix(36.0618, 120.3845);
		TestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != before);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the device's speech engine comes up
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	/** CustomActivity as the route tab opens it (no result yet), once its plans are listed. */
	private static Activity plans(String key, LatLonPoint from, LatLonPoint to) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class).putExtra("key", key)
				.putExtra("startPoint", from).putExtra("endPoint", to).putExtra("result", (BusRouteResult) null);
		Activity plans = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
		ListView rows = plans.findViewById(R.id.scrCustom_list);
		// The adapter is set only once the route search has answered.
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		return plans;
	}

	private static TextView title(ViewGroup tabs, int i) {
		// The title text inside a plan tab.
		return tabs.getChildAt(i).findViewById(R.id.customized_fa);
	}

	/** The step rows of a route screen: each row's name and distance, ";"-joined. */
	private static String steps(Activity screen) {
		ViewGroup list = screen.findViewById(R.id.MainLayout);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.customized_fx)).getText()).append(';');
			CharSequence far = ((TextView) list.getChildAt(i).findViewById(R.id.customized_JL)).getText();
			// A row with an empty distance adds just its name, so a plan reads like
			// "香港西路;350.0米;香港中路;…" and stations like "…(公交站);".
			if (far.length() > 0) {
				s.append(far).append(';');
			}
		}
		return s.toString();
	}
}
