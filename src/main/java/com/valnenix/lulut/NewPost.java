/*
 * Composes and submits a new post with a title, content, up to three cropped photos and one video.
 * Photos come from the gallery or the camera and go through a square crop. Each is then scaled,
 * saved as a JPEG and stored as a map in listBm, which showImg and showDelete mirror by index onto
 * three image slots and their delete buttons. A picked or recorded video's file path is kept in
 * Video0, and a frame from it is shown as a thumbnail. Submit checks the text, calls
 * BaseDataService.addPost on a worker thread, and on code 100 returns result 22 and closes.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPost extends Activity {

	private ImageView Post_back;
	private InputMethodManager imm;
	private EditText Newpost_title;
	private EditText Newpost_content;
	private int memberkey;
	private int maincolumkey;
	private String cityName;
	private Handler mHandler = new Handler();
	private Context mContext;
	private ProgressDialogEx progressDlgEx;
	private ImageView Newpost_img1;
	private ImageView Newpost_img2;
	private ImageView Newpost_img3;
	/**
	 * The three photo slots in on-screen order; slot i shows the bitmap of listBm entry i.
	 */
	private List listImgview;
	/**
	 * Each entry is a map with "path" (the saved JPEG file) and "bitmap" (the scaled image), kept
	 * in slot order. Its size is the number of chosen photos, held to at most 3 by the slot click
	 * handler.
	 */
	private List listBm = new ArrayList();
	private Bitmap bm;
	private ImageView textView3;
	/**
	 * Path of the chosen video, sent with the post. It is empty until a video is picked, and each
	 * new pick replaces it, so only one video is posted.
	 */
	private String Video0 = "";
	// 拍照(图片)相关变量
	private static final int VIDEO_CAPTURE = 0;// 拍视频
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 剪切
	/**
	 * Name of the full-size camera photo written at the root of external storage before it is
	 * cropped.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private String fileUlr;

	/**
	 * Delete buttons paired by index with listImgview; button i is shown only while slot i holds a
	 * photo.
	 */
	private List listDeletview;
	private ImageView Newpost_delet1;
	private ImageView Newpost_delet2;
	private ImageView Newpost_delet3;
	private ImageView video_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_newpost);




		 // Keeps the keyboard from opening when the screen first appears.
		 this.getWindow().setSoftInputMode(  
		               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  


		Newpost_title = (EditText) findViewById(R.id.Newpost_title);
		Newpost_content = (EditText) findViewById(R.id.Newpost_content);

		textView3 = (ImageView) findViewById(R.id.textView3);

		// 图片显示控件
		listImgview = new ArrayList();
		Newpost_img1 = (ImageView) findViewById(R.id.Newpost_img1);
		Newpost_img2 = (ImageView) findViewById(R.id.Newpost_img2);
		Newpost_img3 = (ImageView) findViewById(R.id.Newpost_img3);

		listImgview.add(Newpost_img1);
		listImgview.add(Newpost_img2);
		listImgview.add(Newpost_img3);

		// 删除按钮
		listDeletview = new ArrayList();
		Newpost_delet1 = (ImageView) findViewById(R.id.Newpost_delet1);
		Newpost_delet2 = (ImageView) findViewById(R.id.Newpost_delet2);
		Newpost_delet3 = (ImageView) findViewById(R.id.Newpost_delet3);

		listDeletview.add(Newpost_delet1);
		listDeletview.add(Newpost_delet2);
		listDeletview.add(Newpost_delet3);

		// 设置加载框
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// Column key sent with the post; it is 0 when the caller passes none.
		maincolumkey = getIntent().getIntExtra("maincolumkey", 0);

		// 返回按钮
		Post_back = (ImageView) findViewById(R.id.Newpost_back);
		Post_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		textView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVideo();
			}
		});

		for (int m = 0; m < listImgview.size(); m++) {
			final ImageView imgview = (ImageView) listImgview.get(m);
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every slot opens the same chooser, and a new photo is appended to listBm
					// rather than placed in the tapped slot.
					if (listBm.size() == 3) {
						new AlertDialog.Builder(NewPost.this).setTitle("提示")
								.setMessage("最多上传3张图片！")
								.setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(NewPost.this)
								.setTitle("上传照片")
								.setPositiveButton(
										"从相册选择",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												gallery();
											}
										})
								.setNegativeButton(
										"拍照",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												camera();
											}
										}).show();
					}

				}
			});
		}

		for (int j = 0; j < listDeletview.size(); j++) {
			final ImageView delview = (ImageView) listDeletview.get(j);
			delview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This first listener only installs the per-index listeners. showImg also does
					// this each time the photos change.
					showDelete();
				}
			});
		}

		// 提交按钮
		TextView login_submit = (TextView) findViewById(R.id.Newpost_post);
		login_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取定位城市
				cityName = Data.getInstance().cityname;
				// 标题为空提示
				final String title = Newpost_title.getText().toString();
				if (title.equals("")) {
					DialogUtils.showPopMsgInHandleThread(NewPost.this,
							mHandler, "请输入标题！");
					return;
				}

				// 内容为空提示
				final String content = Newpost_content.getText().toString();
				if (content.equals("")) {
					DialogUtils.showPopMsgInHandleThread(NewPost.this,
							mHandler, "请输入内容！");
					return;
				}
				// The network call runs off the UI thread. On success, the result is set and the
				// activity finished through mHandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();

							JSONObject jobj = BaseDataService
									.addPost(
											new Integer(Data.getInstance().memberkey),
											maincolumkey, title, content,
											cityName, listBm,Video0);
							// Only code 100 counts as success. Any other code closes the progress
							// dialog without a message and leaves the screen open.
							int resultcode = jobj.getInt("code");
							if (resultcode == 100) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {

										DialogUtils.showPopMsgInHandleThread(
												NewPost.this, mHandler, "发布成功");
										// 22 tells the caller to refresh, as
										// NewList.onActivityResult does.
										setResult(22);
										finish();
									}
								});
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(NewPost.this,
									mHandler, Text.NetConnectFault);
							e.printStackTrace();
							return;
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(NewPost.this,
									mHandler, Text.ParseFault);
							e.printStackTrace();
							return;
						} finally {
							// Runs on every path, including the early returns in the catch blocks,
							// so the progress dialog is always closed.
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}

	/** 删除键点击事件 */
	public void showDelete() {
		// Tags each delete button that has a photo with its index, so one listener can tell which
		// entry to remove. Buttons at or beyond listBm.size() keep their previous listener.
		for (int j = 0; j < listBm.size(); j++) {
			final ImageView delview = (ImageView) listDeletview.get(j);
			delview.setTag(j);
			delview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// After the removal, all three slots are reset to the add picture and their
					// delete buttons hidden, then showImg redraws what remains starting from slot
					// 0. Example: with photos a, b, c, deleting index 1 leaves a in slot 0, c in
					// slot 1 and slot 2 empty.
					listBm.remove(listBm.get(tag));

					for (int i = 0; i < listImgview.size(); i++) {
						ImageView img = (ImageView) listImgview.get(i);
						img.setImageResource(R.drawable.addpic);
						((ImageView) listDeletview.get(i))
								.setVisibility(View.GONE);
					}

					showImg();
				}
			});
		}
	}

	private void showVideo() {
		new AlertDialog.Builder(this)
				.setTitle("上传视频,只能上传一个视频！")
				.setPositiveButton("拍摄视频",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								video();
								dialog.dismiss();
								dialog.cancel();
							}
						})
				.setNegativeButton("从相册选择",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								galleryvideo();
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
	}

	/** 录制视频 */
	public void video() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// A quality of 1 requests high-quality recording.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, VIDEO_CAPTURE);
	}

	public void galleryvideo() {
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为video
		intent.setType("video/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得视频后返回
		startActivityForResult(intent, VIDEO_CAPTURE);
	}

	/** 刷新图片 */
	private void showImg() {
		// Assumes listBm holds at most three entries, since index i addresses slot i and delete
		// button i.
		for (int i = 0; i < listBm.size(); i++) {
			Map map = (Map) listBm.get(i);
			Bitmap bm = (Bitmap) map.get("bitmap");
			ImageView iv = (ImageView) listImgview.get(i);
			iv.setImageBitmap(bm);
			((ImageView) listDeletview.get(i)).setVisibility(View.VISIBLE);
		}
		showDelete();
	}

	/** 从相册选择 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/** 拍照 */
	public void camera() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted external storage, no output file is given, and the camera result branch
		// then shows a toast instead of cropping.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/** 图片剪切 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 250 by 250 output. return-data makes the cropper hand the bitmap back
		// in the "data" extra that the PHOTO_REQUEST_CUT branch reads.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// 判断SDCard是否存在
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/** 视频或图片拍照回调 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从相册中选择
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
			// 从相机选择
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// A cancelled capture is ignored.
			if (resultCode != RESULT_CANCELED) {
				// 判断SDCard是否存在
				if (hasSdcard()) {
					// Reopens the same file that camera() asked the camera app to write.
					tempFile = new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			}
			// 切图回调
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode == RESULT_CANCELED) {

			} else {
				fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				// The 250 by 250 crop is scaled to 150 by 150 and saved at full JPEG quality under
				// a millisecond timestamp name at the external storage root; for example, time
				// 123456 gives "/123456.jpg". That path and the bitmap become one listBm entry.
				bm = (Bitmap) data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 150, 150);
				long time = System.currentTimeMillis();
				String imgname = "/" + time + ".jpg";

				ImageUtils.saveJPEGImage(Environment
						.getExternalStorageDirectory().getPath() + imgname, bm,
						bm.getWidth(), bm.getHeight(), 100);
				Map map = new HashMap();
				map.put("path", Environment.getExternalStorageDirectory()
						.getPath() + imgname);
				map.put("bitmap", bm);
				listBm.add(map);
				showImg();

			}

			// 录像回调
		} else {// 得到视频时
			// Reached for VIDEO_CAPTURE and for any other request code. The content URI is turned
			// into a file path by querying its data column, and when the query returns no row,
			// Video0 is left unchanged.
			if (data != null) {
				// 得到视频的全路径
				Uri uri = data.getData();
				// 调用系统方法处理
				if (uri != null) {
					Cursor c = getContentResolver()
							.query(uri,
									new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
									null, null, null);
					if (c != null && c.moveToFirst()) {
						// 得到视频的完整路径
						String filePath = c.getString(0);

						Video0 = filePath;
						Log.d("test", filePath);
						showvideo(filePath);
					}
					if (c != null) {
						// The cursor is closed whether or not a row was found.
						c.close();
					}
				}
			}
		}
	}

	private void showvideo(String filePath) {
		video_image = (ImageView) findViewById(R.id.video_image);
		Bitmap bmp = getVideoThumbnail(filePath);
		video_image.setImageBitmap(bmp);
	}

	/**
	 * Returns a frame chosen by MediaMetadataRetriever as the thumbnail, or null when the path
	 * cannot be read. release runs in finally, so the retriever is freed on both paths.
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		// 取视频的一帧作为缩略图
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

}
