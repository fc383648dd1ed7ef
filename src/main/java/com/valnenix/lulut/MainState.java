package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路况详情（地图上点击路况标记进入）
 */
public class MainState extends Activity {

	private static final String[] LEVELS = { "", "顺畅", "基本畅通", "缓行", "轻度拥堵", "严重拥堵" };
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_main_state);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		findViewById(R.id.scrState_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final int roadinfokey = getIntent().getIntExtra("roadinfokey", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.getRoadStateDetail(roadinfokey);
					if (jsobj.getInt("code") != 100) {
						DialogUtils.showPopMsgInHandleThread(MainState.this, mHandler, "该路况已不存在！");
						return;
					}
					final JSONObject state = jsobj.getJSONArray("results").getJSONObject(0);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								show(state);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(MainState.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(MainState.this, mHandler, Text.ParseFault);
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	private void show(JSONObject state) throws JSONException {
		((TextView) findViewById(R.id.scrState_street)).setText(state.getString("streetName")
				+ "\n" + state.getString("location"));
		((TextView) findViewById(R.id.scrState_level)).setText("路况：" + LEVELS[state.getInt("state")]);
		((TextView) findViewById(R.id.scrState_direction)).setText("方向：" + state.getString("direction")
				+ "    " + state.getString("createDate"));
		((TextView) findViewById(R.id.scrState_text)).setText(state.getString("introduce"));

		// 图片，多张以逗号分隔
		String imgs = state.getString("imgs");
		if (!imgs.equals("")) {
			LinearLayout layoutImgs = (LinearLayout) findViewById(R.id.scrState_imgs);
			for (String img : imgs.split(",")) {
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setPadding(0, DensityUtil.dip2px(this, 8), 0, 0);
				layoutImgs.addView(iv, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				try {
					ImageLoader.getInstance().displayImage(Define.BASEADDR1 + img, iv,
							Define.getDisplayImageOptions());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 视频
		final String video = state.getString("video");
		if (!video.equals("")) {
			View btnVideo = findViewById(R.id.scrState_video);
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("video", Define.BASEADDR1 + video);
					intent.setClass(MainState.this, VideoPlayer.class);
					startActivity(intent);
				}
			});
		}

		// 语音
		final String audio = state.getString("audio");
		if (!audio.equals("")) {
			View btnAudio = findViewById(R.id.scrState_audio);
			btnAudio.setVisibility(View.VISIBLE);
			btnAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudio(Define.BASEADDR1 + audio);
				}
			});
		}
	}

	private void playAudio(String url) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			DialogUtils.showPopMsgInHandleThread(this, mHandler, "语音播放失败！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
