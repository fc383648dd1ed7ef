/*
 * Robolectric tests for the 交流 tab of the main frame (the ColumFrame in the main ViewFlipper) and
 * for the CreateColum form. setUp starts the local server, sets the city to 青岛市 in both MainView
 * and Data, logs out, opens the tab and waits for the group list adapter, so each test starts on a
 * loaded list. Groups are made either directly through BaseDataService.createWayColum or through
 * the form via busGroup. rows() reads the list into "name info" strings for the tests to compare,
 * and login() registers and logs in through BaseDataService, copying the member's key and name
 * into Data.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.TestSupport;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.lulut.CreateColum;
import com.valnenix.lulut.Login;
import com.valnenix.lulut.PostActivity;
import com.valnenix.lulut.R;
import com.valnenix.lulut.RadioView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 交流 tab: columns, the city's road groups, group search, creating a group. */
@RunWith(RobolectricTestRunner.class)
public class ColumFrameTest {
	private Activity main;
	private ColumFrame frame;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		MainView.cityName = "青岛市";
		Data.getInstance().cityname = "青岛市";
		Data.getInstance().isLogin = false;
		main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.layoutMain_news).performClick();
		// After the news tab is tapped, the flipper's current view is the ColumFrame.
		frame = (ColumFrame) ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
		TestSupport.waitFor(() -> list().getAdapter() != null);
	}

	@Test
	public void columnsAndCityGroupsOpenTheirPostsAndSearchFindsGroups() throws Exception {
		BaseDataService.createWayColum(1, "闽江路", 2, 7101, "青岛市");
		BaseDataService.createWayColum(1, "胶州路", 2, 7102, "青岛市");
		String[] titles = { "合乘信息", "停车需求", "交通设施", "吐槽交通" };
		int[] columns = { R.id.scrColum_1, R.id.scrColum_2, R.id.scrColum_3, R.id.scrColum_4 };
		for (int i = 0; i < 4; i++) {
			frame.findViewById(columns[i]).performClick();
			// Each column button opens a PostActivity titled with that column's name.
			assertEquals(titles[i], postTitle(next()));
		}
		// Leaving the tab and coming back reloads the list, which makes the groups created above
		// appear.
		main.findViewById(R.id.layoutMain_home).performClick();
		main.findViewById(R.id.layoutMain_news).performClick();
		TestSupport.waitFor(() -> rows().contains("胶州路交流群 公交 7102路"));
		tapRow("闽江路交流群 公交 7101路");
		assertEquals("闽江路交流群", postTitle(next()));

		((EditText) frame.findViewById(R.id.scrColum_keyword)).setText("闽江");
		frame.findViewById(R.id.scrColum_search).performClick();
		// The search is done once every listed row starts with the keyword's road.
		TestSupport.waitFor(() -> rows().stream().allMatch(r -> r.startsWith("闽江路")));
		assertTrue(rows().contains("闽江路交流群 公交 7101路"));
	}

	@Test
	public void searchRefusesEmptyTextAndTellsWhenNothingMatches() {
		frame.findViewById(R.id.scrColum_search).performClick();
		TestSupport.waitFor(() -> "请输入要查找的路名！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) frame.findViewById(R.id.scrColum_keyword)).setText("没有这条路");
		frame.findViewById(R.id.scrColum_search).performClick();
		TestSupport.waitFor(() -> "没有找到相关的交流群！".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no match leaves the list empty.
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void createdGroupIsListed() throws Exception {
		login("13700000001");
		frame.findViewById(R.id.scrColum_create).performClick();
		Intent intent = next();
		Activity create = Robolectric.buildActivity(CreateColum.class, intent).setup().get();
		busGroup(create, "南京路", "7201");
		// The form finishes itself once the server accepts the group.
		TestSupport.waitFor(create::isFinishing);
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
		// Even a canceled result brings the tab back, and the list then reloads with the new
		// group.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> rows().contains("南京路交流群 公交 7201路"));
	}

	@Test
	public void createAsksForLoginRoadAndLineAndAnswersEachServerCode() throws Exception {
		frame.findViewById(R.id.scrColum_create).performClick();
		// Logged out, the create button starts Login.
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		login("13700000002");
		Activity create = Robolectric.buildActivity(CreateColum.class).setup().get();
		// Checks run in order: road, then bus line, then the server's answer.
		create.findViewById(R.id.tvColum_save).performClick();
		assertEquals("请输入路名！", message());
		busGroup(create, "南京路", "");
		assertEquals("请输入公交车线路！", message());
		busGroup(create, "没有这条路", "7202");
		TestSupport.waitFor(() -> "找不到您所输入的路名！".equals(message()));

		// A group that already exists for 山东路 and 7203 makes the form offer to open it, and its
		// key is kept to check the opened PostActivity.
		int key = BaseDataService.createWayColum(1, "山东路", 2, 7203, "青岛市").getInt("maincolumkey");
		busGroup(create, "山东路", "7203");
		TestSupport.waitFor(() -> "交流群已存在，是否进入交流群？".equals(message()));
		// Choosing the positive button opens the existing group's posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		Intent open = shadowOf(create).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(key, open.getIntExtra("maincolumkey", 0));
	}

	/** Picks 公交, types the road and line, and saves. */
	private static void busGroup(Activity create, String road, String line) {
		((RadioView) create.findViewById(R.id.radioSelectorView_colum)).getChildAt(1).performClick();
		// Picking child 1 of the RadioView must show the bus line field.
		assertEquals(View.VISIBLE, create.findViewById(R.id.layoutColum_bus).getVisibility());
		((EditText) create.findViewById(R.id.etColum_road)).setText(road);
		((EditText) create.findViewById(R.id.etColum_bus)).setText(line);
		create.findViewById(R.id.tvColum_save).performClick();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while no dialog has been shown.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void login(String phone) throws Exception {
		// The display name adds the phone number from index 7 onward, so 13700000001 becomes
		// 群友0001.
		BaseDataService.gr_register(phone, "群友" + phone.substring(7), "pw");
		JSONObject member = BaseDataService.gr_login(phone, "pw").getJSONObject("solution");
		Data.getInstance().memberkey = member.getString("memberkey");
		Data.getInstance().name = member.getString("name");
		Data.getInstance().isLogin = true;
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static String postTitle(Intent intent) {
		Activity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		return ((TextView) post.findViewById(R.id.Post_title)).getText().toString();
	}

	private ListView list() {
		return frame.findViewById(R.id.scrColum_list);
	}

	/** Each listed group as "title wayName". */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListView list = list();
		// A list with no adapter yet gives an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.scrRow_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.scrRow_info)).getText());
		}
		return rows;
	}

	private void tapRow(String row) {
		int i = rows().indexOf(row);
		// The row's position is passed both as the position and as the id.
		list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
	}
}
