/*
 * Signs a user in either with a phone number and password or through QQ or WeChat authorization,
 * then records the session. Both paths call the backend on a worker thread and treat response code
 * 100 as success. On success they save credentials in shared preferences, with "iskey" marking
 * which kind of login was used. They also copy fields of the "solution" object into the Data
 * singleton and then log in to EMChatManager. That chat login's success callback seeds the contact
 * list through initializeContacts. Progress dialogs and error pop-ups go through mHandler so the
 * worker threads can raise them.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.controller.HXSDKHelper;
import com.valnenix.lulut.db.UserDao;
import com.valnenix.lulut.domain.User;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements Handler.Callback {
	private ImageView back;
	private EditText etLogin_name,etLogin_pwd;
	private TextView login_registe,tvLogin_forget,login_submit,tv;
	/**
	 * Created during field initialization on the main thread, so it is bound to the UI looper;
	 * worker threads post UI work through it.
	 */
	private Handler mHandler=new Handler();
	private ProgressDialogEx progressDlgEx;
	
	private String TAG="Login";
	/**
	 * Message codes for UIHandler; handleMessage acts only on MSG_LOGIN.
	 */
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_USERID_FOUND = 1;
	
	@Override
	protected void onDestroy() {
		// Stops ShareSDK, which authorize depends on, when this screen is destroyed.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_login);
		// The progress dialog is driven through mHandler, so both login threads can show and close
		// it.
		progressDlgEx = new ProgressDialogEx(Login.this, mHandler);
		
		
		etLogin_name=(EditText) findViewById(R.id.etLogin_name);
		etLogin_pwd=(EditText) findViewById(R.id.etLogin_pwd);
		
		back= (ImageView) findViewById(R.id.ivLogin_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		login_registe= (TextView) findViewById(R.id.login_registe);
		login_registe.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Login.this, Registered.class);
				startActivity(intent);
			}
		});
		
		tvLogin_forget= (TextView) findViewById(R.id.tvLogin_forget);
		tvLogin_forget.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Login.this, Findpwd.class);
				startActivity(intent);
			}
		});
		
		
		login_submit=(TextView) findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				final String loginName=etLogin_name.getText().toString();
				// The name is checked before the password, so at most one prompt is shown per tap.
				if(loginName.equals("")){
					DialogUtils.showPopMsgInHandleThread(Login.this,
							mHandler, "请输入手机号！");
				}else{
					final String loginPwd=etLogin_pwd.getText().toString();
					if(loginPwd.equals("")){
						DialogUtils.showPopMsgInHandleThread(Login.this,
								mHandler, "请输入密码！");
					}else{
						// The network call runs off the main thread. The finally block closes the
						// progress dialog whatever the outcome.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
											//设置显示
									progressDlgEx.simpleModeShowHandleThread();
									
									JSONObject jsobj = BaseDataService.gr_login(loginName, loginPwd);
									
									// Code 100 is success and 101 is a general failure. Any other
									// value is reported as a wrong name or password.
									int code = jsobj.getInt("code");
									if (code==100) {
										jsobj.getString("message");
										final JSONObject result = jsobj.getJSONObject("solution");
										//切换主线程
										mHandler.post(new Runnable() {									
											@Override
											public void run() {
												//保存登录状态
												SharedPreferencesUtils.put(Login.this, "userName", loginName);
												SharedPreferencesUtils.put(Login.this, "userPass", loginPwd);
												// "1" records a password login; platformlogin writes
												// "2" for a third-party login.
												SharedPreferencesUtils.put(Login.this, "iskey", "1");
												
												//保存元素据
												Map map= JsonUtils.parseJson(result);
												
												// Each of these keys must be present in solution,
												// since a missing one makes toString throw
												// NullPointerException.
												Data.getInstance().memberkey=map.get("memberkey").toString();
												Data.getInstance().name=map.get("name").toString();
												Data.getInstance().tel=map.get("tel").toString();
												Data.getInstance().loginName=map.get("loginName").toString();
												Data.getInstance().pwd=map.get("pwd").toString();
												Data.getInstance().icon=map.get("icon").toString();
												
												Data.getInstance().isLogin=true;
												// Result code 2 goes back to the caller. The chat
												// login below is started after finish and completes
												// only through its callback.
												setResult(2);
												finish();
												//环信
												EMChatManager.getInstance().login("vbuy"+Data.getInstance().memberkey, "YOUR_CHAT_PASSWORD", new EMCallBack(){
													@Override
													public void onSuccess() {
														try{
															// On success the same chat credentials are stored on
															// the application object, conversations are loaded
															// and the fixed contacts are created.
															DemoApplication.getInstance().setUserName("vbuy"+Data.getInstance().memberkey);
														    DemoApplication.getInstance().setPassword("YOUR_CHAT_PASSWORD");
														    EMChatManager.getInstance().loadAllConversations();
														    // 处理好友和群组
														    initializeContacts();
														}catch (Exception e){
														    e.printStackTrace();
														}
													}
													@Override
													public void onProgress(int progress, String status) {}
														
													@Override
													public void onError(int code, String message) {}										
												});
												
											}
										});
									}else if (code==101) {
										DialogUtils.showPopMsgInHandleThread(Login.this,
												mHandler, "登录失败！");
									}else {
										DialogUtils.showPopMsgInHandleThread(Login.this,
												mHandler, "用户名或密码不正确！");
									}
								} catch (NetConnectionException e) {
									// Connection and parse failures each show their own pop-up
									// text from Text.
									DialogUtils.showPopMsgInHandleThread(
											Login.this, mHandler, Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(
											Login.this, mHandler, Text.ParseFault);
									e.printStackTrace();
								}finally {
								 //取消显示
			                     progressDlgEx.closeHandleThread();
			                     }
							}	
						}).start();
					}					
				}
			}
		});	
		
		/** 第三方登陆 */

		View QQ = findViewById(R.id.layoutLogin_qq);
		QQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both third-party buttons go through authorize, passing the platform name that
				// the backend receives.
				authorize(new QQ(Login.this), "QQ");
			}
		});
		
		View WX = findViewById(R.id.layoutLogin_wx);
		WX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断微信登陆
				IWXAPI api = WXAPIFactory.createWXAPI(Login.this,"YOUR_WECHAT_APP_ID");
				// WeChat authorization is tried only when the WeChat app is installed and supports
				// the API; otherwise a pop-up is shown.
				boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
				if(!sIsWXAppInstalledAndSupported){
					DialogUtils.showPopMsgInHandleThread(Login.this,
							mHandler, "微信客户端未安装");
				}else{
					authorize(new Wechat(Login.this), "WeChat");
				}					
			}
		});

 
	}
	
	
	/**
	 * If the platform already holds a valid session with a user id, the backend login starts at
	 * once. Otherwise a listener is attached and showUser requests the account info, and the
	 * user-info callback starts the same login.
	 */
	private void authorize(Platform plat,final String key) {
		Log.i(TAG, "authorize执行了");
		if (plat != null) {
			if(plat.isValid()) {
				String userId = plat.getDb().getUserId();
				String  name = plat.getDb().getUserName();
				// A null nickname is sent to the backend as an empty string.
				if (name == null) name = "";
				String userIcon = plat.getDb().getUserIcon();

				if (userId != null) {
					// Sends MSG_USERID_FOUND to this activity's handleMessage, which takes no
					// action for that code.
					UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
					TelephonyManager phoneMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					
					platformlogin(key, userId, name);
					return;
				}
			}
					
			plat.setPlatformActionListener(new PlatformActionListener() {
				public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {				
					   // Only the user-info action leads to a backend login. Errors are printed
					   // and a cancel does nothing.
					   if (action == Platform.ACTION_USER_INFOR) {
						String userId = platform.getDb().getUserId();
						String name =  platform.getDb().getUserName();
						if (name == null) name = "";
						String userIcon =  platform.getDb().getUserIcon();			
						platformlogin(key, userId, name);
					}
				}
				
				public void onError(Platform arg0, int arg1, Throwable arg2) {arg2.printStackTrace();}
				public void onCancel(Platform arg0, int arg1) {}
			});
			plat.SSOSetting(true);
			// Requests the current account's info; the result arrives in onComplete above.
			plat.showUser(null);
		}		
	}
	
	/********************************第三方登录接口************************************/
	private void platformlogin(final String platform,final String uid, final String name){
			// Sends the platform name, platform user id and nickname to the backend on a worker
			// thread. Unlike the password path, preferences and Data are written on this thread.
			// Any code other than 100 only closes the progress dialog.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						progressDlgEx.simpleModeShowHandleThread();
						JSONObject jsobj = BaseDataService.platformlogin(platform, uid, name); 
						int code = jsobj.getInt("code");
						if(code==100){
							//保存登录状态
							SharedPreferencesUtils.put(Login.this, "platform", platform);
							SharedPreferencesUtils.put(Login.this, "uid", uid);
							SharedPreferencesUtils.put(Login.this, "name", name);
							// "2" marks a third-party login; platform, uid and name are saved
							// alongside it.
							SharedPreferencesUtils.put(Login.this, "iskey", "2");
							
							//接收并保存用户数据
							JSONObject solution = jsobj.getJSONObject("solution");
							Map map= JsonUtils.parseJson(solution);
							
							Data.getInstance().memberkey=map.get("memberkey").toString();
							Data.getInstance().name=map.get("name").toString();
							Data.getInstance().tel=map.get("tel").toString();
							Data.getInstance().icon=map.get("icon").toString();
							Data.getInstance().isLogin=true;
							Data.getInstance().isIndexRefresh=false;
							
							// The push alias is set to the member key, with no tags.
							JPushInterface.setAliasAndTags(Login.this, map.get("memberkey").toString(), null);
							
							//环信
							EMChatManager.getInstance().login("vbuy"+Data.getInstance().memberkey, "YOUR_CHAT_PASSWORD", new EMCallBack(){
								@Override
								public void onSuccess() {
									try{
										DemoApplication.getInstance().setUserName("vbuy"+Data.getInstance().memberkey);
									    DemoApplication.getInstance().setPassword("YOUR_CHAT_PASSWORD");
									    EMChatManager.getInstance().loadAllConversations();
									    // 处理好友和群组
									    initializeContacts();
									}catch (Exception e){
									    e.printStackTrace();
									}
								}
								@Override
								public void onProgress(int progress, String status) {}
									
								@Override
								public void onError(int code, String message) {}										
							});
												
							// finish is called from the worker thread after the chat login starts,
							// and no result code is set on this path.
							finish();
						}				
					} catch (NetConnectionException e) {
						DialogUtils.showPopMsgInHandleThread(
								Login.this, mHandler, Text.NetConnectFault);
						e.printStackTrace();
					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(
								Login.this, mHandler, Text.ParseFault);
						e.printStackTrace();
					}finally {
					 //取消显示
                     progressDlgEx.closeHandleThread();
                     }
				}
			}).start();
		}


	/**
	 * 初始化联系人列表
	 */
	private void initializeContacts() {
	    // Builds three fixed pseudo-contacts for new-friend requests, group chat and the robot,
	    // each keyed by its username so there is one entry per key. Their nicknames come from
	    // string resources. The map is handed to the chat helper as the in-memory contact list,
	    // and the same users are saved through UserDao.
	    Map<String, User> userlist = new HashMap<String,User>();
	    // 添加user"申请与通知"
	    User newFriends = new User();
	    newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
	    String strChat = getResources().getString(R.string.Application_and_notify);
	    newFriends.setNick(strChat);
	    
	    userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
	    // 添加"群聊"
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
	    ((DemoHXSDKHelper)HXSDKHelper.getInstance()).setContactList(userlist);
	    // 存入db
	    UserDao dao = new UserDao(Login.this);
	    List<User> users = new ArrayList<User>(userlist.values());
	    dao.saveContactList(users);
	
	}
	
	
	
	private String userId,userName,userIcon,userKey;
	@Override
	public boolean handleMessage(Message msg) {
		// Only MSG_LOGIN shows a toast, built from R.string.logining and msg.obj; every message
		// returns false.
		switch (msg.what) {

			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}break;
	
		}
		return false;
	}
}
