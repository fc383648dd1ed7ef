/*
 * Shows one notice in full. onCreate takes the notice key from the launching intent, wires the
 * back arrow to finish, and calls show, which fetches the detail on a worker thread. On code 100
 * it posts to mHandler to fill in the title, date and content and reveal the layout. Other codes
 * pop a failure message, and exceptions are only printed.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListDetails extends Activity {
	private ImageView ivNotice_detailsBack;
	private TextView tvNotice_detailsTitle, tvNotice_detailsContent, tvNotice_detailsDate;
	private LinearLayout layoutNotice_details;
	private int noticekey;
	private String title;
	/**
	 * Created while the activity is constructed, on the main thread, so runnables posted from the
	 * worker touch views there.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsxq);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		noticekey = intent.getIntExtra("noticekey", 0);
		title = intent.getStringExtra("title");

		layoutNotice_details = (LinearLayout) findViewById(R.id.layoutNotice_details);
		tvNotice_detailsTitle = (TextView) findViewById(R.id.tvNotice_detailsTitle);
		tvNotice_detailsDate = (TextView) findViewById(R.id.tvNotice_detailsDate);
		tvNotice_detailsContent = (TextView) findViewById(R.id.tvNotice_detailsContent);
		ivNotice_detailsBack = (ImageView) findViewById(R.id.ivLogin_back);
		ivNotice_detailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		show();
	}

	private void show() {
		// The network call runs off the main thread; views are only touched inside the runnable
		// posted to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.getNoticeDetail(noticekey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						jsobj.getString("msg");
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutNotice_details.setVisibility(View.VISIBLE);
								Map map = JsonUtils.parseJson(result);
								// This local title shadows the field taken from the intent, so the
								// screen shows the server's title.
								String title = map.get("title").toString();
								String content = map.get("content").toString();
								String createDate = map.get("createDate").toString();
								tvNotice_detailsTitle.setText(title);
								tvNotice_detailsDate.setText(createDate);
								// Eight leading spaces indent the first line of the content.
								tvNotice_detailsContent.setText("        " + content);
							}
						});
					} else {
						// Any code other than 100 leaves the details layout as it was and shows
						// this message; the exceptions caught below print a trace and show
						// nothing.
						DialogUtils.showPopMsgInHandleThread(NoticeListDetails.this, mHandler, "解析失败，请稍后再试！");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
