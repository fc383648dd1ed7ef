/*
 * Lets the signed-in member view and change their nickname. onCreate starts showPersonal, which
 * loads the user on a worker thread and posts the name into the edit box and the Data singleton.
 * The save label parses the member key into id and rejects an empty name. It then calls
 * gr_changeinfo on a worker thread behind the progress dialog; code 100 sets result 3, shows a
 * message and finishes.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalData extends Activity
{
	private ImageView ivPD_back;
	private TextView tvPD_save;
	private EditText etPD_nick;
	private InputMethodManager imm;
	private int id;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_personal_data);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		etPD_nick = (EditText) findViewById(R.id.etPD_nick);
		// The fetch is asynchronous, so when it returns it replaces whatever the user has typed by
		// then.
		showPersonal();

		ivPD_back = (ImageView) findViewById(R.id.ivLogin_back);
		ivPD_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// finish only schedules the close, so the edit box still has a window token for
				// hiding the keyboard.
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0);
			}
		});

		tvPD_save = (TextView) findViewById(R.id.tvPD_save);
		tvPD_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String memb = Data.getInstance().memberkey;
				// This runs on the main thread; a null or non-numeric member key throws
				// NumberFormatException, which nothing here catches.
				id = Integer.parseInt(memb);
				final String name = etPD_nick.getText().toString();
				// Only the exact empty string is rejected; a name made of spaces is sent.
				if (name.equals("")) {
					DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, "请输入昵称！");
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.gr_changeinfo(id, name);
								int code = jsobj.getInt("code");
								if (code == 100) {
									// Set before finish so the calling activity receives result
									// code 3.
									setResult(3);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(
													PersonalData.this, mHandler, "修改成功！");
											finish();
										}
									});
								} else {
									DialogUtils.showPopMsgInHandleThread(PersonalData.this,
											mHandler, "修改失败！");
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Closes the dialog on every path, including network and JSON
								// failures.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}

			}
		});
	}

	private void showPersonal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_getUser(Data.getInstance().memberkey);
					int code = jsobj.getInt("code");
					// Any other code is ignored silently and the edit box stays as it was.
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Reading result happens inside the posted runnable, so it needs
								// its own JSONException catch.
								try {
									JSONObject result = jsobj.getJSONObject("result");
									Map map = JsonUtils.parseJson(result);
									String name = map.get("name").toString();
									Data.getInstance().name = map.get("name").toString();
									etPD_nick.setText(name);
								} catch (JSONException e) {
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
}
