/*
 * Robolectric tests of the app shell. They cover LaunchActivity loading members and handing over
 * to MainFrameActivity, and the bottom tabs keeping a single frame in the ViewFlipper while
 * colouring the chosen label. They also cover the back key asking before leaving. A smoke pass
 * checks that each screen builds with a visible content view when given the extras it reads. Only
 * the launch test starts the server; the rest build activities without calling it.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.TestSupport;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.lulut.*;
import com.valnenix.lulut.activity.ChatActivity;
import com.valnenix.lulut.activity.MainChatActivity;
import com.valnenix.utils.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {

	@Test
	public void launchLoadsMembersAndOpensMainFrameAfterTwoSeconds() throws Exception {
		TestSupport.startServer();
		// Registers a member first, so the launch load has a name to find.
		BaseDataService.gr_register("13900000001", "启动用户", "pw");
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		TestSupport.waitFor(() -> Data.getInstance().getUserByName("启动用户"));
		// peek leaves the intent in place for getNextStartedActivity on the next line.
		TestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void tabsSwitchFramesAndColourTheChosenTab() {
		Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		ViewFlipper frames = main.findViewById(R.id.vf_main);
		int[] tabs = { R.id.layoutMain_home, R.id.layoutMain_found, R.id.layoutMain_news, R.id.layoutMain_user };
		int[] labels = { R.id.tvMain_home, R.id.tvMain_found, R.id.tvMain_news, R.id.tv_Main_user };
		Class<?>[] shown = { MainView.class, CustomizedFrame.class, ColumFrame.class, UserFrame.class };
		// The tabs are clicked from last to first, so home, which is shown at start, is also
		// reached by a click.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			// The flipper holds exactly one child, so switching tabs replaces the frame rather
			// than stacking frames.
			assertEquals(1, frames.getChildCount());
			assertEquals(shown[i], frames.getCurrentView().getClass());
			for (int j = 0; j < labels.length; j++) {
				int colour = ((TextView) main.findViewById(labels[j])).getCurrentTextColor();
				// The chosen label must be green rgb(139,195,74) and every other label #666666.
				assertEquals(i == j ? Color.rgb(139, 195, 74) : Color.parseColor("#666666"), colour);
			}
		}
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		// Calls onKeyDown directly. It only raises a confirm dialog, so the activity must not be
		// finishing yet.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("确定要退出程序吗?", message.getText().toString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void mainActivityShowsTheMapHome() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout layoutMain = activity.findViewById(R.id.layoutMain);
		assertTrue(layoutMain.getChildAt(0) instanceof MainView);
	}

	@Test
	public void everyScreenOpensWithItsViews() {
		Class<?>[] screens = { Aboutus.class, Agreement.class, ChangePwd.class, City.class, CreateColum.class,
				Findpwd.class, Login.class, More.class, NewPost.class, Notice.class, PersonalData.class,
				Prize.class, Registered.class, SuggestActivity.class, MainChatActivity.class };
		for (Class<?> screen : screens) {
			// These screens need no extras, so an empty Intent is enough.
			open(screen, new Intent());
		}
		// Screens that read a key from their extras are given key 1, or a value of the type they
		// read.
		open(PostActivity.class, new Intent().putExtra("maincolumkey", 1));
		open(PostListDetails.class, new Intent().putExtra("postkey", 1));
		open(MorePostlist.class, new Intent().putExtra("postkey", 1));
		open(MainState.class, new Intent().putExtra("roadinfokey", 1));
		open(NewXqActivity.class, new Intent().putExtra("newskey", 1));
		open(NoticeListDetails.class, new Intent().putExtra("noticekey", 1).putExtra("title", "通知"));
		open(VideoPlayer.class, new Intent().putExtra("video", "http://127.0.0.1:8046/upload/1.mp4"));
		open(ChatActivity.class, new Intent().putExtra("userId", "vbuy1").putExtra("Name", "甲"));
		open(ImagePagerActivity.class, new Intent().putExtra("image_urls", new String[] { "a.jpg" }));

		Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Neither class is an Activity here. Each is built on a MainActivity host with no-op
		// listeners, and only its content view is checked.
		assertNotNull(new FunctionActivity(host, v -> { }).getContentView());
		assertNotNull(new PopmenuActivity(host, v -> { }, (v, e) -> false, "香港中路").getContentView());
	}

	@SuppressWarnings("unchecked")
	private static void open(Class<?> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
		// The screen's simple name is the failure message. The check is that the content root is
		// visible after setup.
		assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content)
				.getVisibility() == View.VISIBLE);
	}
}
