/*
 * Robolectric tests drive the route tab of MainFrameActivity, opened by clicking layoutMain_found.
 * Each test types a start and an end, presses customized_yes, picks places from
 * RouteSearchPoiDialog, and then checks the Intent that opens CustomActivity. The @Before method
 * starts the server and resets the shared Data singleton before the activity is built. Search
 * history is kept in SharedPreferences under "searchData" as "name,lat,lng|name,lat,lng#" entries,
 * newest first. The tab reloads that history only when it is shown again, which is why reopenTab()
 * leaves the tab and comes back. Background work is awaited through TestSupport.waitFor.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.valnenix.TestSupport;
import com.valnenix.data.Data;
import com.valnenix.lulut.CustomActivity;
import com.valnenix.lulut.R;
import com.valnenix.lulut.RouteSearchPoiDialog;
import com.valnenix.lulut.SlideView;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 定制 tab: route search from 我的位置 or a keyword, its checks, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class CustomizedFrameTest {
	/**
	 * Built fresh for every test. All the view lookups in the helpers go through it, so they act
	 * on this test's frame.
	 */
	private Activity main;

	@Before
	public void openRouteTab() throws Exception {
		// The server is up and Data is reset before buildActivity, so the frame sees a logged-out
		// user in 青岛市 from its first setup.
		TestSupport.startServer();
		Data.getInstance().isLogin = false;
		Data.getInstance().cityname = "青岛市";
		main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
	}

	@Test
	public void searchFromMyLocationPicksTheEndAndShowsWalkPlans() {
		// the home map takes a fix near 海天大酒店 on 香港西路; the route tab starts from it
		TestSupport.feedFix(36.0595, 120.3712);
		// Polls until the fix has reached Data, so the tab reads the fed position and not a
		// leftover zero.
		TestSupport.waitFor(() -> Data.getInstance().lati == 36.0595);
		main.findViewById(R.id.layoutMain_found).performClick();
		// With a fix in Data, the start field is prefilled with 我的位置.
		assertEquals("我的位置", text(R.id.customized_start));
		// an earlier search started where this one ends
		((EditText) main.findViewById(R.id.customized_start)).setText("佳世客");
		((EditText) main.findViewById(R.id.customized_end)).setText("五四广场");
		// Both ends are keywords, so two dialogs follow in order: first the start dialog, then the
		// end dialog.
		main.findViewById(R.id.customized_yes).performClick();
		pickFrom("您要找的起点是:", "佳世客(香港中路店)");
		pickFrom("您要找的终点是:", "五四广场");
		// Drains the CustomActivity intent of this first search, so the later
		// getNextStartedActivity returns the walk search.
		shadowOf(main).getNextStartedActivity();
		((EditText) main.findViewById(R.id.customized_start)).setText("我的位置");

		// Switches to walking, which the later intent reports as key 步行.
		main.findViewById(R.id.customized_walk).performClick();
		((EditText) main.findViewById(R.id.customized_end)).setText("佳世客");
		main.findViewById(R.id.customized_yes).performClick();
		// Only an end dialog is expected: the start 我的位置 resolves to the fix without a POI choice.
		RouteSearchPoiDialog end = pickFrom("您要找的终点是:", "佳世客(香港中路店)");
		assertTrue(!end.isShowing());
		// Picking a row closes the dialog and writes the POI title into the end field.
		assertEquals("佳世客(香港中路店)", text(R.id.customized_end));

		Intent plans = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomActivity.class.getName(), plans.getComponent().getClassName());
		assertEquals("步行", plans.getStringExtra("key"));
		// The start point is the fed fix itself, and the end point is the chosen POI's coordinates
		// as returned by the server.
		assertEquals(new LatLonPoint(36.0595, 120.3712), plans.getParcelableExtra("startPoint"));
		assertEquals(new LatLonPoint(36.0677, 120.4010), plans.getParcelableExtra("endPoint"));
		Activity custom = Robolectric.buildActivity(CustomActivity.class, plans).setup().get();
		ListView rows = custom.findViewById(R.id.scrCustom_list);
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		// Matches a single row such as "步行方案1 2.7千米    约35分钟": a distance with at most one
		// decimal, four spaces, then whole minutes. The row text is the failure message.
		assertTrue(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(0).toString()
				.matches(".*步行方案1.*\\d+(\\.\\d)?千米    约\\d+分钟.*"));
	}

	@Test
	public void modeButtonsMarkTheChosenMode() {
		main.findViewById(R.id.layoutMain_found).performClick();
		// Each row holds the button to click, then the expected car, transit and walk icons. For
		// example, after clicking transit the car shows car3, transit shows car2 and walk shows
		// people2.
		int[][] icons = { { R.id.customized_transit, R.drawable.car3, R.drawable.car2, R.drawable.people2 },
				{ R.id.customized_car, R.drawable.car4, R.drawable.car1, R.drawable.people2 },
				{ R.id.customized_walk, R.drawable.car3, R.drawable.car1, R.drawable.people1 } };
		for (int[] mode : icons) {
			main.findViewById(mode[0]).performClick();
			// icon() compares the resource id that the drawable was inflated from, not its pixels.
			assertEquals(mode[1], icon(R.id.customized_car));
			assertEquals(mode[2], icon(R.id.customized_transit));
			assertEquals(mode[3], icon(R.id.customized_walk));
		}
	}

	@Test
	public void checksTheEndsBeforeSearching() {
		main.findViewById(R.id.layoutMain_found).performClick();
		EditText start = main.findViewById(R.id.customized_start), end = main.findViewById(R.id.customized_end);
		// Each case is start, end and expected toast. The cases are an empty start, an end of one
		// space (treated as blank), equal ends, and a place the server does not know.
		String[][] cases = { { "", "五四广场", "请选择起点！" }, { "我的位置", " ", "请选择终点！" },
				{ "五四广场", "五四广场", "起点与终点距离很近，您可以步行前往！" }, { "我的位置", "不存在的地方", "对不起，没有搜索到相关数据！！" } };
		for (String[] c : cases) {
			start.setText(c[0]);
			end.setText(c[1]);
			main.findViewById(R.id.customized_yes).performClick();
			// The toasts are waited on rather than read at once, because at least the no-result
			// case depends on a server reply.
			TestSupport.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			// No case may reach the POI dialog. The latest dialog carries over between cases, so
			// an earlier dialog would also fail this check.
			assertTrue(!(ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog));
		}
	}

	@Test
	public void eachSearchedPairIsSavedOnceAndItsRowOpensItsPlans() {
		main.findViewById(R.id.layoutMain_found).performClick();
		// Transit mode, so every intent in this test must carry key 公交.
		main.findViewById(R.id.customized_transit).performClick();
		String saved = "";
		String[][] searches = { { "五四广场", "海信广场" }, { "五四广场", "海信广场" }, { "栈桥", "中山公园" } };
		// The entry each search should add. The second search repeats the first pair, so it adds
		// nothing. The coordinates are written as the server returns them (120.404, not 120.4040).
		String[] entries = { "五四广场,36.0618,120.3845|海信广场,36.0615,120.404#", "", "栈桥,36.0597,120.3183|中山公园,36.0582,120.348#" };
		for (int i = 0; i < searches.length; i++) {
			((EditText) main.findViewById(R.id.customized_start)).setText(searches[i][0]);
			((EditText) main.findViewById(R.id.customized_end)).setText(searches[i][1]);
			main.findViewById(R.id.customized_yes).performClick();
			pickFrom("您要找的起点是:", searches[i][0]);
			pickFrom("您要找的终点是:", searches[i][1]);
			assertEquals("公交", shadowOf(main).getNextStartedActivity().getStringExtra("key"));
			// New entries are prepended. After the third search the expected value is entries[2] +
			// entries[1] + entries[0].
			saved = entries[i] + saved;
			assertEquals(saved, SharedPreferencesUtils.getString(main, "searchData", ""));
		}

		ListView list = reopenTab();
		// Two rows, newest first, each named start→end.
		assertEquals(2, list.getCount());
		assertEquals("栈桥→中山公园", rowName(list, 0));
		assertEquals("五四广场→海信广场", rowName(list, 1));
		// Row 1 is the older 五四广场 pair. Its saved coordinates go straight into the intent, with no
		// POI dialog.
		shadowOf(list).performItemClick(1);
		Intent plans = shadowOf(main).getNextStartedActivity();
		assertEquals("公交", plans.getStringExtra("key"));
		assertEquals(new LatLonPoint(36.0618, 120.3845), plans.getParcelableExtra("startPoint"));
		assertEquals(new LatLonPoint(36.0615, 120.404), plans.getParcelableExtra("endPoint"));
		Activity custom = Robolectric.buildActivity(CustomActivity.class, plans).setup().get();
		ListView rows = custom.findViewById(R.id.scrCustom_list);
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		// Only checks that at least one plan row arrives for a history entry.
		assertTrue(rows.getAdapter().getCount() > 0);
	}

	@Test
	public void slidingARowShowsDeleteWhichRemovesJustThatEntry() {
		// Three entries are seeded directly: A→B, C→D, E→F.
		SharedPreferencesUtils.put(main, "searchData", "A,36.06,120.38|B,36.07,120.39#C,36.06,120.37|D,36.065,120.4#E,36.06,120.31|F,36.07,120.31#");
		ListView list = reopenTab();
		// The middle row, the C→D entry. getChildAt indexes the visible children, which here are
		// all three rows.
		SlideView row = (SlideView) list.getChildAt(1);
		View delete = row.findViewById(R.id.holder);
		assertEquals(0, row.getScrollX());
		// A 60% leftward drag leaves the row scrolled by exactly the width of its delete holder.
		swipe(list, row, -0.6f);
		assertEquals(delete.getWidth(), row.getScrollX());
		assertEquals("删除", ((TextView) ((android.view.ViewGroup) delete).getChildAt(0)).getText().toString());
		// opening another row closes this one
		swipe(list, (SlideView) list.getChildAt(0), -0.6f);
		assertEquals(0, row.getScrollX());
		// Reopens row 1 so that its delete button is reachable again.
		swipe(list, row, -0.6f);

		delete.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", shadowOf(ask).getTitle().toString());
		// The negative button cancels, and all three entries remain.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !ask.isShowing());
		assertEquals(3, list.getAdapter().getCount());
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true; it is only used for one pass of waitFor before the saved
		// string is read.
		TestSupport.waitFor(() -> true);
		String left = SharedPreferencesUtils.getString(main, "searchData", "");
		// Only the middle C→D entry goes. The others keep their order and separators.
		assertEquals("A,36.06,120.38|B,36.07,120.39#E,36.06,120.31|F,36.07,120.31#", left);
		// The list is looked up again from the activity before the rows are counted.
		list = main.findViewById(R.id.slideCutListView);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Waits for the POI dialog with this title and taps the row with this name. */
	private static RouteSearchPoiDialog pickFrom(String title, String name) {
		// Both dialogs are the same class, so the title is what tells the start pick from the end
		// pick. isShowing keeps a closed earlier dialog from matching.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog
				&& title.equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()) && ShadowDialog.getLatestDialog().isShowing());
		RouteSearchPoiDialog dialog = (RouteSearchPoiDialog) ShadowDialog.getLatestDialog();
		ListView pois = dialog.findViewById(R.id.lvPoi);
		// the rows take the dialog's theme, so they read on its dark panel
		TextView first = pois.getAdapter().getView(0, null, pois).findViewById(android.R.id.text1);
		assertTrue(Color.luminance(first.getCurrentTextColor()) > 0.5f);
		for (int i = 0; i < pois.getCount(); i++) {
			// Adapter items are maps, and a row matches when its "title" equals the name exactly.
			if (name.equals(((Map<?, ?>) pois.getAdapter().getItem(i)).get("title"))) {
				shadowOf(pois).performItemClick(i);
				TestSupport.waitFor(() -> true);
				return dialog;
			}
		}
		// Fails, naming the place, when no row offers it.
		throw new AssertionError(name + " not offered");
	}

	/** Leaves the tab and comes back, as the frame reloads its history when shown. */
	private ListView reopenTab() {
		// Switching to the user tab and back makes the frame show again, which is when it reloads
		// the history.
		main.findViewById(R.id.layoutMain_user).performClick();
		main.findViewById(R.id.layoutMain_found).performClick();
		TestSupport.waitFor(() -> true);
		return main.findViewById(R.id.slideCutListView);
	}

	private static String rowName(ListView list, int i) {
		// The row index is the child position on screen, so it matches list order only while all
		// rows are laid out.
		return ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	/** A finger drag across the row by a fraction of its width (negative = to the left). */
	private static void swipe(ListView list, View row, float by) {
		// The drag starts at 80% of the list width, halfway down the row. On a 480px list with by
		// = -0.6, x is 384 and to is 96.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f, to = x + by * list.getWidth();
		long t = SystemClock.uptimeMillis();
		// One down event, five equal moves 10ms apart, then the up event at 60ms, all sharing one
		// downTime.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (to - x) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// Compares by the resource id the drawable came from, as in the icon table above.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
