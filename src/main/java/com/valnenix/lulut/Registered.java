/*
 * Registration by phone number. A send request checks for an 11-digit number, makes a random code
 * on the device, sends it through `BaseDataService.sendMessageValCode`, and keeps the number and
 * code in `etTel` and `ValCode`. The submit button checks the fields in a fixed order, compares
 * the entered code and phone with the stored pair, and then calls `gr_register` on a worker
 * thread. After a successful send, `timer` hides the send button for 60 seconds and shows a
 * countdown; `onDestroy` cancels it.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends Activity {
	private TextView tvRegister_codeSend1, tvRegister_codeSend2,
			tvRegister_submit, tvRegister_submit2;
	private EditText etRegister_tel, etRegister_code, etRegister_pwd1,
			etRegister_pwd2;
	/**
	 * `etTel` and `ValCode` hold the number and code from the last send. Submitting before any
	 * send fails the code check, because `equals` against a null `ValCode` is false.
	 */
	private String etTel, etCode, etNew1, etNew2, ValCode;
	private InputMethodManager imm;

	private ProgressDialogEx progressDlgEx;

	private Handler mHandler = new Handler();
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ysj_registered);

		progressDlgEx = new ProgressDialogEx(this, mHandler);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etRegister_tel = (EditText) findViewById(R.id.etRegister_tel);
		etRegister_code = (EditText) findViewById(R.id.etRegister_code);
		tvRegister_codeSend1 = (TextView) findViewById(R.id.tvRegister_codeSend1);
		tvRegister_codeSend2 = (TextView) findViewById(R.id.tvRegister_codeSend2);
		etRegister_pwd1 = (EditText) findViewById(R.id.etRegister_pwd1);
		etRegister_pwd2 = (EditText) findViewById(R.id.etRegister_pwd2);
		
		tvRegister_submit = (TextView) findViewById(R.id.tvRegister_submit);
		tvRegister_submit2 = (TextView) findViewById(R.id.tvRegister_submit2);

		ImageView ivRegister_back = (ImageView) findViewById(R.id.ivRegistered_back);
		ivRegister_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Registered.this.finish();
			}
		});

		tvRegister_codeSend1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etTel = etRegister_tel.getText().toString();
				// `matches()` needs the whole string to be exactly 11 digits. For example, a
				// 10-digit number or one starting with "+86" is rejected.
				String re3 = "\\d{11}";
				if (etTel.equals("")) {
					new AlertDialog.Builder(Registered.this).setMessage("请输入手机号")
							.setPositiveButton("确定", null).show();
				} else {
					Pattern p1 = Pattern.compile(re3);
					Matcher ma1 = p1.matcher(etTel);
					if (ma1.matches()) {

						new Thread(new Runnable() {
							// The number is copied when the thread is created, so the request uses
							// the value from the moment of the click.
							String Phone = etTel;

							public void run() {
								// 生成 1000~10999 的验证码
								ValCode = String.valueOf(new SecureRandom()
										.nextInt(10000) + 1000);
								try {
									// The progress dialog is shown from the worker thread and
									// closed in `finally`, so it closes after success, a failure
									// code or an exception alike.
									progressDlgEx.simpleModeShowHandleThread();
									JSONObject jsobj = BaseDataService
											.sendMessageValCode(Phone, ValCode);
									int code = jsobj.getInt("code");

									// Only code 100 counts as sent. `ValCode` was set before the
									// request, so it holds the new code even when sending fails.
									if (code == 100) {
										mHandler.post(new Runnable() {
											public void run() {
												DialogUtils
														.showPopMsgInHandleThread(
																Registered.this,
																mHandler,
																"验证码发送成功！");
												// Hiding the send button until the timer's
												// `onFinish` stops another send during the
												// countdown.
												tvRegister_codeSend1
														.setVisibility(View.GONE);
												tvRegister_codeSend2
														.setVisibility(View.VISIBLE);
												timer.start();
											}
										});
									} else {
										mHandler.post(new Runnable() {
											public void run() {
												new AlertDialog.Builder(Registered.this)
														.setMessage("发送失败，请稍后重试")
														.setPositiveButton("确定", null)
														.show();
											}
										});
									}
								} catch (NetConnectionException e) {
									// Exceptions are only logged, so the user sees no message.
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									progressDlgEx.closeHandleThread();
								}
							}
						}).start();
					} else {
						new AlertDialog.Builder(Registered.this)
								.setMessage("输入的手机号格式不正确")
								.setPositiveButton("确定", null).show();
					}
				}
			}
		});

		// <<<<<<<<<注册>>>>>>>>
		tvRegister_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String loginName = etRegister_tel.getText().toString();
				if (loginName.equals("")) {
					new AlertDialog.Builder(Registered.this)
							.setMessage("请输入手机号").setPositiveButton("确定", null)
							.show();
				} else {
					String code = etRegister_code.getText().toString();
					if (code.equals("")) {
						new AlertDialog.Builder(Registered.this)
								.setMessage("请输入验证码")
								.setPositiveButton("确定", null).show();
					} else {
						// Both must match: the code from the last send, and a phone field that has
						// not changed since. For example, editing the number after sending rejects
						// even the correct code.
						if (!code.equals(ValCode) || !loginName.equals(etTel)) {
							new AlertDialog.Builder(Registered.this)
									.setMessage("验证码不正确")
									.setPositiveButton("确定", null).show();
							// 验证码验证正确后
						} else {
							// The nickname field is looked up here, when submit is pressed, not in
							// `onCreate`.
							final EditText etRegister_name = (EditText) findViewById(R.id.etRegister_name);
							final String name = etRegister_name.getText()
									.toString();
							if (name.equals("")) {
								new AlertDialog.Builder(Registered.this)
										.setMessage("请输入昵称")
										.setPositiveButton("确定", null).show();
							} else {
								final String pwd = etRegister_pwd1.getText()
										.toString();
								if (pwd.equals("")) {
									new AlertDialog.Builder(Registered.this)
											.setMessage("请输入密码")
											.setPositiveButton("确定", null)
											.show();
								} else {
									String pwd2 = etRegister_pwd2.getText()
											.toString();
									if (pwd2.equals("")) {
										new AlertDialog.Builder(Registered.this)
												.setMessage("请输入确认密码")
												.setPositiveButton("确定", null)
												.show();
									} else {
										// On a mismatch, both password boxes are cleared once the
										// dialog is dismissed.
										if (!pwd.equals(pwd2)) {
											//点确定后清空两次的密码输入框
											new AlertDialog.Builder(Registered.this)
													.setMessage("两次密码不一致,请重新输入密码!")
													.setPositiveButton(
																"确定",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		etRegister_pwd1.setText("");
																		etRegister_pwd2.setText("");
															}
													}).show();
										} else {
											new Thread(new Runnable() {
												public void run() {
													try {
														progressDlgEx.simpleModeShowHandleThread();
														JSONObject job = BaseDataService
																.gr_register(
																		loginName,
																		name,
																		pwd);
														int code = job
																.getInt("code");
														// Code 100 means success, 101 means the name already
														// exists, and any other code shows the generic
														// server error. Only success closes the screen.
														if (code == 100) {
															mHandler.post(new Runnable() {
																public void run() {
																	DialogUtils
																			.showPopMsgInHandleThread(
																					Registered.this,
																					mHandler,
																					"注册成功！");
																	Registered.this
																			.finish();
																}
															});
														} else if (code == 101) {
															DialogUtils
																	.showPopMsgInHandleThread(
																			Registered.this,
																			mHandler,
																			"用户名已存在");
														} else {
															DialogUtils
																	.showPopMsgInHandleThread(
																			Registered.this,
																			mHandler,
																			"网络或服务器出现异常，请联系管理员");
														}
													} catch (NetConnectionException e) {
														e.printStackTrace();
													} catch (JSONException e) {
														e.printStackTrace();
													} finally {
														progressDlgEx
																.closeHandleThread();
													}
												}
											}).start();
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Counts down 60 seconds in 1-second ticks. The label shows whole seconds by integer division;
	 * for example, 45500 ms shows "45秒后可重新发送". It only touches views after `start`, which happens
	 * after `onCreate` has set them.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tvRegister_codeSend2.setText(millisUntilFinished / 1000
					+ "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			tvRegister_codeSend2.setVisibility(View.GONE);
			tvRegister_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise keep updating views after the Activity is
		// destroyed.
		timer.cancel();
	}
}
