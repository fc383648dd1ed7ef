/*
 * Builds the user-profile panel: it inflates the layout, wires each row to a screen that mostly
 * requires a login, and switches between a logged-in and a logged-out view based on the shared
 * Data singleton. show() and onResume() first draw the cached name and icon, then showPersonal()
 * fetches the profile on a worker thread and posts the result back through mHandler. Changing the
 * avatar runs gallery() or camera(), then crop(); onActivityResult() chains these steps by request
 * code and finally saves a scaled JPEG and uploads it on another worker thread. Logging out clears
 * the login flag, the chat session and the saved credentials.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.Aboutus;
import com.valnenix.lulut.Agreement;
import com.valnenix.lulut.ChangePwd;
import com.valnenix.lulut.Login;
import com.valnenix.lulut.Notice;
import com.valnenix.lulut.PersonalData;
import com.valnenix.lulut.R;
import com.valnenix.lulut.SuggestActivity;
import com.valnenix.lulut.activity.MainChatActivity;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFrame extends WindowsBase {
	
	/**
	 * Holds the most recently constructed frame; the constructor assigns it.
	 */
	public static UserFrame mUserFrame = null;

	private String fileUlr;
	private Bitmap bm;
	/**
	 * Request codes for the avatar flow. Other screens here are launched with code 0, which
	 * matches none of these, so their results only refresh the view.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CAMERA = 1;// 从相机中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	/**
	 * Bound to the thread that constructs the frame; worker threads post UI changes and popups
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private int hasUseVipTrail;
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutUser_login;
	private TextView tvUser_login;
	private LinearLayout layoutUser_user;
	private TextView tvUser_name;
	private TextView tvUser_logout;
	private TextView layoutUser_score;
	private RoundAngleImageView ivUser_image;
	/**
	 * Raw list of maps passed to the avatar upload; each crop result clears it and adds one entry.
	 */
	private List listImage = new ArrayList();
	private LinearLayout layoutUser_feedback;
	private LinearLayout layoutUser_pwd;
	private LinearLayout layoutUser_chang_pwd;
	private LinearLayout layoutUser_yjfk;
	private LinearLayout layoutUser_xieyi;
	private LinearLayout layoutUser_guanyuwomen;

	public UserFrame(Context context) {
		super(context);
		// Assigned before inflation, so the static reference exists even if a later step in the
		// constructor throws.
		mUserFrame = this;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.frame_user, null);
		addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		progressDlgEx = new ProgressDialogEx(getContext(),mHandler);
		

		layoutUser_login = (LinearLayout)findViewById(R.id.layoutUser_login);
		tvUser_login = (TextView)findViewById(R.id.tvUser_login);
		layoutUser_user = (LinearLayout)findViewById(R.id.layoutUser_user);
		tvUser_name = (TextView)findViewById(R.id.tvUser_name);
		tvUser_logout = (TextView)findViewById(R.id.tvUser_logout);
		layoutUser_score = (TextView)findViewById(R.id.layoutUser_score);
		ImageView ivUser_xiaoxi = (ImageView)findViewById(R.id.ivUser_xiaoxi);
		ivUser_xiaoxi.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The flag is cleared and the dot hidden before chat opens, so show() will not
				// turn the dot back on until hasMesage is set again.
				if(Data.getInstance().isLogin){
					Data.getInstance().hasMesage=false;
					LinearLayout poit=(LinearLayout)findViewById(R.id.unread_dot);
					poit.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(getContext(), MainChatActivity.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
			}
		});
		ivUser_image = (RoundAngleImageView)findViewById(R.id.ivUser_image);
		// Both sides come from the same 40dp value, so the avatar area is square.
		int w=DensityUtil.dip2px(getContext(),40);
		int h=DensityUtil.dip2px(getContext(),40);
		ivUser_image.setParam(w, h);
		//设置图片的角度
		ivUser_image.setArc(true, true, true, true);
		ivUser_image.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					// The positive button picks from the gallery and the negative button takes a
					// photo; the dialog has no cancel button.
					new AlertDialog.Builder(getContext()).setTitle("提示")
					.setPositiveButton("手机相册", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							gallery();
						}
					})
					.setNegativeButton("拍照", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							camera();
						}
					}).show();
				}
				else{
					// Without a login the avatar cannot be changed, so only a popup appears.
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "尚未登录！");
				}
			}
		});
		
		layoutUser_feedback = (LinearLayout) findViewById(R.id.layoutUser_feedback);
		layoutUser_feedback.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), PersonalData.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}else {
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
			}
		});
		tvUser_login.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Login.class);
				Activity ac = (Activity)getContext();
				ac.startActivityForResult(intent, 0);
			}
		});
		tvUser_logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Local state is reset first so the panel switches right away, then the chat
				// session ends and the saved login keys are overwritten with empty strings rather
				// than removed.
				Data.getInstance().isLogin = false;
				layoutUser_login.setVisibility(View.VISIBLE);
				layoutUser_user.setVisibility(View.GONE);
				tvUser_logout.setVisibility(View.GONE);
				Data.getInstance().isIndexRefresh = false;
				ivUser_image.setImageResource(R.drawable.wode_1);
				EMChatManager.getInstance().logout();
				SharedPreferencesUtils.put(getContext(), "userName", "");
				SharedPreferencesUtils.put(getContext(), "userPass", "");
				SharedPreferencesUtils.put(getContext(), "platform", "");
				SharedPreferencesUtils.put(getContext(), "uid", "");
				SharedPreferencesUtils.put(getContext(), "name", "");
				if("platform" != null){
					Platform qzone = ShareSDK.getPlatform(getContext(),QQ.NAME);
					qzone.removeAccount();
				}
			}
		});
		layoutUser_pwd = (LinearLayout) findViewById(R.id.layoutUser_pwd);
		layoutUser_pwd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					// Opened with startActivity, so no result comes back and this screen does not
					// trigger a refresh through onActivityResult.
					Intent intent = new Intent();
					intent.setClass(getContext(), Notice.class);
					getContext().startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
			}
		});
		layoutUser_chang_pwd = (LinearLayout) findViewById(R.id.layoutUser_chang_pwd);
		layoutUser_chang_pwd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), ChangePwd.class);
					getContext().startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
			}
		});
		layoutUser_yjfk = (LinearLayout) findViewById(R.id.layoutUser_yjfk);
		layoutUser_yjfk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), SuggestActivity.class);
					getContext().startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getContext(), Login.class);
					Activity ac = (Activity)getContext();
					ac.startActivityForResult(intent, 0);
				}
			}
		});
		layoutUser_xieyi = (LinearLayout) findViewById(R.id.layoutUser_xieyi);
		layoutUser_xieyi.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Agreement.class);
				getContext().startActivity(intent);
			}
		});
		layoutUser_guanyuwomen = (LinearLayout) findViewById(R.id.layoutUser_guanyuwomen);
		layoutUser_guanyuwomen.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Aboutus.class);
				getContext().startActivity(intent);
				
			}
		});
		
		//关于我们--分享
		TextView aboutus_fenxiang = (TextView)findViewById(R.id.aboutus_fenxiang);
		aboutus_fenxiang.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// ShareSDK is initialized on every tap before the share is built.
				ShareSDK.initSDK(getContext());
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权  
				oks.disableSSOWhenAuthorize();
				//title标题
				oks.setTitle("路堵么");
				//titleUrl是标题的网络链接
				oks.setTitleUrl(Define.LUDUME);
				//text是分享文本
				oks.setText("一款基于交通地理信息的治堵APP");
				//分享网络图片
				oks.setImageUrl(Define.LUDUME+"/"+"logo.png");
				// Title link, page URL and site URL all use Define.LUDUME; the image is logo.png
				// under the same base.
				oks.setUrl(Define.LUDUME);
				//comment是我对这条分享的评论
				oks.setComment("");
				//siteUrl是分享此内容的网站地址
				oks.setSiteUrl(Define.LUDUME);
				// 启动分享GUI
				oks.show(getContext());
			}
		});
		// Draws the first view from whatever login state Data holds when the frame is built.
		show();
	}
	
	
	
	/**
	 * Switches the two panels by login state. When logged in, it shows cached values at once and
	 * then starts a server refresh.
	 */
	public void show() {
		if(Data.getInstance().isLogin){
			// The dot is only turned on here; it is hidden when the message icon is clicked.
			if(Data.getInstance().hasMesage){
				LinearLayout poit=(LinearLayout)findViewById(R.id.unread_dot);
				poit.setVisibility(View.VISIBLE);
			}
			layoutUser_login.setVisibility(View.GONE);
			layoutUser_user.setVisibility(View.VISIBLE);
			tvUser_logout.setVisibility(View.VISIBLE);
			//获取用户名
			String name = Data.getInstance().name; 
			tvUser_name.setText(name);
			//获取用户图片名称
			String icon = Data.getInstance().icon;
			try {
				// The icon is a path appended to BASEADDR1. Any loader error is printed, and the
				// rest of the view still updates.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivUser_image, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showPersonal();
		}
		else{
			layoutUser_login.setVisibility(View.VISIBLE);
			layoutUser_user.setVisibility(View.GONE);
			tvUser_logout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs the network call off the UI thread and applies the result on mHandler's thread, because
	 * views may only be touched there.
	 */
	private void showPersonal(){
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_getUser(Data.getInstance().memberkey);
					// Only code 100 updates the view; any other code, a network failure or a JSON
					// error leaves the cached values on screen.
					if(jsobj.getInt("code") == 100){
						mHandler.post(new Runnable(){
							public void run() {
								try {
									final JSONObject result = jsobj.getJSONObject("result");
									Map map=JsonUtils.parseJson(result);
									String icon = map.get("icon").toString();
									String name = map.get("name").toString();
									final String score = map.get("score").toString();
									// Writing the name back to Data lets the next show() or
									// onResume() display it before its own fetch returns.
									Data.getInstance().name=map.get("name").toString();
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivUser_image, Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									layoutUser_score.setText(score);
									tvUser_name.setText(name);
								}catch (JSONException e) {
									e.printStackTrace();
								}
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

	/**
	* 相册
	*/
	public void gallery()
	{
		//激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any image type can be picked; the chosen item's Uri comes back in the result's data.
		intent.setType("image/*");
		//开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		((Activity)this.getContext()).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	/**
  *拍照
  */
	public void camera()
	{
		//激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//判断存储卡是否可以用，可用进行存储
		if (hasSdcard())
		{
			// Without a mounted card no output file is set. onActivityResult checks the card
			// again, and then also skips the crop.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		((Activity)this.getContext()).startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	
	/**
  *裁剪
  */
	private void crop(Uri uri)
	{
		// This intent is started with PHOTO_REQUEST_CUT, so onActivityResult sends its result to
		// the upload branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The Uri is either the gallery pick or the camera's temp file.
		intent.setDataAndType(uri, "image/*");
		//下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// no face detection
		// return-data makes the cropper put the bitmap into the result's "data" extra, which the
		// PHOTO_REQUEST_CUT branch reads.
		intent.putExtra("return-data", true);
		//开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		((Activity)this.getContext()).startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
  * 判断sdcard是否被挂载
  */
	private boolean hasSdcard()
	{
		// A card mounted read-only reports a different state and counts as absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, so a login made in a launched screen updates the panel. When
		// logged in, this already starts one profile fetch.
		show();
		// A result code of 3 starts a second profile fetch in addition to the one show() began.
		if(resultCode == 3){
			showPersonal();
		}
		
		if(resultCode == 2){
			show();
		}
		
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A cancelled gallery pick returns no data, so no crop starts.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// A cancelled capture never starts a crop.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (hasSdcard()){
					// Reuses the fixed path that camera() passed as EXTRA_OUTPUT, because the
					// capture result is read from that file.
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != Activity.RESULT_CANCELED) {
				fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				// crop() asks for 250x250 output; the bitmap is scaled to 150x150 before it is
				// saved and shown.
				bm = (Bitmap) data.getParcelableExtra("data");
				bm=ImageUtils.scaleBitmap(bm,150,150);
				Environment.getExternalStorageDirectory().getPath();
				// Saved at quality 100 to a fixed file in the external storage root, overwriting
				// the previous avatar upload file.
				ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath()+"/"+"temp_touxiang.jpg", bm, bm.getWidth(), bm.getHeight(), 100);
				ivUser_image.setImageBitmap(bm);
				Map map = new HashMap();
				map.put("path", Environment.getExternalStorageDirectory().getPath()+"/"+"temp_touxiang.jpg");
				map.put("bitmap", bm);
				// The upload sends listImage, so this entry, holding both the saved path and the
				// bitmap, is what reaches the server; an earlier upload's entry is dropped first.
				listImage.clear();
				listImage.add(map);
				new Thread(new Runnable(){

					public void run() {
						try {
							// The progress dialog is opened from the worker through its
							// handler-thread method, and the finally block closes it on every
							// path, including exceptions.
							progressDlgEx.simpleModeShowHandleThread();
							final JSONObject jsobj = BaseDataService.gr_seticon(new Integer(Data.getInstance().memberkey), listImage);
							// On success the popup and the profile refresh are posted to the UI
							// thread. On failure the popup is sent straight from the worker using
							// the handler-aware helper.
							if(jsobj.getInt("code") == 100){
								mHandler.post(new Runnable(){

									public void run() {
										DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "头像修改成功！");
										showPersonal();
									}
								});
							}
							else{
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "头像修改失败！");
							}
						}catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		}
	}
	
	@Override
	public void onResume() {
		// Mirrors show(), but toggles the separate login, name and logout views instead of the two
		// panels.
		if(Data.getInstance().isLogin){
			if(Data.getInstance().hasMesage){
				LinearLayout poit=(LinearLayout)findViewById(R.id.unread_dot);
				poit.setVisibility(View.VISIBLE);
			}
			tvUser_login.setVisibility(View.GONE);
			tvUser_name.setVisibility(View.VISIBLE);
			tvUser_logout.setVisibility(View.VISIBLE);
			//获取用户名
			String name = Data.getInstance().name; 
			tvUser_name.setText(name);
			//获取用户图片名称
			String icon = Data.getInstance().icon;
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivUser_image, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			showPersonal();
		}
		else{
			tvUser_login.setVisibility(View.VISIBLE);
			tvUser_logout.setVisibility(View.GONE);
			tvUser_name.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the unread dot without checking the login state or hasMesage.
	 */
	public void showPoit(){
		LinearLayout poit=(LinearLayout)findViewById(R.id.unread_dot);
		poit.setVisibility(View.VISIBLE);
	}
}
