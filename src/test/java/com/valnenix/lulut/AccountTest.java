/*
 * Drives the account screens (Registered, Login, Findpwd, ChangePwd, LaunchActivity and the user
 * tab of MainFrameActivity) under Robolectric against the server started in setUp, then checks
 * toasts, dialog messages, the Data singleton and saved preferences. Verification codes are never
 * shown in the app: the server prints them to System.out, the static block copies that output into
 * SMS, and sms() reads the code for a phone from there. The helpers at the bottom chain together:
 * click clears the recorded toasts and dialogs, so tap and msg see only what that click caused.
 * Each test registers its own phone number, because the server rejects a phone that is already
 * registered.
 */
package com.valnenix.lulut;

import static com.valnenix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.*;
import com.valnenix.tp.*;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.*;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.regex.Matcher;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Register, log in (by hand, at launch, by QQ), find a password. Phones 1340000xxxx. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	// the server prints each code as "SMS <phone>: <code>"
	private static final ByteArrayOutputStream SMS = new ByteArrayOutputStream();
	static {
		// The original stream is kept so output still reaches the console; every byte written
		// after this goes both there and into SMS.
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				// Server threads write here while sms() reads SMS.toString() on the test thread,
				// so both sides lock SMS.
				synchronized (SMS) {
					SMS.write(b);
				}
			}
		}));
	}

	@Before
	public void setUp() throws Exception {
		startServer();
		// Data is a process-wide singleton, so a login left by an earlier test would otherwise
		// carry into this one.
		Data.getInstance().isLogin = false;
		Data.getInstance().memberkey = "";
	}

	@Test
	public void registerFromUserTab() throws Exception {
		// Reaches registration the way a user does: user tab, then login, then the login_registe
		// link.
		Activity login = loginFromUserTab(screen(MainFrameActivity.class));
		Activity reg = open(click(login, R.id.login_registe));
		type(reg, R.id.etRegister_tel, "13400000001");
		tap(reg, R.id.tvRegister_codeSend1, "验证码发送成功！");
		// The countdown runs on the main looper's clock. After 1 simulated second the send button
		// is hidden and the timer reads 59; after 60 more seconds the countdown is over and the
		// button is back.
		idle(1000);
		assertFalse(shown(reg, R.id.tvRegister_codeSend1));
		assertEquals("59秒后可重新发送", text(reg, R.id.tvRegister_codeSend2));
		idle(60000);
		assertTrue(shown(reg, R.id.tvRegister_codeSend1));
		// The code comes from the server's printed output for this phone; the other arguments are
		// id and text pairs.
		type(reg, R.id.etRegister_code, sms("13400000001"), R.id.etRegister_name, "注册甲", R.id.etRegister_pwd1, "pw1",
				R.id.etRegister_pwd2, "pw1");
		tap(reg, R.id.tvRegister_submit, "注册成功！");
		// A successful registration closes only the registration screen, so the user lands back on
		// Login.
		assertTrue(reg.isFinishing() && !login.isFinishing());
		// Logging in directly against the server confirms that the nickname was stored with the
		// account.
		assertEquals("注册甲", BaseDataService.gr_login("13400000001", "pw1").getJSONObject("solution").get("name"));
	}

	@Test
	public void registerChecksEachField() throws Exception {
		// The fields are checked in a fixed order. Typed values stay in place between msg calls,
		// so each call fixes one field and exposes the next check.
		Activity reg = screen(Registered.class);
		int send = R.id.tvRegister_codeSend1, submit = R.id.tvRegister_submit;
		assertEquals("请输入手机号", msg(reg, send));
		assertEquals("输入的手机号格式不正确", msg(reg, send, R.id.etRegister_tel, "1340000"));
		assertEquals("请输入手机号", msg(reg, submit, R.id.etRegister_tel, ""));
		// With a valid phone but no code, the next check is the code.
		assertEquals("请输入验证码", msg(reg, submit, R.id.etRegister_tel, "13400000002"));
		tap(reg, send, "验证码发送成功！");
		String code = sms("13400000002");
		assertEquals("验证码不正确", msg(reg, submit, R.id.etRegister_code, code + "9"));
		// The correct code sent to a different phone is rejected, which shows the code is tied to
		// the phone it was sent to.
		assertEquals("验证码不正确", msg(reg, submit, R.id.etRegister_code, code, R.id.etRegister_tel, "13400000003"));
		// Switching back to the original phone, with the correct code still typed, moves on to the
		// nickname check.
		assertEquals("请输入昵称", msg(reg, submit, R.id.etRegister_tel, "13400000002"));
		assertEquals("请输入密码", msg(reg, submit, R.id.etRegister_name, "注册乙"));
		assertEquals("请输入确认密码", msg(reg, submit, R.id.etRegister_pwd1, "a"));
		assertEquals("两次密码不一致,请重新输入密码!", msg(reg, submit, R.id.etRegister_pwd2, "b"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> (text(reg, R.id.etRegister_pwd1) + text(reg, R.id.etRegister_pwd2)).isEmpty());
		// Registering this phone directly on the server first makes the app's submit get the
		// server's duplicate-name reply.
		BaseDataService.gr_register("13400000002", "先到", "x");
		type(reg, R.id.etRegister_pwd1, "a", R.id.etRegister_pwd2, "a");
		tap(reg, submit, "用户名已存在");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginFromUserTabShowsLoggedInPanel() throws Exception {
		BaseDataService.gr_register("13400000003", "登录丙", "pw3");
		Activity main = screen(MainFrameActivity.class);
		Activity login = loginFromUserTab(main);
		type(login, R.id.etLogin_name, "13400000003", R.id.etLogin_pwd, "pw3");
		click(login, R.id.login_submit);
		waitFor(login::isFinishing);
		// Result code 2 is the value the main screen receives at 178 before it switches the user
		// panel.
		assertEquals(2, shadowOf(login).getResultCode());
		// A login by hand saves the phone and password, which LaunchActivity later reads (see
		// nextLaunchLogsInFromSavedPreferences).
		assertEquals("13400000003 pw3", pref("userName") + " " + pref("userPass"));
		Data d = Data.getInstance();
		// The icon is empty for a new member, hence the trailing space in the expected string.
		assertEquals("true 登录丙 13400000003 13400000003 pw3 ",
				d.isLogin + " " + d.name + " " + d.tel + " " + d.loginName + " " + d.pwd + " " + d.icon);
		// The chat user name is "vbuy" followed by the memberkey the server returned.
		assertEquals("vbuy" + d.memberkey, pref("chatUserName"));
		// The contacts database holds three fixed entries after login; sorting by username makes
		// the concatenated order deterministic.
		Cursor c = SQLiteDatabase.openDatabase(login.getDatabasePath("lulut_contacts.db").getPath(), null, 0)
				.rawQuery("SELECT group_concat(username, ' ') FROM (SELECT username FROM contacts ORDER BY 1)", null);
		c.moveToFirst();
		assertEquals("item_groups item_new_friends item_robots", c.getString(0));
		shadowOf(main).receiveResult(login.getIntent(), 2, null);
		assertTrue(shown(main, R.id.layoutUser_user) && !shown(main, R.id.layoutUser_login));
		assertEquals("登录丙", text(main, R.id.tvUser_name));
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNoServer() throws Exception {
		BaseDataService.gr_register("13400000004", "登录丁", "pw4");
		Activity login = screen(Login.class);
		tap(login, R.id.login_submit, "请输入手机号！");
		type(login, R.id.etLogin_name, "13400000004");
		tap(login, R.id.login_submit, "请输入密码！");
		type(login, R.id.etLogin_pwd, "wrong");
		tap(login, R.id.login_submit, "用户名或密码不正确！");
		// no server: requests go to a proxy that hangs up
		ServerSocket down = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					down.accept().close();
				}
			} catch (IOException e) {
			}
		}).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + down.getLocalPort());
		System.setProperty("http.nonProxyHosts", "");
		try {
			type(login, R.id.etLogin_pwd, "pw4");
			tap(login, R.id.login_submit, Text.NetConnectFault);
		} finally {
			// Cleared in finally so later tests reach the real server even if the toast wait
			// fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
			down.close();
		}
		// None of the refused attempts may leave the member logged in.
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void nextLaunchLogsInFromSavedPreferences() throws Exception {
		BaseDataService.gr_register("13400000005", "启动戊", "pw5");
		// LaunchActivity reads userName and userPass and logs in with them, with no screen shown.
		save("userName", "13400000005", "userPass", "pw5");
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> Data.getInstance().isLogin);
		assertEquals("启动戊 pw5", Data.getInstance().name + " " + Data.getInstance().pwd);
		// a QQ account saved by a QQ login
		save("userName", "", "platform", "QQ", "uid", "launch_qq", "name", "启动QQ");
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> ("vbuy" + Data.getInstance().memberkey).equals(pref("chatUserName"))
				&& "启动QQ".equals(Data.getInstance().name));
	}

	@Test
	public void qqSignsInAndWechatNeedsItsApp() {
		// A null pwd makes ChangePwd, at the end of this test, face a member with no kept
		// password.
		Data.getInstance().pwd = null; // a new app: no password kept
		Activity login = screen(Login.class);
		// The layoutLogin_wx button only toasts here, because its client app is not installed on
		// the emulated device.
		tap(login, R.id.layoutLogin_wx, "微信客户端未安装");
		assertFalse(Data.getInstance().isLogin);
		click(login, R.id.layoutLogin_qq);
		waitFor(login::isFinishing);
		assertTrue(Data.getInstance().isLogin);
		// The layoutLogin_qq login saves platform, uid and name, plus iskey "2".
		assertEquals("QQ local_qq QQ用户 2", pref("platform") + " " + pref("uid") + " " + pref("name") + " " + pref("iskey"));
		// a QQ member has no password to change
		Activity cp = screen(ChangePwd.class);
		type(cp, R.id.etChangePwd_pwdOld, "any");
		// With no password kept, any old password typed into ChangePwd is rejected.
		tap(cp, R.id.tvChangePwd_submit, "旧密码不正确！");
	}

	@Test
	public void findPasswordFromLoginResetsThatMember() throws Exception {
		BaseDataService.gr_register("13400000006", "找回己", "old6");
		Activity login = loginFromUserTab(screen(MainFrameActivity.class));
		Activity find = open(click(login, R.id.tvLogin_forget));
		type(find, R.id.etFindpwd_tel, "13400000006");
		tap(find, R.id.tvFindpwd_codeSend1, "验证码发送成功！");
		// After the code is sent, the countdown view tvFindpwd_codeSend2 is shown.
		assertTrue(shown(find, R.id.tvFindpwd_codeSend2));
		type(find, R.id.etFindpwd_code, sms("13400000006"), R.id.etFindpwd_pwd1, "new6", R.id.etFindpwd_pwd2, "new6");
		click(find, R.id.tvFindpwd_submit);
		waitFor(find::isFinishing);
		// Logging in on the same Login screen with the new password shows the reset reached the
		// server.
		type(login, R.id.etLogin_name, "13400000006", R.id.etLogin_pwd, "new6");
		click(login, R.id.login_submit);
		waitFor(() -> Data.getInstance().isLogin);
	}

	@Test
	public void findPasswordChecksPhoneMemberCodeAndPasswords() throws Exception {
		BaseDataService.gr_register("13400000007", "找回庚", "old7");
		Activity find = screen(Findpwd.class);
		int send = R.id.tvFindpwd_codeSend1, submit = R.id.tvFindpwd_submit;
		assertEquals("请输入手机号", msg(find, send));
		assertEquals("请输入手机号", msg(find, submit));
		assertEquals("输入的手机号格式不正确", msg(find, send, R.id.etFindpwd_tel, "134"));
		// Submitting with a short phone gives a different message from the send button's message
		// at 270.
		assertEquals("手机号格式不正确", msg(find, submit));
		type(find, R.id.etFindpwd_tel, "13400000099");
		click(find, send);
		// An unregistered phone is refused by the server, so the app shows the server's reply in a
		// dialog and not a toast.
		waitFor(() -> dialog().equals("用户不存在"));
		type(find, R.id.etFindpwd_tel, "13400000007");
		tap(find, send, "验证码发送成功！");
		String code = sms("13400000007");
		assertEquals("验证码不正确", msg(find, submit, R.id.etFindpwd_code, "0"));
		// As in registration, a correct code is refused when the phone field has changed.
		assertEquals("验证码不正确", msg(find, submit, R.id.etFindpwd_code, code, R.id.etFindpwd_tel, "13400000006"));
		assertEquals("请输入新密码", msg(find, submit, R.id.etFindpwd_tel, "13400000007"));
		assertEquals("请再输一次新密码", msg(find, submit, R.id.etFindpwd_pwd1, "a"));
		assertEquals("两次密码输入不一致", msg(find, submit, R.id.etFindpwd_pwd2, "b"));
		// Code 100 on a login with the old password shows that none of the refused submissions
		// changed it.
		assertEquals(100, BaseDataService.gr_login("13400000007", "old7").getInt("code"));
	}

	public static <T extends Activity> T screen(Class<T> c) {
		// setup() runs the activity up to resumed, so its views and listeners are ready.
		return Robolectric.buildActivity(c).setup().get();
	}

	static Activity loginFromUserTab(Activity main) {
		// Switches to the user tab first; tvUser_login then starts the Login screen, which open
		// builds.
		main.findViewById(R.id.layoutMain_user).performClick();
		return open(click(main, R.id.tvUser_login));
	}

	/** Builds the screen the activity started last. */
	@SuppressWarnings("unchecked")
	public static Activity open(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// started.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// Built with the started intent so its extras reach the new screen.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static Activity click(Activity a, int id) {
		// Clearing before the click means tap and dialog() see only toasts and dialogs that this
		// click produced.
		ShadowToast.reset();
		ShadowDialog.reset();
		// performClick returns true only when a click listener is set, so this also asserts that
		// the view is wired.
		assertTrue(a.findViewById(id).performClick());
		return a;
	}

	/** Clicks and waits for the toast. */
	public static void tap(Activity a, int id, String toast) {
		click(a, id);
		// showedToast searches every toast since the reset, not only the latest one.
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	/** Types (id, text, …), clicks and returns the message of the dialog shown. */
	static String msg(Activity a, int id, Object... idText) {
		type(a, idText);
		click(a, id);
		return dialog();
	}

	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView m = d == null ? null : d.findViewById(android.R.id.message);
		// Returns "" when no dialog or message view exists, so callers can always compare strings.
		return m == null ? "" : m.getText().toString();
	}

	/** Types into the fields: id, text, id, text, … */
	public static void type(Activity a, Object... idText) {
		// Even positions hold view ids and odd positions hold texts; an odd-length argument list
		// fails with an index error.
		for (int i = 0; i < idText.length; i += 2) {
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void save(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	public static String pref(String key) {
		// Returns null for a key that was never saved.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	static void idle(long ms) {
		// Advances the main looper's fake clock by ms and runs everything due in that time, such
		// as the countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String sms(String phone) {
		String[] code = { null };
		waitFor(() -> {
			synchronized (SMS) {
				// The whole captured output is rescanned each time and the last match is kept, so
				// a resent code replaces an earlier one; the wait ends once any code for the phone
				// appears.
				Matcher sent = java.util.regex.Pattern.compile("SMS " + phone + ": (\\d+)").matcher(SMS.toString());
				while (sent.find()) {
					code[0] = sent.group(1);
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** A registered member, logged in as Login leaves Data. */
	public static JSONObject member(String phone, String name, String pwd) throws Exception {
		BaseDataService.gr_register(phone, name, pwd);
		// The memberkey comes from the server's login reply, so it matches what chat and posts
		// use.
		JSONObject m = BaseDataService.gr_login(phone, pwd).getJSONObject("solution");
		Data d = Data.getInstance();
		d.memberkey = m.getString("memberkey");
		d.name = name;
		d.tel = d.loginName = phone;
		d.pwd = pwd;
		d.icon = "";
		d.isLogin = true;
		return m;
	}
}
