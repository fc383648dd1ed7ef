/*
 * Drives private messages: from a post's tvPost_msg button into ChatActivity, and from the user
 * tab's message icon into the MainChatActivity conversation list, including the login checks. Chat
 * partners are addressed as "vbuy" plus their memberkey, and their names come from the member list
 * the app loads at launch, so launch() waits until Data knows the last member. Members are created
 * directly on the server with password "pw8", which login() then types into the real Login screen.
 * Both lists are read through android.R.id.text1 and text2, joined as "name|text".
 */
package com.valnenix.lulut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.TestSupport;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.lulut.activity.ChatActivity;
import com.valnenix.lulut.activity.MainChatActivity;
import com.valnenix.tp.LaunchActivity;
import com.valnenix.tp.MainFrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Data.getInstance().isLogin = false;
		Data.getInstance().memberkey = "";
	}

	@Test
	public void messageTheAuthorOfAPost() throws Exception {
		// The reader is registered before the launch, so the member list loaded at launch includes
		// him.
		member("13800000002", "读者八二");
		launch("读者八二");
		// The author is registered after the launch, yet the title check at 442 still expects the
		// author's name.
		String author = member("13800000001", "作者八一"); // registered after the app started
		int postkey = post(author);
		login("13800000002");
		Activity post = openPost(postkey);
		post.findViewById(R.id.tvPost_msg).performClick();
		Intent next = shadowOf(post).getNextStartedActivity();
		// The chat partner id is "vbuy" plus the author's memberkey.
		assertEquals("vbuy" + author, next.getStringExtra("userId"));
		Activity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		assertEquals("作者八一", text(chat, R.id.tvChat_title));
		send(chat, "你好，路况如何？");
		// The sender's own messages are labelled "我". Sending also empties the input field,
		// checked at 445.
		assertEquals("我|你好，路况如何？", row(chat, R.id.lvChat_list, 0));
		assertEquals("", text(chat, R.id.etChat_msg));
	}

	@Test
	public void conversationsListTheOtherAndTheLastMessage() throws Exception {
		String author = member("13800000011", "作者八三");
		member("13800000012", "读者八四");
		launch("读者八四");
		// The main screen is built while logged out and switched to the user tab; the login that
		// follows is what the message icon checks.
		Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.layoutMain_user).performClick();
		login("13800000012");
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "vbuy" + author).putExtra("Name", "作者八三")).setup().get();
		send(chat, "第一条");
		send(chat, "第二条");
		Activity list = openMessages(main);
		// A conversation row shows the other member and the latest message, here the second one.
		assertEquals("作者八三|第二条", row(list, R.id.lvChatMain_list, 0));
		// Tapping the row starts a ChatActivity, which is built from the intent it started.
		shadowOf(rows(list, R.id.lvChatMain_list)).performItemClick(0);
		chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("作者八三", text(chat, R.id.tvChat_title));
		assertEquals("我|第一条", row(chat, R.id.lvChat_list, 0));
		assertEquals("我|第二条", row(chat, R.id.lvChat_list, 1));

		// 读者退出，作者在同一应用登录后，收到的消息在其会话中
		main.findViewById(R.id.tvUser_logout).performClick();
		assertEquals(Login.class.getName(), openMessagesLoggedOut(main));
		login("13800000011");
		list = openMessages(main);
		// On the same app, the author now sees the conversation from the other side, named after
		// the reader.
		assertEquals("读者八四|第二条", row(list, R.id.lvChatMain_list, 0));
		shadowOf(rows(list, R.id.lvChatMain_list)).performItemClick(0);
		chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Received messages are labelled with the sender's name, not "我".
		assertEquals("读者八四|第一条", row(chat, R.id.lvChat_list, 0));
	}

	@Test
	public void loginFirstNoMessageToOneselfNoEmptyMessage() throws Exception {
		String author = member("13800000021", "作者八五");
		int postkey = post(author);
		// 未登录：私信和消息都先去登录
		Activity post = openPost(postkey);
		post.findViewById(R.id.tvPost_msg).performClick();
		// While logged out, the message button starts Login instead of a chat.
		assertEquals(Login.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.layoutMain_user).performClick();
		assertEquals(Login.class.getName(), openMessagesLoggedOut(main));

		// 自己的帖子没有私信；没有会话时显示暂无消息；空消息不发送
		login("13800000021");
		// On one's own post the message button is hidden.
		assertEquals(View.GONE, openPost(postkey).findViewById(R.id.tvPost_msg).getVisibility());
		Activity list = openMessages(main);
		// With no conversations, the tvChatMain_empty view is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvChatMain_empty).getVisibility());
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "vbuy1").putExtra("Name", "甲")).setup().get();
		// A message of only spaces is refused with a toast and adds no row, and no conversation
		// appears at 501.
		send(chat, "  ");
		assertEquals("请输入消息内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(chat, R.id.lvChat_list).getCount());
		assertEquals(0, rows(openMessages(main), R.id.lvChatMain_list).getCount());
	}

	/** A post by the member, created as NewPost does; returns its postkey. */
	private static int post(String memberkey) throws Exception {
		// Group 1 with no photos and no video; memberkey is parsed because addPost takes a numeric
		// member.
		return BaseDataService.addPost(Integer.parseInt(memberkey), 1, "前方施工", "绕行", "青岛市", new ArrayList(), "")
				.getInt("postkey");
	}

	/** Registers a member and returns its memberkey (as the server's member list gives it). */
	private static String member(String phone, String name) throws Exception {
		// Code 100 marks a successful registration.
		assertEquals(100, BaseDataService.gr_register(phone, name, "pw8").getInt("code"));
		org.json.JSONArray all = BaseDataService.getAllMemberList().getJSONArray("results");
		for (int i = 0; i < all.length(); i++) {
			// Matching is by name, so each test gives its members names that no other member has.
			if (name.equals(all.getJSONObject(i).getString("name"))) {
				return all.getJSONObject(i).get("memberkey").toString();
			}
		}
		throw new AssertionError(name);
	}

	/** Starts the app so it loads the member list that names chat partners. */
	private static void launch(String lastMember) {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// getUserByName is polled because the member list loads on a worker thread after launch.
		TestSupport.waitFor(() -> Data.getInstance().getUserByName(lastMember));
	}

	private static void login(String phone) {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etLogin_name)).setText(phone);
		((EditText) login.findViewById(R.id.etLogin_pwd)).setText("pw8");
		login.findViewById(R.id.login_submit).performClick();
		TestSupport.waitFor(login::isFinishing);
	}

	private static Activity openPost(int postkey) {
		Activity post = Robolectric.buildActivity(PostListDetails.class, new Intent().putExtra("postkey", postkey))
				.setup().get();
		// The post loads off the main thread, so the wait holds until its title is filled in.
		TestSupport.waitFor(() -> text(post, R.id.tvPost_title).equals("前方施工"));
		return post;
	}

	private static Activity openMessages(Activity main) {
		main.findViewById(R.id.ivUser_xiaoxi).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Also asserts that the icon opened the list, and not Login, because a member is logged
		// in.
		assertEquals(MainChatActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainChatActivity.class, next).setup().get();
	}

	private static String openMessagesLoggedOut(Activity main) {
		main.findViewById(R.id.ivUser_xiaoxi).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void send(Activity chat, String message) {
		((EditText) chat.findViewById(R.id.etChat_msg)).setText(message);
		chat.findViewById(R.id.btnChat_send).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView rows(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// populateItems lays out the adapter's rows so getChildAt can return them without a real
		// screen.
		shadowOf(list).populateItems();
		return list;
	}

	private static String row(Activity activity, int id, int i) {
		View row = rows(activity, id).getChildAt(i);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}
}
