/*
 * Drives the user tab of MainFrameActivity, and the screens it opens, under Robolectric against
 * the local server that setUp starts. Each test checks both the views and, through BaseDataService
 * calls and the server's own lists, what the server stored. Most tests first create a member, and
 * most then open the tab through userTab, which sets the main field that the avatar helpers read.
 * Results of started activities are fed back by hand with receiveResult or callOnActivityResult,
 * so each test spells out the order in which the app sees them.
 */
package com.valnenix.tp;

import static com.valnenix.lulut.AccountTest.*;
import static com.valnenix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cn.sharesdk.tencent.qq.QQ;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valnenix.config.Define;
import com.valnenix.data.*;
import com.valnenix.lulut.*;
import com.valnenix.lulut.activity.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The 我的 tab and the screens it opens. Phones 1340000xxxx. */
@RunWith(RobolectricTestRunner.class)
public class UserAreaTest {
	/**
	 * The activity that userTab, image, avatarFrom and started act on; a test must set it before
	 * calling them.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		startServer();
		// Data.getInstance() gives one object for the whole run, so a login left by an earlier
		// test would otherwise put the tab in its signed-in layout.
		Data.getInstance().isLogin = false;
	}

	private void userTab() {
		main = screen(MainFrameActivity.class);
		main.findViewById(R.id.layoutMain_user).performClick();
	}

	/**
	 * The cast fails if the round image holds a drawable that is not a BitmapDrawable.
	 */
	private Bitmap image() {
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivUser_image)).getDrawable()).getBitmap();
	}

	/**
	 * The avatar flow's files, temp_photo.jpg and temp_touxiang.jpg, lie in the root of external
	 * storage.
	 */
	private static File sd(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	@Test
	public void loggedOutUserTabSendsEachItemToLogin() {
		userTab();
		assertTrue(shown(main, R.id.layoutUser_login));
		assertTrue(text(main, R.id.tvUser_login).contains("登录"));
		for (int id : new int[] { R.id.layoutUser_feedback, R.id.layoutUser_pwd, R.id.layoutUser_chang_pwd,
				R.id.layoutUser_yjfk, R.id.ivUser_xiaoxi }) {
			// Each item is started for a result, and popping it here leaves the next item's start
			// for the next pass.
			Intent next = shadowOf(click(main, id)).getNextStartedActivityForResult().intent;
			assertEquals(Login.class.getName(), next.getComponent().getClassName());
		}
		tap(main, R.id.ivUser_image, "尚未登录！");
	}

	@Test
	public void userTabShowsServerProfileAndLogoutClearsAccount() throws Exception {
		// the sign-in stand-in's QQ member, with an icon
		String key = BaseDataService.platformlogin("QQ", "local_qq", "QQ用户").getJSONObject("solution").getString("memberkey");
		// The member made above has uid local_qq and name QQ用户, the pair Platform.showUser stores
		// for QQ, so the QQ button below signs into it; this file becomes its 150x150 icon.
		File jpeg = File.createTempFile("icon", ".jpg");
		Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(jpeg));
		BaseDataService.gr_seticon(Integer.parseInt(key), List.of(Map.of("path", jpeg.getPath())));
		Activity launch = screen(LaunchActivity.class);
		// The launch screen starts the next one by itself, so the test waits for that start before
		// opening it.
		waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
		main = open(launch);
		main.findViewById(R.id.layoutMain_user).performClick();
		Activity login = open(click(main, R.id.tvUser_login));
		click(login, R.id.layoutLogin_qq);
		waitFor(login::isFinishing);
		// The login result comes back as RESULT_CANCELED, yet the tab must still switch to its
		// signed-in layout.
		shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(shown(main, R.id.layoutUser_user));
		String url = Define.BASEADDR1 + icon(key);
		// The shown bitmap counts as the server icon once the image loader's memory cache holds
		// that same bitmap under the icon's URL.
		waitFor(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(image()));
		assertEquals("QQ用户", text(main, R.id.tvUser_name));
		assertEquals("0", text(main, R.id.layoutUser_score));
		// The QQ sign-in leaves a QQ account in place, which logout must remove below.
		assertTrue(new QQ(main).isValid());
		// signed in to chat: a message sent makes a conversation on the messages screen
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "vbuy0").putExtra("Name", "零")).setup().get();
		type(chat, R.id.etChat_msg, "你好");
		click(chat, R.id.btnChat_send);
		assertTrue(conversations() > 0);

		// Logout must undo all of it: the flag, the layout, the saved credentials, the chat
		// conversations and the QQ account.
		click(main, R.id.tvUser_logout);
		assertFalse(Data.getInstance().isLogin);
		assertTrue(shown(main, R.id.layoutUser_login));
		// Joining the five preferences and comparing the result with "" requires each of them to
		// be empty.
		assertEquals("", pref("userName") + pref("userPass") + pref("platform") + pref("uid") + pref("name"));
		assertEquals(0, conversations());
		assertFalse(new QQ(main).isValid());
	}

	@Test
	public void avatarFromGalleryIsCroppedSavedAndUploaded() throws Exception {
		JSONObject m = member("13400000011", "头像辛", "pw");
		userTab();
		// changed twice in one session: each change sends one picture, the icon
		for (int round = 0; round < 2; round++) {
			// Clears earlier toasts so that round 1 waits for its own success toast, not round
			// 0's.
			ShadowToast.reset();
			Intent pick = avatarFrom(AlertDialog.BUTTON_POSITIVE);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri photo = Uri.parse("content://media/external/images/media/7");
			// Feeds back the picked photo, after which the app must start the crop on that same
			// URI.
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
			Intent crop = started();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(photo, crop.getData());
			Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
			shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			waitFor(() -> ShadowToast.showedToast("头像修改成功！"));
			if (round == 0) { // later the tab also loads the uploaded icon, at its own size
				Bitmap shown = image();
				// The 250x250 crop is shown at 150x150, the size the saved file decodes to below.
				assertEquals("150x150", shown.getWidth() + "x" + shown.getHeight());
			}
			File saved = sd("temp_touxiang.jpg");
			byte[] jpeg = Files.readAllBytes(saved.toPath());
			Bitmap shown = BitmapFactory.decodeFile(saved.getPath());
			// jpeg[0] & 255 turns the signed byte into 0 to 255 (a byte of -40 gives 216, hex d8),
			// so the file must begin with ffd8 and decode to 150x150.
			assertEquals("ffd8 150x150", Integer.toHexString(jpeg[0] & 255) + Integer.toHexString(jpeg[1] & 255) + " "
					+ shown.getWidth() + "x" + shown.getHeight());
			String url = Define.BASEADDR1 + icon(m.getString("memberkey"));
			// The server serves the icon at BASEADDR1 plus the path gr_getUser reports, and its
			// bytes must equal the saved file exactly.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(Arrays.equals(jpeg, in.readAllBytes()));
			}
			// then the tab shows the icon the server now holds
			waitFor(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
					.contains(image()));
		}
	}

	@Test
	public void avatarFromCameraNeedsACardAndCancelsStopTheFlow() throws Exception {
		member("13400000012", "头像壬", "pw");
		userTab();
		Intent camera = avatarFrom(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// no card mounted: no file asked for, nothing cropped
		assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertNull(started());
		// with a card (the host has no media provider to start it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// From here the camera's answer goes straight to onActivityResult with request code 1: a
		// cancel must start nothing, and an OK starts the crop of temp_photo.jpg.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertNull(started());
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
		Intent crop = started();
		assertEquals(Uri.fromFile(sd("temp_photo.jpg")), crop.getData());
		shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);
		// The crop's cancel is delivered both as the reply to the recorded crop intent and
		// directly with request code 2; neither may start anything or save temp_touxiang.jpg.
		shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		assertNull(started());
		assertFalse(sd("temp_touxiang.jpg").exists());
	}

	@Test
	public void nicknameIsSavedAndRefreshesTheUserTab() throws Exception {
		member("13400000013", "昵称癸", "pw");
		userTab();
		Activity pd = open(click(main, R.id.layoutUser_feedback));
		// The screen fills the nickname in from the server, so the test waits for it before
		// clearing the field.
		waitFor(() -> text(pd, R.id.etPD_nick).equals("昵称癸"));
		type(pd, R.id.etPD_nick, "");
		tap(pd, R.id.tvPD_save, "请输入昵称！");
		type(pd, R.id.etPD_nick, "新昵称");
		tap(pd, R.id.tvPD_save, "修改成功！");
		assertTrue(pd.isFinishing());
		// The editor finishes with result code 3, and handing that code to main is what refreshes
		// the name on the tab.
		assertEquals(3, shadowOf(pd).getResultCode());
		shadowOf(main).receiveResult(pd.getIntent(), 3, null);
		waitFor(() -> text(main, R.id.tvUser_name).equals("新昵称"));
	}

	@Test
	public void noticesNewestFirstOpenTheirDetailOrShowTheEmptyView() throws Exception {
		member("13400000014", "通知子", "pw");
		userTab();
		Activity notice = open(click(main, R.id.layoutUser_pwd));
		ListView list = notice.findViewById(R.id.xListView);
		// The adapter wraps the notice rows with a header at position 0, so the two notices sit at
		// 1 and 2 and the footer at 3, four positions in all.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		String titles = "";
		View row = null;
		for (int i = 1; i <= 2; i++) {
			row = list.getAdapter().getView(i, null, list);
			titles += ((TextView) row.findViewById(R.id.tvNotice_listTitle)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvNotice_listDate)).getText() + ",";
		}
		assertEquals("每日抽奖活动 2015-06-05 09:00,路堵么上线啦 2015-06-01 10:00,", titles);
		// 查看更多: the short first page held every notice, none is added again
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0);
		footer.performClick();
		waitFor(() -> "查看更多".contentEquals(footer.getText()));
		assertEquals(4, list.getAdapter().getCount());
		// row is still the last one read, the older notice, whose detail is checked next.
		row.performClick();
		Activity detail = open(notice);
		waitFor(() -> text(detail, R.id.tvNotice_detailsTitle).equals("路堵么上线啦"));
		assertEquals("2015-06-01 10:00", text(detail, R.id.tvNotice_detailsDate));
		assertTrue(text(detail, R.id.tvNotice_detailsContent).startsWith("        欢迎使用路堵么！"));

		// serverList gives the list held in the server object, so emptying it leaves the next
		// notice screen with none; the finally block puts the notices back for the other tests.
		List<JSONObject> notices = serverList("notices"), saved = new ArrayList<JSONObject>(notices);
		notices.clear();
		try {
			Activity empty = open(click(main, R.id.layoutUser_pwd));
			// With no notices the screen shows its empty layout in place of the list.
			waitFor(() -> shown(empty, R.id.llayout));
			assertFalse(shown(empty, R.id.xListView));
		} finally {
			notices.addAll(saved);
		}
	}

	@Test
	public void changedPasswordLogsInAtTheLoginItOpens() throws Exception {
		member("13400000015", "改密丑", "old");
		userTab();
		Activity cp = open(click(main, R.id.layoutUser_chang_pwd));
		type(cp, R.id.etChangePwd_pwdOld, "old", R.id.etChangePwd_pwd, "new", R.id.etChangePwd_pwdNew, "new");
		tap(cp, R.id.tvChangePwd_submit, "修改成功！");
		// After success the screen starts the next activity and finishes; that activity must be
		// Login.
		waitFor(() -> shadowOf(cp).peekNextStartedActivity() != null);
		assertTrue(cp.isFinishing());
		assertTrue(open(cp) instanceof Login);
		// The server must now take the new password.
		assertEquals(100, BaseDataService.gr_login("13400000015", "new").getInt("code"));
	}

	@Test
	public void changePasswordChecksEachFieldAndTheServer() throws Exception {
		JSONObject m = member("13400000016", "改密寅", "old");
		Activity cp = screen(ChangePwd.class);
		String[][] steps = { { "", "", "", "请输入旧密码！" }, { "bad", "", "", "旧密码不正确！" }, { "old", "", "", "请输入新密码！" },
				{ "old", "a", "b", "密码输入不一致！" }, { "old", "a", "a", "请稍后重试！" } };
		// the last: changed meanwhile elsewhere, the server refuses it
		BaseDataService.gr_changePwd(m.getInt("memberkey"), "old", "other");
		// Each row is typed over the previous one in the same open screen; the last row passes
		// every check on the screen, so only the server's refusal, set up by the change to "other"
		// above, can bring its toast.
		for (String[] s : steps) {
			type(cp, R.id.etChangePwd_pwdOld, s[0], R.id.etChangePwd_pwd, s[1], R.id.etChangePwd_pwdNew, s[2]);
			tap(cp, R.id.tvChangePwd_submit, s[3]);
		}
		// A refused change keeps the screen open.
		assertFalse(cp.isFinishing());
	}

	@Test
	public void feedbackIsRefusedEmptyAndKeptByTheServer() throws Exception {
		JSONObject m = member("13400000017", "反馈卯", "pw");
		userTab();
		Activity suggest = open(click(main, R.id.layoutUser_yjfk));
		// Two spaces count as empty input.
		type(suggest, R.id.scrSuggest_content, "  ");
		tap(suggest, R.id.scrSuggest_submit, "请输入您的意见！");
		type(suggest, R.id.scrSuggest_content, "红灯太长");
		tap(suggest, R.id.scrSuggest_submit, "提交成功，感谢您的反馈！");
		assertTrue(suggest.isFinishing());
		List<JSONObject> kept = serverList("feedbacks");
		// The feedback just sent is the last entry in the server's list.
		JSONObject last = kept.get(kept.size() - 1);
		assertEquals(m.getString("memberkey") + " 红灯太长", last.getString("memberkey") + " " + last.getString("content"));
	}

	@Test
	public void agreementAndAboutOpenAndBothShareTheAppPage() {
		userTab();
		assertTrue(open(click(main, R.id.layoutUser_xieyi)) instanceof Agreement);
		Activity about = open(click(main, R.id.layoutUser_guanyuwomen));
		assertTrue(about instanceof Aboutus);
		// The share starts a chooser around an ACTION_SEND intent, which shared unwraps.
		Intent send = shared(click(main, R.id.aboutus_fenxiang));
		assertEquals("路堵么", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("一款基于交通地理信息的治堵APP " + Define.LUDUME, send.getStringExtra(Intent.EXTRA_TEXT));
		// The about screen shares the link alone, without the slogan the tab puts before it.
		send = shared(click(about, R.id.aboutus_fenxiang));
		assertEquals("路堵么", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Define.LUDUME, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the round image and picks 手机相册 (positive) or 拍照 (negative). */
	private Intent avatarFrom(int button) {
		click(main, R.id.ivUser_image);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Waits until the chosen source has been started for a result, then pops that start.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		return started();
	}

	private Intent started() {
		// Gives null when nothing was started for a result, which the tests use to prove that a
		// result started nothing.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	private static Intent shared(Activity a) {
		// Pops the chooser that the share started; its EXTRA_INTENT is the ACTION_SEND intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The conversations the messages screen lists for the chat user signed in. */
	private static int conversations() {
		// Builds a fresh messages screen on each call, so the count follows the current state, for
		// example 0 after logout.
		ListView list = screen(MainChatActivity.class).findViewById(R.id.lvChatMain_list);
		return list.getAdapter().getCount();
	}

	private static String icon(String memberkey) throws Exception {
		// Only the path is returned; callers put Define.BASEADDR1 before it to get the URL.
		return BaseDataService.gr_getUser(memberkey).getJSONObject("result").getString("icon");
	}

	/** A list the server stand-in keeps. */
	@SuppressWarnings("unchecked")
	private static List<JSONObject> serverList(String name) throws Exception {
		// Reads a private field by reflection from the server object that start returns for
		// BASEADDR's port; the cast is unchecked, so a field of another type fails only when it is
		// used.
		Field f = server.LulutServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (List<JSONObject>) f.get(server.LulutServer.start(URI.create(Define.BASEADDR).getPort()));
	}
}
