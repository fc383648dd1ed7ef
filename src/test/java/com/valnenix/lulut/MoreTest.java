/*
 * Robolectric tests that drive the More screen through its views: each test clicks a view, takes
 * the intent the shadow recorded as started, and builds the next activity from it, so screens are
 * chained by hand. Each test starts the local server through TestSupport and begins logged out.
 * The draw test logs in by registering and logging in through BaseDataService and writing the
 * member key into the Data singleton. Loads that finish later are awaited with waitFor on a
 * condition instead of fixed sleeps.
 */
package com.valnenix.lulut;

import static com.valnenix.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.valnenix.TestSupport;
import com.valnenix.config.Define;
import com.valnenix.data.*;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.net.HttpClientUtils;

import java.util.*;

import me.maxwin.view.XListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** More (菜单 on the map home): news, the daily draw, the city picker. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The More activity under test, built anew by each test.
	 */
	private Activity more;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Data.getInstance() is state shared across screens; clearing isLogin makes the first draw
		// tap go to Login rather than Prize.
		Data.getInstance().isLogin = false;
	}

	@Test
	public void menuOpensTheNewsAndARowOpensTheServersPage() throws Exception {
		Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.caidan).performClick();
		// More is built from the intent the menu button started, so it gets the same extras the
		// home screen sends.
		more = Robolectric.buildActivity(More.class, shadowOf(main).getNextStartedActivity()).setup().get();
		XListView list = more.findViewById(R.id.xListView);
		// The XListView wraps its adapter with header and footer views; the wrapped adapter holds
		// only the news rows, so positions 0 to count-1 are news items.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() > 0);
		String[] titles = { "香港中路早高峰车流持续增加", "山东路部分路段夜间施工", "雨天出行注意安全" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) rows.getView(i, null, list).findViewById(R.id.tvMore_listTitle)).getText().toString());
		}
		// Outer positions put one header before the rows, so with three rows the footer sits at
		// position 4 (count + 1); its first child is the 查看更多 text.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(rows.getCount() + 1, null, list)).getChildAt(0);
		footer.performClick(); // 查看更多: page 2 is empty, the list stays
		// The footer text returning to 查看更多 marks the end of the page-2 request, after which the
		// row count must still be three.
		waitFor(() -> "查看更多".contentEquals(footer.getText()));
		assertEquals(titles.length, rows.getCount());

		// The second row is the one whose detail URL carries newskey=2.
		rows.getView(1, null, list).performClick();
		Activity page = Robolectric.buildActivity(NewXqActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.wv_oauth)).getLastLoadedUrl();
		assertEquals(Define.BASEADDR + "/index.php/Service/News/getNewsDetail?newskey=2", url);
		// The URL is fetched directly to check that the server's page matches the tapped title.
		assertTrue(HttpClientUtils.requestByGet1(url, new ArrayList<>()).contains("<h3>山东路部分路段夜间施工</h3>"));
	}

	@Test
	public void drawNeedsLoginAndIsRefusedTheSecondTimeADay() throws Exception {
		more = Robolectric.buildActivity(More.class).setup().get();
		more.findViewById(R.id.scrMore_prize).performClick();
		// Logged out, the draw entry starts Login instead of the draw.
		assertEquals(Login.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		BaseDataService.gr_register("13500000101", "抽奖用户", "pw");
		Data.getInstance().memberkey = BaseDataService.gr_login("13500000101", "pw").getJSONObject("solution").getString("memberkey");
		Data.getInstance().isLogin = true;
		more.findViewById(R.id.scrMore_prize).performClick();
		Activity prize = Robolectric.buildActivity(Prize.class, shadowOf(more).getNextStartedActivity()).setup().get();
		// Each entry is a regex for one draw's message: the first draw wins one of three prizes or
		// nothing, and the second on the same day is refused.
		String[] results = { "恭喜您抽中(50元加油卡|洗车券一张|停车券一张)！|很遗憾，未中奖", "今天已经抽过奖了，明天再来吧" };
		for (String result : results) {
			// The dialog is kept so the wait can spot a new one by reference, since the result
			// shows only after the request answers.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			prize.findViewById(R.id.prize_choujiang).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("抽奖结果", dialog.getTitle().toString());
			assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().matches(result));
		}
		// an answer that comes after the screen is closed shows nothing
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		prize.findViewById(R.id.prize_choujiang).performClick();
		prize.findViewById(R.id.prize_choujiang_back).performClick();
		// Spins until work is posted to the main looper (the draw's answer) or 10 seconds pass;
		// idle() then runs it, and the latest dialog must still be the one from before the tap.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cityPickerSetsTheCityAndReturnsIt() {
		more = Robolectric.buildActivity(More.class).setup().get();
		more.findViewById(R.id.scrMore_city).performClick();
		Intent pick = shadowOf(more).getNextStartedActivity();
		Activity city = Robolectric.buildActivity(City.class, pick).setup().get();
		// The province list may be added after setup, so the test waits for mianView.
		waitFor(() -> city.findViewById(R.id.mianView) != null);
		row(city.findViewById(R.id.mianView), "山东省").performClick();
		ViewGroup cities = city.findViewById(R.id.subView);
		assertEquals(List.of("青岛市", "济南市", "烟台市"), names(cities));
		row(cities, "济南市").performClick();
		// The server's city data gives 济南市 the area key 2.
		assertEquals(2, Data.getInstance().areakey);
		assertEquals("济南市", Data.getInstance().cityname);
		Intent result = shadowOf(city).getResultIntent();
		assertEquals(2, result.getIntExtra("areakey", 0));
		// The picker's result is handed back to More so its city label can be checked.
		shadowOf(more).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("选择城市（当前：济南市）", ((TextView) more.findViewById(R.id.scrMore_city)).getText().toString());
	}

	/**
	 * Reads the R.id.Name text of each child in layout order.
	 */
	private static List<String> names(ViewGroup rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.Name)).getText().toString());
		}
		return names;
	}

	private static View row(ViewGroup rows, String name) {
		// indexOf gives -1 for a missing name, and ViewGroup.getChildAt returns null for an index
		// out of range, so a missing row fails on the click that follows.
		return rows.getChildAt(names(rows).indexOf(name));
	}
}
