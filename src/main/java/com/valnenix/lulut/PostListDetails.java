/*
 * Shows one post, loaded by the integer key from the launching intent, with its author, text,
 * images, optional video and comment list, and lets a logged-in user reply with up to three
 * attached photos. Network calls to BaseDataService run on plain threads, and the view changes
 * they cause are posted back to the UI thread through mHandler. onCreate starts the post and
 * comment loads side by side. A successful reply hides the reply panel and reloads the comments.
 * Photos go from gallery() or camera() through onActivityResult and crop() into listBm, which
 * showImg() and showDelete() draw into three fixed slots and which both comment calls receive.
 */
package com.valnenix.lulut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.activity.ChatActivity;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImagePagerActivity;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields; the three upload slots and their delete buttons are parallel lists
 * whose index i matches entry i of listBm.
 */
public class PostListDetails extends Activity{
	
	/**
	 * Fixed name of the camera output file in the external storage root; camera() asks the camera
	 * to write it and the camera result reads the same path back, so each capture replaces the
	 * last.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Request codes that onActivityResult uses to route results; every other activity here is
	 * started with request code 0, which matches none of these and is ignored there.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Extra keys under which the image URL array and the tapped index are passed to
	 * ImagePagerActivity.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	
	/**
	 * The three upload slot views in slot order; slot i shows the bitmap of listBm entry i.
	 */
	private List listImgview;
	/**
	 * Delete buttons, one per slot, in the same order as listImgview.
	 */
	private List listDeletview;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted to it from worker
	 * threads touch views on that thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	
	private TextView tvPost_name,tvPost_time,tvPost_title,tvPost_content,tvPost_msg,tvPost_replay;
	private LinearLayout layoutPost_comment,layoutPost_main,layoutPost_image,layoutPost_more,layoutPost_video;
	private RoundAngleImageView ivPost_img;
	private ScrollView scrollPost;
	private ImageView ivPost_back, stste_back,post_img1,post_img2,post_img3;
	private ImageView post_delet1,post_delet2,post_delet3;
	
	/**
	 * Scratch arrays shared by show() and every comment row in showComment(); each image block
	 * copies ImagePath to a final local before binding its click listeners, so later reassignment
	 * does not change what earlier listeners open.
	 */
	private String[] arr = null;
	private String[] ImagePath;
	/**
	 * Post key from the launching intent, 0 when the extra is absent.
	 */
	private int postkey;
	/**
	 * Attached photos, each a map with "path" (saved JPEG) and "bitmap" (150x150 preview); the
	 * slot click handler refuses a new photo once three are held.
	 */
	private List listBm = new ArrayList();
	/**
	 * Image views of the block being built; cleared before each block so its listeners bind only
	 * that block's views.
	 */
	private List list = new ArrayList();
	/**
	 * Member key of the post's author, assigned on the UI thread by show(); used as the chat
	 * target.
	 */
	private String FTRKey;
	private File tempFile;
	private String fileUlr;
	private Bitmap bm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_xq);
		
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this,mHandler);        
		
		// Defaults to 0 when the caller supplied no key.
		postkey = this.getIntent().getIntExtra("postkey", 0);  
		
		// Resizing the window keeps the reply input above the soft keyboard.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		scrollPost = (ScrollView) this.findViewById(R.id.scrollPost);
		layoutPost_main = (LinearLayout) this.findViewById(R.id.layoutPost_main);
		layoutPost_image = (LinearLayout) this.findViewById(R.id.layoutPost_image);
		layoutPost_video = (LinearLayout) this.findViewById(R.id.layoutPost_video);
		layoutPost_comment = (LinearLayout) this.findViewById(R.id.layoutPost_comment);
		layoutPost_more = (LinearLayout) this.findViewById(R.id.layoutPost_more);
		tvPost_name = (TextView) this.findViewById(R.id.tvPost_name);
		tvPost_time = (TextView) this.findViewById(R.id.tvPost_time);
		tvPost_title = (TextView) this.findViewById(R.id.tvPost_title);
		tvPost_content = (TextView) this.findViewById(R.id.tvPost_content);
		tvPost_msg = (TextView) this.findViewById(R.id.tvPost_msg);
		
		listImgview = new ArrayList<View>();
		post_img1 = (ImageView) findViewById(R.id.post_img1);
		post_img2 = (ImageView) findViewById(R.id.post_img2);
		post_img3 = (ImageView) findViewById(R.id.post_img3);
		listImgview.add(post_img1);
		listImgview.add(post_img2);
		listImgview.add(post_img3);

		listDeletview = new ArrayList();
		post_delet1 = (ImageView) findViewById(R.id.post_delet1);
		post_delet2 = (ImageView) findViewById(R.id.post_delet2);
		post_delet3 = (ImageView) findViewById(R.id.post_delet3);
		listDeletview.add(post_delet1);
		listDeletview.add(post_delet2);
		listDeletview.add(post_delet3);
		
		ivPost_img = (RoundAngleImageView) this.findViewById(R.id.ivPost_img);
		// Avatar size is 25 dp converted to pixels, for both sides of the rounded image.
		int width = DensityUtil.dip2px(this, 25);
		int height = DensityUtil.dip2px(this, 25);
		ivPost_img.setParam(width,height);
		ivPost_img.setArc(true,true,true,true);
		
		ivPost_back = (ImageView) this.findViewById(R.id.ivPost_back);
		ivPost_back.setOnClickListener(new OnClickListener(){		  
		  public void onClick(View arg0){
			  Intent intent = new Intent();
				// Returns result code 22 to whichever activity started this one.
				PostListDetails.this.setResult(22, intent);
			   PostListDetails.this.finish();
			}			
		});
		
		layoutPost_more.setOnClickListener(new OnClickListener(){		  
		  public void onClick(View arg0){
			Intent intent = new Intent();
			intent.putExtra("postkey", postkey);	
			intent.setClass(PostListDetails.this, MorePostlist.class);
			PostListDetails.this.startActivityForResult(intent,0);
			}			
		});	
		
		tvPost_replay = (TextView) this.findViewById(R.id.tvPost_replay);		
		tvPost_replay.setOnClickListener(new OnClickListener(){						
		  public void onClick(View arg0){
			// Replying needs a login; otherwise the login screen opens and its result is ignored
			// here.
			if(Data.getInstance().isLogin){
				showReplay();	
			}else{
				Intent intent = new Intent();
				intent.setClass(PostListDetails.this, Login.class);
				PostListDetails.this.startActivityForResult(intent,0);
			}			
		}			
	});
		
		tvPost_msg.setOnClickListener(new OnClickListener(){		  
		  public void onClick(View arg0){
			if(!Data.getInstance().isLogin){
				Intent intent = new Intent();
				intent.setClass(PostListDetails.this, Login.class);
				PostListDetails.this.startActivityForResult(intent,0);
			}else{
				Intent intent = new Intent(PostListDetails.this, ChatActivity.class);
				// FTRKey is assigned only once show() has loaded the post.
				String name = tvPost_name.getText().toString();
			    intent.putExtra("userId", "vbuy"+FTRKey);
			    intent.putExtra("Name", name);
				PostListDetails.this.startActivity(intent);
			}					
			}			
		});
		
		// Every slot opens the same picker, and a picked photo is appended to listBm rather than
		// placed in the tapped slot; with three photos already attached a notice is shown instead.
		for (int m = 0; m < listImgview.size(); m++) {
			ImageView imgview = (ImageView) listImgview.get(m);
			imgview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listBm.size() == 3) {
						new AlertDialog.Builder(PostListDetails.this).setTitle("提示")
								.setMessage("最多上传3张图片！").setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(PostListDetails.this).setTitle("上传照片")
								.setPositiveButton("从相册选择", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										gallery();
									}
								}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										camera();
									}
								}).show();
					}
				}
			});
		}

		// Until a photo is attached these handlers only call showDelete(); the buttons become
		// visible only in showImg(), which rebinds them first.
		for (int j = 0; j < listDeletview.size(); j++) {
			ImageView delview = (ImageView) listDeletview.get(j);
			delview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDelete();
				}
			});
		}
		// The comment and post loads run on separate threads, so either may finish first.
		showComment();
		show();
		
	}
 
	/**
	 * Fetches the post on a worker thread; only a code of 100 makes the scroll view visible and
	 * fills in text, images and video, while other codes and exceptions just close the progress
	 * dialog in the finally block.
	 */
	private void show(){
		new Thread(new Runnable() {			
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();		
					JSONObject jsobj = BaseDataService.getPostDetail(postkey);	
					// A response without "code" throws JSONException, caught below.
					if(jsobj.getInt("code") == 100){
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable() {
							public void run() {		
								scrollPost.setVisibility(View.VISIBLE);
								final Map map = JsonUtils.parseJson(result);
								FTRKey = map.get("memberkey").toString();
								// Hides the message button when the viewer is the author.
								if(FTRKey.equals(Data.getInstance().memberkey)){
									tvPost_msg.setVisibility(View.GONE);
								}
								tvPost_name.setText(map.get("name").toString());
								tvPost_time.setText(map.get("createDate").toString());
								tvPost_title.setText(map.get("title").toString());
								tvPost_content.setText(map.get("content").toString());
								
								String icon = map.get("icon").toString();
								final String video = map.get("video").toString();
								try{
									// Icon paths are relative and get Define.BASEADDR1 prefixed;
									// load failures are swallowed.
									ImageLoader.getInstance().displayImage(Define.BASEADDR1+ icon, ivPost_img, Define.getDisplayImageOptions());								
								}catch(Exception e){}
								
								String imgs = map.get("imgs").toString();
								// imgs is a comma-separated list of relative paths; an empty
								// string hides the image block.
								if(imgs.equals("")){
									layoutPost_image.setVisibility(View.GONE);
								}else{
									layoutPost_image.removeAllViews();
									list.clear();
									// No comma means a single image, added with MATCH_PARENT
									// layout params; with commas each image is added with default
									// params.
									int startIndex = imgs.indexOf(",");
									if(startIndex == (-1)){
										ImagePath = new String[1];
										layoutPost_image.setVisibility(View.VISIBLE);
										LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.post_list_view, null);
										ImageView ivView_img = (ImageView)imageview.findViewById(R.id.ivNearD_imgView_image);
								    	list.add(ivView_img);
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+ imgs, ivView_img,Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
										ImagePath[0] = Define.BASEADDR1 + imgs;	
										layoutPost_image.addView(imageview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
									}else{
										layoutPost_image.setVisibility(View.VISIBLE);
										// The regex matches a literal comma, and String.split
										// drops trailing empty strings, e.g. "a.jpg,b.jpg," gives
										// ["a.jpg","b.jpg"] and ImagePath [BASE+"a.jpg",
										// BASE+"b.jpg"].
										arr = imgs.split("\\,"); 
										ImagePath = new String[arr.length];
										for(int i=0;i<arr.length;i++){
											LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.post_list_view, null);
										    ImageView ivView_img = (ImageView)imageview.findViewById(R.id.ivNearD_imgView_image);
									    	list.add(ivView_img);
											try {
												ImageLoader.getInstance().displayImage(Define.BASEADDR1+ arr[i], ivView_img,Define.getDisplayImageOptions());
											} catch (Exception e) {
												e.printStackTrace();
											}
										ImagePath[i] = Define.BASEADDR1 + arr[i];	
										layoutPost_image.addView(imageview);	
										 }
									}
									final String[] paths = ImagePath;
									for(int k=0;k<list.size();k++){
										ImageView img = (ImageView) list.get(k);
										// Final copy of the loop index, so tapping image k opens
										// the pager at index k of the same path array.
										final int kk = k;
										img.setOnClickListener(new OnClickListener() {
											
											public void onClick(View v) {
												Intent intent = new Intent(PostListDetails.this,ImagePagerActivity.class);
												intent.putExtra(EXTRA_IMAGE_URLS, paths);
												intent.putExtra(EXTRA_IMAGE_INDEX, kk);
												PostListDetails.this.startActivity(intent);
											}
										});
									}
									
								}
								// A non-empty video path adds one preview view whose click plays
								// the full URL.
								if(!video.equals("")&&video!=null){
									LinearLayout video_view = (LinearLayout) factory.inflate(R.layout.video_view, null);
									layoutPost_video.addView(video_view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));									
									stste_back = (ImageView) video_view.findViewById(R.id.stste_back);
									// The frame is taken from the full remote URL on a worker thread. A
									// null result leaves the preview image empty.
									new Thread(new Runnable() {
										public void run() {
											// Requests a 300x200 thumbnail from the full remote
											// URL.
											final Bitmap bmp = createVideoThumbnail(	Define.BASEADDR1+ video, 300, 200);
											mHandler.post(new Runnable() {
												public void run() {
													stste_back.setImageBitmap(bmp);
												}
											});
										}
									}).start();
									video_view.setOnClickListener(new OnClickListener(){
										
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.putExtra("video", Define.BASEADDR1+ video);	
											intent.setClass(PostListDetails.this, VideoPlayer.class);
											PostListDetails.this.startActivityForResult(intent,0);
										}
									});
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including non-100 codes and caught exceptions.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
	}
	
	/**
	 * Loads all comments for the post on a worker thread, without a progress dialog, and on code
	 * 100 rebuilds the comment list on the UI thread; zero results hide the comment block. Called
	 * from onCreate and again after each successful reply.
	 */
	private void showComment(){
		new Thread(new Runnable() {			
			public void run() {				
				try {
					 JSONObject jsobj = BaseDataService.getPostComment(postkey, 1, 999, listBm);									
					if(jsobj.getInt("code") == 100){
						JSONArray jr = jsobj.getJSONArray("results");
						final List listt =JsonUtils.parseJsonArray(jr);
						mHandler.post(new Runnable() {
							
							public void run() {
								if(listt.size() == 0){
										layoutPost_comment.setVisibility(View.GONE);
								}else{
									layoutPost_comment.setVisibility(View.VISIBLE);
									// Clearing first keeps a reload after a reply from duplicating
									// rows.
									layoutPost_main.removeAllViews();
									for(int q=0;q<listt.size();q++){
										Map map1 = (Map) listt.get(q);
										LinearLayout comment_view = (LinearLayout) factory.inflate(R.layout.post_main_view, null);
										TextView tvNearC_viewName = (TextView) comment_view.findViewById(R.id.tvNearC_viewName);
										TextView tvNearC_viewTime = (TextView) comment_view.findViewById(R.id.tvNearC_viewTime);
										TextView tvNearC_viewContent = (TextView) comment_view.findViewById(R.id.tvNearC_viewContent);
										// The row is attached before its fields are filled; each
										// row gets the same 25 dp rounded avatar as the post
										// header.
										layoutPost_main.addView(comment_view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
										tvNearC_viewName.setText(map1.get("name").toString());
										tvNearC_viewTime.setText(map1.get("createDate").toString());
										tvNearC_viewContent.setText(map1.get("content").toString());
										
										String icon = map1.get("icon").toString();
										RoundAngleImageView ivNearC_viewImg = (RoundAngleImageView) comment_view.findViewById(R.id.ivNearC_viewImg);
										int width = DensityUtil.dip2px(PostListDetails.this, 25);
										int height = DensityUtil.dip2px(PostListDetails.this, 25);
										ivNearC_viewImg.setParam(width,height);
										ivNearC_viewImg.setArc(true,true,true,true);
										try{
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+ icon, ivNearC_viewImg, Define.getDisplayImageOptions());								
										}catch(Exception e){
											e.printStackTrace();
										}
										String imgs = map1.get("imgs").toString();
										LinearLayout tvNearC_viewimage = (LinearLayout) comment_view.findViewById(R.id.tvNearC_viewimage);
										// Each comment's images are parsed exactly as in show():
										// empty hides the row's image area, no comma gives one
										// image, otherwise the split list.
										if(imgs.equals("")){
											tvNearC_viewimage.setVisibility(View.GONE);
										}else{
												tvNearC_viewimage.removeAllViews();
												// Cleared per row so the listener loop below binds
												// only this row's image views.
												list.clear();
												int startIndex = imgs.indexOf(",");
												if(startIndex == (-1)){
													ImagePath = new String[1];
													tvNearC_viewimage.setVisibility(View.VISIBLE);
													LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.post_list_view, null);
													ImageView ivView_img = (ImageView)imageview.findViewById(R.id.ivNearD_imgView_image);
											    	list.add(ivView_img);
													try {
														ImageLoader.getInstance().displayImage(Define.BASEADDR1+ imgs, ivView_img,Define.getDisplayImageOptions());
													} catch (Exception e) {
														e.printStackTrace();
													}
													ImagePath[0] = Define.BASEADDR1 + imgs;	
													tvNearC_viewimage.addView(imageview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
												}else{
													arr = imgs.split("\\,"); 
													ImagePath = new String[arr.length];
													tvNearC_viewimage.setVisibility(View.VISIBLE);
													for(int b=0;b<arr.length;b++){
														LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.post_list_view, null);
													    ImageView ivView_img = (ImageView)imageview.findViewById(R.id.ivNearD_imgView_image);
												    	list.add(ivView_img);
														try {
															ImageLoader.getInstance().displayImage(Define.BASEADDR1+ arr[b], ivView_img,Define.getDisplayImageOptions());
														} catch (Exception e) {
															e.printStackTrace();
														}
													ImagePath[b] = Define.BASEADDR1 + arr[b];	
													tvNearC_viewimage.addView(imageview);	
													 }
												}
										// Snapshot per row, so tapping a comment image pages
										// through that row's images only.
										final String[] paths = ImagePath;
										for(int o=0;o<list.size();o++){
											ImageView img = (ImageView) list.get(o);
											final int oo = o;
											img.setOnClickListener(new OnClickListener() {	
												public void onClick(View v) {
													Intent intent = new Intent(PostListDetails.this,ImagePagerActivity.class);
													intent.putExtra(EXTRA_IMAGE_URLS, paths);
													intent.putExtra(EXTRA_IMAGE_INDEX, oo);
													PostListDetails.this.startActivity(intent);
												}
											});
										}
									}
									}
							   }
							}
					  });
				   }
					} catch (NetConnectionException e) {
							// Network and JSON failures are only logged; the comment block keeps
							// its previous state.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
			}
		}).start();
	}
		
	/**
	 * Opens the reply panel by showing two overlay layouts and binds dismiss, cancel and send
	 * handlers; calling it again just replaces the same listeners.
	 */
	private void showReplay(){
		final LinearLayout layoutPost_alll = (LinearLayout) this.findViewById(R.id.layoutPost_alll);
		final LinearLayout layoutPost_all = (LinearLayout) this.findViewById(R.id.layoutPost_all);
		LinearLayout layoutPost_up = (LinearLayout) this.findViewById(R.id.layoutPost_up);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.layoutPost_bottom);
		// Top strip's background alpha set to 0, i.e. fully transparent; a tap on it dismisses the
		// panel.
		layoutPost_up.getBackground().setAlpha(0);
		
		layoutPost_all.setVisibility(View.VISIBLE);
		layoutPost_alll.setVisibility(View.VISIBLE);
		// An empty click listener makes the overlay clickable, so it consumes taps that would
		// otherwise reach the views behind it.
		layoutPost_alll.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
			}
		});
		
		layoutPost_up.setOnClickListener(new OnClickListener() {
			
			// Hides the keyboard before hiding the panel, using the input's window token.
			public void onClick(View v) {
				EditText etPost_text = (EditText) findViewById(R.id.etPost_text);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPost_text.getWindowToken(), 0);
				layoutPost_all.setVisibility(View.GONE);
				layoutPost_alll.setVisibility(View.GONE);
			}
		});
		
		TextView tvPost_cancle = (TextView) findViewById(R.id.tvPost_cancle);	
		tvPost_cancle.setOnClickListener(new OnClickListener(){		
		  public void onClick(View arg0){
			  EditText etPost_text = (EditText) findViewById(R.id.etPost_text);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPost_text.getWindowToken(), 0);
			 layoutPost_all.setVisibility(View.GONE);
			layoutPost_alll.setVisibility(View.GONE);
			}	
		});
		
		TextView tvPost_send = (TextView) findViewById(R.id.tvPost_send);
		tvPost_send.setOnClickListener(new OnClickListener(){		  
		  public void onClick(View arg0){			 		
			  final EditText etPost_text = (EditText) findViewById(R.id.etPost_text);
			  // Focus is cleared and the keyboard hidden before the text is read, whether or not
			  // it is then sent.
			  etPost_text.clearFocus();
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(etPost_text.getWindowToken(), 0);
			  final String content = etPost_text.getText().toString();
			  // Only an exactly empty string is rejected; whitespace-only text is sent.
			  if(content.equals("")){
					DialogUtils.showPopMsgInHandleThread(PostListDetails.this, mHandler, "请输入评论内容！");
				}else{
					new Thread(new Runnable() {
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								// The member key string is converted to an Integer and sent with
								// the text, post key and current attachments.
								JSONObject jsobj = BaseDataService.addPostComment(new Integer(Data.getInstance().memberkey),content,postkey, listBm);			
								// Only code 100 counts as success; then the panel closes and
								// comments reload, otherwise the panel stays open with the typed
								// text.
								boolean isSuccess = jsobj.getInt("code") == 100?true:false;
								if(isSuccess){
									mHandler.post(new Runnable() {							
										public void run() {	
											layoutPost_all.setVisibility(View.GONE);
											layoutPost_alll.setVisibility(View.GONE);
											showComment();
										}
									});	
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						 finally {
								// Closes the progress dialog whether the send succeeded, failed or
								// threw.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}						  
			  
			}	
		});
		
	}
	
	// Grabs a frame of the (remote) video to use as its preview image
	@SuppressLint("NewApi")
	private Bitmap createVideoThumbnail(String url, int width, int height) {
		// Returns null when the source cannot be set or no frame can be read, since both exception
		// types are swallowed; the retriever is released in every case.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			// From API 14 the header-map overload is used, which takes a network URL; an empty map
			// sends no extra headers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// Without a time argument the retriever picks a representative frame itself.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {

		} catch (RuntimeException ex) {

		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {

			}
		}

		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
	
	/**
	 * Rebinds one delete handler per current attachment. showImg() calls it after each redraw, so a
	 * slot's handler takes effect on its first tap.
	 */
	public void showDelete(){
		// Only the first listBm.size() buttons are bound; button j carries j as its tag so the
		// click finds its own entry.
		for (int j = 0; j < listBm.size(); j++) {
			final ImageView delview = (ImageView) listDeletview.get(j);
			delview.setTag(j);
			delview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// Later entries shift down by one, so all slots are reset to the add icon with
					// hidden delete buttons and showImg() redraws from slot 0; e.g. deleting slot
					// 1 of [p0,p1,p2] leaves [p0,p2] in slots 0 and 1 and the add icon in slot 2.
					listBm.remove(listBm.get(tag));
					for (int i = 0; i < listImgview.size(); i++) {
						((ImageView) listImgview.get(i)).setImageResource(R.drawable.addpic);
						((ImageView) listDeletview.get(i)).setVisibility(View.GONE);
					}
					showImg();
				}
			});
		}
	}
	
	/**
	 * Draws entry i of listBm into slot i and shows its delete button, then rebinds deletes;
	 * listBm must hold at most three entries, which the slot click check ensures.
	 */
	private void showImg() {
		for (int i = 0; i < listBm.size(); i++) {
			Map m = (Map) listBm.get(i);
			Bitmap bm = (Bitmap) m.get("bitmap");
			ImageView iv = (ImageView) listImgview.get(i);
			iv.setImageBitmap(bm);
			((ImageView) listDeletview.get(i)).setVisibility(View.VISIBLE);
		}
		showDelete();
	}

	public void gallery() {
		// ACTION_PICK limited to images; the returned content URI is passed to crop().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With storage mounted the camera writes the full photo to the fixed file; otherwise no
		// output is set and the camera result shows a toast instead of cropping.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void crop(Uri uri) {
		// Asks the system crop activity for a square 250x250 JPEG; "return-data" true makes it
		// return the bitmap in the "data" extra, which onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; a read-only mount or missing storage returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes by request code; code 0 results from login, more posts and video playback match
		// no branch and are ignored.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A cancelled pick returns null data, so nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// A cancelled capture skips the crop.
			if (resultCode != RESULT_CANCELED) {
				if (hasSdcard()) {
					// Rebuilds the same fixed path camera() gave as output, so the crop reads the
					// fresh capture.
					tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != RESULT_CANCELED) {
				fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				// The cropped bitmap comes from the "data" extra and is scaled to 150x150 for the
				// slot preview.
				bm = (Bitmap) data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 150, 150);

				long currentTime = System.currentTimeMillis();
				// File name from the current time in milliseconds, e.g. 123456 gives "/123456.jpg"
				// in the storage root, so saved photos do not overwrite each other.
				String imgname = "/" + currentTime + ".jpg";
				ImageUtils.saveJPEGImage(Environment
						.getExternalStorageDirectory().getPath()
						+ imgname, bm, bm.getWidth(), bm.getHeight(), 100);

				// Entry layout read by showImg() and sent with replies: "path" to the saved JPEG
				// and "bitmap" for display, appended after existing attachments.
				Map map = new HashMap();
				map.put("path",
						Environment.getExternalStorageDirectory().getPath()
								+ imgname);
				map.put("bitmap", bm);
				this.listBm.add(map);
				showImg();
			}
		}
	}

}
