package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestActivity extends Activity {

	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private EditText etSuggest_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_suggest);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		etSuggest_content = (EditText) findViewById(R.id.scrSuggest_content);

		findViewById(R.id.scrSuggest_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.scrSuggest_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = etSuggest_content.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(SuggestActivity.this, "请输入您的意见！", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jo = BaseDataService.feedback(
									new Integer(Data.getInstance().memberkey), content);
							if (jo.getInt("code") != 100) {
								DialogUtils.showPopMsgInHandleThread(SuggestActivity.this, mHandler, "提交失败，请稍后重试！");
								return;
							}
							DialogUtils.showPopMsgInHandleThread(SuggestActivity.this, mHandler, "提交成功，感谢您的反馈！");
							finish();
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(SuggestActivity.this, mHandler, Text.NetConnectFault);
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(SuggestActivity.this, mHandler, Text.ParseFault);
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}
}
