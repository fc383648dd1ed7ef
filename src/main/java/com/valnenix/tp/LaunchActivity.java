/*
 * Acts as the splash screen: it initialises ShareSDK, JPush and the Universal Image Loader, then
 * schedules a switch to MainFrameActivity after two seconds. Meanwhile, background threads fetch
 * the full member list and, if login details are saved in shared preferences, log in again by
 * password, by third-party platform, or both. On a successful login (code 100) the user fields are
 * copied into the Data singleton and the user is logged in to the Easemob chat. If that chat login
 * succeeds, conversations are loaded and three fixed contacts are stored in memory and in the
 * database. These threads keep running after the splash finishes, so their results can arrive
 * after the main screen is shown.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.Constant;
import com.valnenix.lulut.DemoApplication;
import com.valnenix.lulut.DemoHXSDKHelper;
import com.valnenix.lulut.R;
import com.valnenix.lulut.controller.HXSDKHelper;
import com.valnenix.lulut.db.UserDao;
import com.valnenix.lulut.domain.User;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
	/**
	 * Built when the activity is constructed on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		setContentView(R.layout.activity_launch);

		ImageView ivImg = (ImageView) findViewById(R.id.ivImg);

		// Image files are cached under the app's own "imageloader/Cache" directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"imageloader/Cache");
		// Decoded bitmaps in the memory cache are capped at 480x800 and the memory cache is
		// limited to 2 MB. Three loader threads run below normal priority. LIFO order loads the
		// most recently requested image first. Disc cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// connectTimeout 5 s, readTimeout 30 s
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.build();

		// The loader must be initialised before any ImageLoader display call, so this runs before
		// the main screen is scheduled.
		ImageLoader.getInstance().init(config);
		// Both calls return at once because their work is posted or run on new threads.
		gotoMain();

		getAllMemberList();

	}

	public void getAllMemberList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The network call runs off the main thread. Only code 100 is handled, and any
					// other code is dropped silently.
					final JSONObject jsobj = BaseDataService.getAllMemberList();
					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// If "results" is absent, the exception is only logged and
								// parseJsonArray receives null.
								JSONArray results = null;
								try {
									results = jsobj.getJSONArray("results");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Written on the UI thread through mHandler.
								Data.getInstance().AllMemberList = JsonUtils
										.parseJsonArray(results);

							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void gotoMain() {
		// After 2000 ms the main frame starts, whether or not any login has finished. finish()
		// removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this, MainFrameActivity.class);
				LaunchActivity.this.startActivity(intent);
				LaunchActivity.this.finish();

			}
		}, 2000);

		// Each saved value defaults to the empty string, and an empty string means nothing was
		// saved.
		final String username = SharedPreferencesUtils.getString(this,
				"userName", "");
		final String userPass = SharedPreferencesUtils.getString(this,
				"userPass", "");

		final String platform = SharedPreferencesUtils.getString(this,
				"platform", "");
		final String uid = SharedPreferencesUtils.getString(this, "uid", "");
		final String name = SharedPreferencesUtils.getString(this, "name", "");

		// The password login and the platform login below are independent, so both run if both are
		// saved.
		if (!username.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					try {
						final JSONObject jsobj = BaseDataService.gr_login(
								username, userPass);
						// The "solution" object is parsed and copied into Data on the UI thread;
						// map.get(...).toString throws if a field is missing.
						if (jsobj.getInt("code") == 100) {
							final JSONObject result = jsobj
									.getJSONObject("solution");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Map map = JsonUtils.parseJson(result);
									Data.getInstance().name = map.get("name")
											.toString();

									Data.getInstance().tel = map.get("tel")
											.toString();
									Data.getInstance().loginName = map.get(
											"loginName").toString();
									Data.getInstance().pwd = map.get("pwd")
											.toString();
									Data.getInstance().icon = map.get("icon")
											.toString();
									Data.getInstance().memberkey = map.get(
											"memberkey").toString();

									Data.getInstance().isLogin = true;
									// The chat account name is the member key with a fixed prefix,
									// and the password is fixed; only onSuccess does any work.
									EMChatManager.getInstance().login(
											"vbuy" + Data.getInstance().memberkey,
											"123", new EMCallBack() {
												@Override
												public void onSuccess() {

													try {
														EMChatManager
																.getInstance()
																.loadAllConversations();
														initializeContacts();
													} catch (Exception e) {
														e.printStackTrace();
													}

												}

												@Override
												public void onError(int arg0,
														String arg1) {

												}

												@Override
												public void onProgress(int arg0,
														String arg1) {

												}
											});

								}
							});

						}

					} catch (NetConnectionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}

		// Platform login sends the saved platform, uid and name.
		if (!platform.equals("")) {

			new Thread(new Runnable() {
				public void run() {
					try {
						final JSONObject jsobj = BaseDataService.platformlogin(
								platform, uid, name);
						if (jsobj.getInt("code") == 100) {
							JSONObject solution = jsobj
									.getJSONObject("solution");
							// Unlike the password path, these Data fields are written directly on
							// this background thread, and isIndexRefresh is also reset.
							Map map = JsonUtils.parseJson(solution);

							Data.getInstance().memberkey = map.get("memberkey")
									.toString();
							Data.getInstance().name = map.get("name")
									.toString();
							Data.getInstance().tel = map.get("tel").toString();
							Data.getInstance().icon = map.get("icon")
									.toString();
							Data.getInstance().isLogin = true;
							Data.getInstance().isIndexRefresh = false;
							EMChatManager.getInstance().login(
									"vbuy" + Data.getInstance().memberkey,
									"123", new EMCallBack() {
										@Override
										public void onSuccess() {

											try {
												// This path also records the chat user name and
												// password in DemoApplication before loading
												// conversations.
												DemoApplication.getInstance()
														.setUserName(
																"vbuy"
																		+ Data.getInstance().memberkey);
												DemoApplication
														.getInstance()
														.setPassword("123");
												EMChatManager.getInstance()
														.loadAllConversations();
												initializeContacts();
											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onProgress(int arg0,
												String arg1) {

										}

										@Override
										public void onError(int arg0,
												String arg1) {

										}
									});
						}

					} catch (NetConnectionException e) {
					} catch (JSONException e) {
					}

				}
			}).start();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// JPush's onResume and onPause hooks are paired with the activity lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 初始化联系人列表
	 */
	private void initializeContacts() {
		// Three fixed pseudo-contacts are keyed by user name, so repeated runs replace entries
		// instead of duplicating them.
		Map<String, User> userlist = new HashMap<String, User>();

		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);

		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername(Constant.GROUP_USERNAME);
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put(Constant.GROUP_USERNAME, groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername(Constant.CHAT_ROBOT);
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put(Constant.CHAT_ROBOT, robotUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LaunchActivity.this);
		// The values are copied into a list in HashMap iteration order before the database save.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
}
