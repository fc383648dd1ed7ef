/*
 * Drives a road group's posts end to end: the PostActivity list with pages of 10, the refresh
 * header, the load-more footer and keyword search; writing a post in NewPost with photos (picker,
 * then crop) and a video; and PostListDetails with images, video, replies and the MorePostlist
 * page of replies. Each test makes its own group with group(), using a bus number no other test
 * uses, so post counts do not mix between tests. login() registers on the server and fills Data
 * directly, without the Login screen. List rows are read by calling the adapter's getView, not
 * from a laid-out list.
 */
package com.valnenix.lulut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.TestSupport;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainView;
import com.valnenix.utils.ImagePagerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A group's posts (PostActivity/PostList), writing a post (NewPost), a post and its replies (PostListDetails). */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Posts are filed under the city name, and the screens read it both from MainView and from
		// Data, so both are set.
		MainView.cityName = "青岛市";
		Data.getInstance().cityname = "青岛市";
		Data.getInstance().isLogin = false;
		// ImageLoader is a singleton that refuses a second init, hence the check.
		if (!ImageLoader.getInstance().isInited()) { // LaunchActivity does this at the start
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	@Test
	public void postsComeNewestFirstByPagesAndRefresh() throws Exception {
		// Eleven posts: the first page holds 10, newest first, so 帖子11 to 帖子2; the footer then
		// adds 帖子1 as the 11th row.
		int key = group(7301);
		login("13700000011");
		for (int i = 1; i <= 11; i++) {
			post(key, "帖子" + i, "内容" + i);
		}
		Activity posts = openPosts(key);
		TestSupport.waitFor(() -> titles(posts).size() == 10);
		assertEquals("帖子11", titles(posts).get(0));
		assertEquals("帖子2", titles(posts).get(9));
		// The tvPost_xiaohongdain view is visible on the newest row.
		assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.tvPost_xiaohongdain).getVisibility());
		footer(posts);
		TestSupport.waitFor(() -> titles(posts).size() == 11);
		assertEquals("帖子1", titles(posts).get(10));
		post(key, "帖子12", "内容12");
		// After 帖子12 is posted, refreshing reloads only the first page: 帖子12 on top and 10 rows,
		// not 12.
		header(posts);
		TestSupport.waitFor(() -> "帖子12".equals(titles(posts).get(0)));
		assertEquals(10, titles(posts).size());
	}

	@Test
	public void emptyGroupShowsEmptyViewAndSearchNeedsAKeyword() throws Exception {
		int key = group(7302);
		Activity posts = openPosts(key);
		// An empty group shows the llayout view and hides the list.
		TestSupport.waitFor(() -> posts.findViewById(R.id.llayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, posts.findViewById(R.id.xListView).getVisibility());

		login("13700000012");
		post(key, "停车位出租", "小区车位");
		post(key, "早高峰", "停车难");
		post(key, "修路", "绕行");
		// An empty keyword only toasts and runs no search.
		search(posts, "");
		TestSupport.waitFor(() -> "请输入要查找的内容！".equals(ShadowToast.getTextOfLatestToast()));
		search(posts, "停车");
		TestSupport.waitFor(() -> titles(posts).size() == 2);
		// "停车" matches the title of 停车位出租 and the content of 早高峰, so search covers content too;
		// the newer post comes first.
		assertEquals(List.of("早高峰", "停车位出租"), titles(posts));
		assertEquals(View.VISIBLE, posts.findViewById(R.id.xListView).getVisibility());
	}

	@Test
	public void newPostWithPhotosAndVideoIsPublishedAndListed() throws Exception {
		int key = group(7401);
		login("13700000021");
		Activity posts = openPosts(key);
		posts.findViewById(R.id.Post_fatie).performClick();
		// The started intent is kept so the NewPost result can be delivered back to this screen at
		// 705.
		Intent intent = shadowOf(posts).getNextStartedActivity();
		NewPost newPost = Robolectric.buildActivity(NewPost.class, intent).setup().get();
		((EditText) newPost.findViewById(R.id.Newpost_title)).setText("中山路施工");
		((EditText) newPost.findViewById(R.id.Newpost_content)).setText("请绕行");
		addPhoto(newPost, R.id.Newpost_img1);
		addPhoto(newPost, R.id.Newpost_img2);
		// After the second photo, its delete button is shown.
		assertEquals(View.VISIBLE, newPost.findViewById(R.id.Newpost_delet2).getVisibility());
		addVideo(newPost);
		newPost.findViewById(R.id.Newpost_post).performClick();
		TestSupport.waitFor(newPost::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Result code 22 is what PostActivity receives at 705 before the new post shows in its
		// list.
		assertEquals(22, shadowOf(newPost).getResultCode());

		shadowOf(posts).receiveResult(intent, 22, null);
		TestSupport.waitFor(() -> titles(posts).contains("中山路施工"));
		// postkey() opens the top row to read its postkey; the server stores images as one
		// comma-separated string, 2 entries here.
		JSONObject sent = BaseDataService.getPostDetail(postkey(posts, 0)).getJSONObject("result");
		assertEquals(2, sent.getString("imgs").split(",").length);
		assertTrue(sent.getString("video").length() > 0);
	}

	@Test
	public void newPostNeedsLoginTitleAndContentAndTakesThreePhotos() throws Exception {
		Activity posts = openPosts(group(7402));
		posts.findViewById(R.id.Post_fatie).performClick();
		// While logged out, the write button starts Login instead of NewPost.
		assertEquals(Login.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());

		login("13700000022");
		NewPost newPost = Robolectric.buildActivity(NewPost.class).setup().get();
		newPost.findViewById(R.id.Newpost_post).performClick();
		TestSupport.waitFor(() -> "请输入标题！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) newPost.findViewById(R.id.Newpost_title)).setText("标题");
		newPost.findViewById(R.id.Newpost_post).performClick();
		TestSupport.waitFor(() -> "请输入内容！".equals(ShadowToast.getTextOfLatestToast()));

		addPhoto(newPost, R.id.Newpost_img1);
		addPhoto(newPost, R.id.Newpost_img2);
		addPhoto(newPost, R.id.Newpost_img3);
		newPost.findViewById(R.id.Newpost_img1).performClick();
		// With all three slots filled, tapping a slot shows the limit dialog instead of the
		// picker.
		assertEquals("最多上传3张图片！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Deleting the first photo moves the rest down, from 3 to 2, so the third delete button
		// hides and the second stays.
		newPost.findViewById(R.id.Newpost_delet1).performClick();
		assertEquals(View.GONE, newPost.findViewById(R.id.Newpost_delet3).getVisibility());
		assertEquals(View.VISIBLE, newPost.findViewById(R.id.Newpost_delet2).getVisibility());
		newPost.findViewById(R.id.Newpost_img3).performClick();
		// Slot 3 is empty again, so tapping it offers the photo dialog.
		assertEquals("上传照片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	@Config(shadows = RemoteVideo.class)
	public void postDetailShowsPhotosVideoAndTakesAReply() throws Exception {
		int key = group(7501);
		String author = login("13700000031");
		// Photos are passed as maps with a "path" key, the form addPost and addPostComment take.
		List<Map<String, String>> photos = List.of(Map.of("path", file("a.jpg")), Map.of("path", file("b.jpg")));
		post(key, "香港中路积水", "雨后积水", photos, file("v.mp4"));
		login("13700000032");
		Activity posts = openPosts(key);
		TestSupport.waitFor(() -> titles(posts).size() == 1);
		// memberkey now belongs to the second member, who writes the two replies below.
		int member = Integer.parseInt(Data.getInstance().memberkey), postkey = postkey(posts, 0);
		BaseDataService.addPostComment(member, "一张图", postkey, List.of(Map.of("path", file("c.jpg"))));
		// The second reply reuses the first photo, giving three images in it.
		BaseDataService.addPostComment(member, "三张图", postkey, List.of(photos.get(0), photos.get(1), photos.get(0)));
		row(posts, 0).performClick();
		Activity detail = Robolectric.buildActivity(PostListDetails.class, shadowOf(posts).getNextStartedActivity())
				.setup().get();
		TestSupport.waitFor(() -> "香港中路积水".equals(text(detail, R.id.tvPost_title)));
		// layoutPost_comment appears once the replies have loaded.
		TestSupport.waitFor(() -> detail.findViewById(R.id.layoutPost_comment).getVisibility() == View.VISIBLE);
		assertEquals(author, text(detail, R.id.tvPost_name));
		// The time is shown as "yyyy-MM-dd HH:mm".
		assertTrue(text(detail, R.id.tvPost_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("雨后积水", text(detail, R.id.tvPost_content));

		ViewGroup images = detail.findViewById(R.id.layoutPost_image);
		assertEquals(2, images.getChildCount());
		// Tapping the post's second image opens the pager at "2/2".
		images.getChildAt(1).findViewById(R.id.ivNearD_imgView_image).performClick();
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("2/2", text(pager, R.id.tvPager_index));
		((ViewGroup) detail.findViewById(R.id.layoutPost_main)).getChildAt(0).findViewById(R.id.ivNearD_imgView_image)
				.performClick();
		pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("1/1", text(pager, R.id.tvPager_index));
		// the video's frame is fetched off the main thread
		TestSupport.waitFor(() -> RemoteVideo.fetchedOn != null);
		// Only set by the shadowed setDataSource, so this checks the video frame was not fetched
		// on the main looper's thread.
		assertTrue(RemoteVideo.fetchedOn != Looper.getMainLooper().getThread());
		((ViewGroup) detail.findViewById(R.id.layoutPost_video)).getChildAt(0).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		// The video extra is the stored path prefixed with Define.BASEADDR1.
		assertTrue(video.getStringExtra("video").startsWith(Define.BASEADDR1));
		Robolectric.buildActivity(VideoPlayer.class, video).setup();

		detail.findViewById(R.id.tvPost_replay).performClick();
		// The reply button opens the reply panel; a successful send adds a third reply row and
		// hides the panel again.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutPost_all).getVisibility());
		((EditText) detail.findViewById(R.id.etPost_text)).setText("已经退了");
		detail.findViewById(R.id.tvPost_send).performClick();
		TestSupport.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.layoutPost_main)).getChildCount() == 3);
		View comment = ((ViewGroup) detail.findViewById(R.id.layoutPost_main)).getChildAt(2);
		assertEquals("已经退了", ((TextView) comment.findViewById(R.id.tvNearC_viewContent)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.layoutPost_all).getVisibility());
	}

	@Test
	public void replyNeedsLoginAndTextAndMoreListsCommentsByPages() throws Exception {
		int key = group(7502);
		login("13700000041");
		int member = Integer.parseInt(Data.getInstance().memberkey);
		post(key, "评论多", "内容");
		// Page 1 with size 10 of this fresh group holds only this post, so entry 0 is it.
		int postkey = BaseDataService.getPostList(key, 1, 10, "青岛市", "").getJSONArray("results")
				.getJSONObject(0).getInt("postkey");
		for (int i = 1; i <= 7; i++) {
			BaseDataService.addPostComment(member, "评论" + i, postkey, i == 1 ? List.of(Map.of("path", file("c.jpg"))) : List.of());
		}
		// Turned off only for the first tap on reply, which must start Login; then turned back on.
		Data.getInstance().isLogin = false;
		Activity detail = Robolectric.buildActivity(PostListDetails.class, new Intent().putExtra("postkey", postkey))
				.setup().get();
		detail.findViewById(R.id.tvPost_replay).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Data.getInstance().isLogin = true;
		detail.findViewById(R.id.tvPost_replay).performClick();
		detail.findViewById(R.id.tvPost_send).performClick();
		TestSupport.waitFor(() -> "请输入评论内容！".equals(ShadowToast.getTextOfLatestToast()));

		TestSupport.waitFor(() -> detail.findViewById(R.id.layoutPost_comment).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.layoutPost_more).performClick();
		Activity more = Robolectric.buildActivity(MorePostlist.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// The more page lists 6 replies per page, oldest first, with the one photo on 评论1; the
		// footer loads 评论7 as the seventh row.
		TestSupport.waitFor(() -> rows(more, R.id.tvNearC_viewContent).size() == 6);
		assertEquals("评论1", rows(more, R.id.tvNearC_viewContent).get(0));
		assertEquals(1, ((ViewGroup) row(more, 0).findViewById(R.id.tvNearC_viewimage)).getChildCount());
		footer(more);
		TestSupport.waitFor(() -> rows(more, R.id.tvNearC_viewContent).size() == 7);
		assertEquals("评论7", rows(more, R.id.tvNearC_viewContent).get(6));
	}

	/** Records the thread that fetches a remote video's frame. */
	@Implements(MediaMetadataRetriever.class)
	public static class RemoteVideo extends ShadowMediaMetadataRetriever {
		/**
		 * Static so the test thread can read what the worker thread set; it is assigned on each
		 * call.
		 */
		static Thread fetchedOn;

		@Implementation
		protected void setDataSource(String uri, Map<String, String> headers) {
			// Records the calling thread, then leaves the rest to Robolectric's own shadow.
			fetchedOn = Thread.currentThread();
			super.setDataSource(uri, headers);
		}
	}

	/** Taps the photo slot, 从相册选择, and answers the picker and the crop as they return. */
	private static void addPhoto(Activity screen, int slot) {
		screen.findViewById(slot).performClick();
		// The positive button is the album choice. The wait covers a picker started later rather
		// than directly in the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// Answers the picker with a media Uri; the app then starts a crop, which is answered with
		// a 250×250 bitmap in the "data" extra.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
	}

	/** Taps the video button, 从相册选择, and answers with the media store Uri of a recorded video. */
	private static void addVideo(Activity screen) throws Exception {
		screen.findViewById(R.id.textView3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals("video/*", pick.getType());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		// Inserting a row into the media store yields a DATA path; three bytes are written there
		// so the file behind the Uri exists.
		Uri uri = screen.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		Cursor stored = screen.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null,
				null, null);
		stored.moveToFirst();
		File video = new File(stored.getString(0));
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static void search(Activity posts, String keyword) {
		posts.findViewById(R.id.Post_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Activity openPosts(int key) {
		return Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("maincolumkey", key)
				.putExtra("floatg", 1).putExtra("streetName", "香港中路")).setup().get();
	}

	private static int group(int bus) throws Exception {
		// Creates the group on the server and returns its maincolumkey, which the post helpers use
		// as key.
		return BaseDataService.createWayColum(1, "香港中路", 2, bus, "青岛市").getInt("maincolumkey");
	}

	private static void post(int key, String title, String content) throws Exception {
		post(key, title, content, List.of(), "");
	}

	private static void post(int key, String title, String content, List<?> photos, String video) throws Exception {
		BaseDataService.addPost(Integer.parseInt(Data.getInstance().memberkey), key, title, content, "青岛市",
				photos, video);
	}

	/** Registers and logs in as Login does; returns the member's name. */
	private static String login(String phone) throws Exception {
		// The name is "帖友" plus the last four digits: "13700000011".substring(7) is "0011", giving
		// "帖友0011".
		BaseDataService.gr_register(phone, "帖友" + phone.substring(7), "pw");
		JSONObject member = BaseDataService.gr_login(phone, "pw").getJSONObject("solution");
		Data.getInstance().memberkey = member.getString("memberkey");
		Data.getInstance().name = member.getString("name");
		Data.getInstance().isLogin = true;
		return member.getString("name");
	}

	private static String file(String name) throws Exception {
		// A new temp directory per call lets tests reuse names such as a.jpg without clashing.
		File f = new File(Files.createTempDirectory("forum").toFile(), name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListAdapter rowsAdapter(Activity screen) {
		// XListView wraps the data adapter in a HeaderViewListAdapter; unwrapping counts only post
		// rows and leaves out the header and footer.
		return ((HeaderViewListAdapter) ((XListView) screen.findViewById(R.id.xListView)).getAdapter())
				.getWrappedAdapter();
	}

	private static View row(Activity screen, int i) {
		// A null convertView makes the adapter build a fresh row on each call, with the current
		// data and listeners.
		return rowsAdapter(screen).getView(i, null, screen.findViewById(R.id.xListView));
	}

	private static List<String> titles(Activity posts) {
		return rows(posts, R.id.tvPost_listTitle);
	}

	/** The text of each row's view id. */
	private static List<String> rows(Activity screen, int id) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < rowsAdapter(screen).getCount(); i++) {
			rows.add(((TextView) row(screen, i).findViewById(id)).getText().toString());
		}
		return rows;
	}

	private static int postkey(Activity posts, int i) {
		// Clicking the row starts PostListDetails; taking that intent also removes it from the
		// started queue.
		row(posts, i).performClick();
		return shadowOf(posts).getNextStartedActivity().getIntExtra("postkey", 0);
	}

	/** Taps the refresh header. */
	private static void header(Activity screen) {
		XListView list = screen.findViewById(R.id.xListView);
		// Position 0 of the wrapping adapter is the refresh header.
		list.getAdapter().getView(0, null, list).performClick();
	}

	/** Taps 查看更多 in the load-more footer. */
	private static void footer(Activity screen) {
		XListView list = screen.findViewById(R.id.xListView);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0)
				.performClick();
	}
}
