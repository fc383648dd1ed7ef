/*
 * Lets the user create a road group by entering a road name and choosing a travel way, with a bus
 * line number required only for the bus way. The radio selector sets way and shows or hides the
 * bus row. The save button checks the input on the UI thread, then sends the request on a
 * background thread. The server's reply code picks the outcome: created, road not found, group
 * already exists (offering to open it in PostActivity), or failure. Dialogs raised from the
 * background thread are posted through mHandler or shown via DialogUtils' handle-thread helper.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.MainView;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateColum extends Activity {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutColum_bus;
	private EditText etColum_road, etColum_bus;
	/**
	 * Labels for selector positions 0, 1 and 2, which onChange maps to way 1, 2 and 3.
	 */
	private String[] buttonNames = { "驾车", "公交", "步行" };
	private RadioView rsView;
	/**
	 * Travel way sent to the server: 1, 2 or 3 from the selector; it stays 0 until onChange first
	 * runs.
	 */
	private int way;
	/**
	 * Bus line number, parsed only when way is 2 but sent with every request, so for the other
	 * ways it keeps its last parsed value (0 at start).
	 */
	private int busNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_colum);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutColum_bus = (LinearLayout) findViewById(R.id.layoutColum_bus);
		etColum_road = (EditText) findViewById(R.id.etColum_road);
		etColum_bus = (EditText) findViewById(R.id.etColum_bus);
		ImageView ivColum_back = (ImageView) findViewById(R.id.ivColum_back);
		ivColum_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rsView = (RadioView) findViewById(R.id.radioSelectorView_colum);
		rsView.setOnChangeListener(new RadioView.OnChangeListener() {

			@Override
			public void onChange() {
				int position = rsView.getPosition();
				if (position == 0) {
					way = 1;
					layoutColum_bus.setVisibility(View.GONE);
				} else if (position == 1) {
					way = 2;
					// Only the bus way needs a line number, so its input row appears only at
					// position 1.
					layoutColum_bus.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					way = 3;
					layoutColum_bus.setVisibility(View.GONE);
				}
			}
		});
		// Width, font size, labels, starting position and button height are all set before draw()
		// is called.
		rsView.setButtonWidth(100);
		rsView.setFontsize(16);
		rsView.init(buttonNames.length, buttonNames);
		rsView.setPosition(0);
		rsView.initButtonHeight(50);
		rsView.draw();
		TextView tvColum_save = (TextView) findViewById(R.id.tvColum_save);
		tvColum_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String stname = etColum_road.getText().toString();
				// An empty road name stops here with a prompt, and no request is sent.
				if (stname.equals("")) {
					new AlertDialog.Builder(CreateColum.this).setTitle("提示")
							.setMessage("请输入路名！").setPositiveButton("确定", null)
							.show();
				} else {
					if (way == 2) {
						// 空或非数字的线路号按 0 处理，以便给出提示
						try {
							busNo = new Integer(etColum_bus.getText().toString());
						} catch (NumberFormatException e) {
							busNo = 0;
						}
						// Besides the parse failures handled above, an entered 0 also stops here
						// with the prompt, before any request.
						if (busNo == 0) {
							new AlertDialog.Builder(CreateColum.this)
									.setTitle("提示").setMessage("请输入公交车线路！")
									.setPositiveButton("确定", null).show();
							return;
						}
					}
					new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								progressDlgEx.simpleModeShowHandleThread();
								// The memberkey from the Data singleton is converted to Integer
								// and sent with the road name, way, bus number and the current
								// MainView.cityName.
								JSONObject jsobj = BaseDataService
										.createWayColum(new Integer(
												Data.getInstance().memberkey),
												stname, way, busNo,
												MainView.cityName);

								int code = jsobj.getInt("code");
								// 100 means the group was created: a pop message is shown and the
								// activity closes.
								if (code == 100) {

									jsobj.getInt("maincolumkey");
									DialogUtils.showPopMsgInHandleThread(
											CreateColum.this, mHandler, "创建成功！");
									
									finish();

								} else if (code == 101) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(
													CreateColum.this)
													.setTitle("提示")
													.setMessage("找不到您所输入的路名！")
													.setPositiveButton("确定", null)
													.show();
										}
									});

								} else if (code == 102) {

									// Code 102 carries the existing group's key. It is captured as
									// final so the dialog's click handler can pass it to
									// PostActivity.
									final int maincolumkey = jsobj
											.getInt("maincolumkey");

									mHandler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(
													CreateColum.this)
													.setTitle("确认")
													.setMessage("交流群已存在，是否进入交流群？")
													.setPositiveButton(
															"是",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent();
																	intent.putExtra(
																			"maincolumkey",
																			maincolumkey);
																	intent.setClass(
																			CreateColum.this,
																			PostActivity.class);
																	startActivityForResult(
																			intent,
																			0);

																}

															}).setNegativeButton("否", null).show();
										}
									});

								} else {
									DialogUtils.showPopMsgInHandleThread(
											CreateColum.this, mHandler, "创建失败！");
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Closes the progress dialog on every path, including the network
								// and JSON errors that are only logged.
								progressDlgEx.closeHandleThread();
							}

						}
					}).start();
				}
			}
		});
	}
}
