/*
 * Runs a two-step password reset by phone. The send button checks for an 11-digit number,
 * generates a verification code and asks the server to send it. On success it stores the member
 * key in the Data singleton and starts a 60-second countdown before another send is allowed. The
 * submit button compares the entered code and phone locally with the last successful send, checks
 * that the two new passwords match, then asks the server to set the password for that member key.
 * Network work runs on background threads, and dialogs are posted to the UI thread.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Findpwd extends Activity {
	private Handler mHandler = new Handler();
	/**
	 * Counts down 60 s in 1 s ticks while the send button is hidden; for example, 42,300 ms left
	 * shows 42 because the division truncates.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tvFindpwd_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			// When the count ends, the send button returns in place of the countdown label.
			tvFindpwd_codeSend2.setVisibility(View.GONE);
			tvFindpwd_codeSend1.setVisibility(View.VISIBLE);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer update this activity's views after it is
		// destroyed.
		timer.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_findpwd);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		etFindpwd_tel = (EditText) findViewById(R.id.etFindpwd_tel);
		etFindpwd_code = (EditText) findViewById(R.id.etFindpwd_code);
		etFindpwd_pwd1 = (EditText) findViewById(R.id.etFindpwd_pwd1);
		etFindpwd_pwd2 = (EditText) findViewById(R.id.etFindpwd_pwd2);
		ivFindpwd_back = (ImageView) findViewById(R.id.ivFindpwd_back);
		ivFindpwd_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvFindpwd_codeSend1 = (TextView) findViewById(R.id.tvFindpwd_codeSend1);
		tvFindpwd_codeSend2 = (TextView) findViewById(R.id.tvFindpwd_codeSend2);
		tvFindpwd_codeSend1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etTel = etFindpwd_tel.getText().toString();
				// Exactly 11 digits and nothing else, because matches() tests the whole string;
				// "1380013800" (10 digits) or "+8613800138000" fail.
				String Regex = "\\d{11}";
				if (etTel.equals("")) {
					new AlertDialog.Builder(Findpwd.this).setMessage("请输入手机号")
							.setPositiveButton("确定", null).show();
				} else if (!Pattern.compile(Regex).matcher(etTel).matches()) {
					new AlertDialog.Builder(Findpwd.this).setMessage("输入的手机号格式不正确")
							.setPositiveButton("确定", null).show();
				} else {
					new Thread(new Runnable() {
						// Copies the phone at the moment of the click, so later edits to the field
						// do not change which number the code goes to.
						String Phone = etTel;

						@Override
						public void run() {
							// nextInt(10000) gives 0 to 9999, so the code ranges from 1000 to
							// 10999. It is stored before the request, so even a failed send
							// replaces the previous code.
							ValCode = String.valueOf(new SecureRandom()
									.nextInt(10000) + 1000);
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService
										.sendFindPwdMessageValCode(Phone,
												ValCode);
								int code = jsobj.getInt("code");
								if (code == 101) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(Findpwd.this)
													.setMessage("用户不存在")
													.setPositiveButton("确定", null).show();
										}
									});
								} else if (code == 102) {
									DialogUtils.showPopMsgInHandleThread(
											Findpwd.this, mHandler, "验证码错误！");
								} else if (code == 100) {
									// The member key saved here is the one gr_setPwd uses on
									// submit; ValCodeTel is set only on this success path.
									Data.getInstance().memberkey = jsobj.getString("memberkey");
									ValCodeTel = Phone;
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(
													Findpwd.this, mHandler,
													"验证码发送成功！");
											// Hides the send button while the timer runs, so
											// another code cannot be requested until onFinish.
											tvFindpwd_codeSend1
													.setVisibility(View.GONE);
											tvFindpwd_codeSend2
													.setVisibility(View.VISIBLE);
											timer.start();
										}
									});
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}

			}
		});
		TextView tvFindpwd_submit = (TextView) findViewById(R.id.tvFindpwd_submit);
		tvFindpwd_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证
				etTel = etFindpwd_tel.getText().toString();
				String Regex = "\\d{11}";
				if (etTel.equals("")) {
					new AlertDialog.Builder(Findpwd.this).setMessage("请输入手机号")
							.setPositiveButton("确定", null).show();
				} else if (!Pattern.compile(Regex).matcher(etTel).matches()) {
					new AlertDialog.Builder(Findpwd.this).setMessage("手机号格式不正确")
							.setPositiveButton("确定", null).show();
				} else {
					etCode = etFindpwd_code.getText().toString();
					// Both must match the last send. Before any send, ValCode is null and
					// equals(null) is false; a code sent to one number is also rejected if the
					// phone field now holds another.
					if (!etCode.equals(ValCode) || !etTel.equals(ValCodeTel)) {
						new AlertDialog.Builder(Findpwd.this)
								.setMessage("验证码不正确")
								.setPositiveButton("确定", null).show();
					} else {
						etNew1 = etFindpwd_pwd1.getText().toString();
						if (etNew1.equals("")) {
							DialogUtils.showPopMsgInHandleThread(Findpwd.this,
									mHandler, "请输入新密码！");
							new AlertDialog.Builder(Findpwd.this)
									.setMessage("请输入新密码")
									.setPositiveButton("确定", null).show();
						} else {
							etNew2 = etFindpwd_pwd2.getText().toString();
							if (etNew2.equals("")) {
								DialogUtils.showPopMsgInHandleThread(
										Findpwd.this, mHandler, "请再输一次新密码！");
								new AlertDialog.Builder(Findpwd.this)
										.setMessage("请再输一次新密码")
										.setPositiveButton("确定", null).show();
							} else {
								if (!etNew1.equals(etNew2)) {
									DialogUtils.showPopMsgInHandleThread(
											Findpwd.this, mHandler, "两次密码输入不一致！");
									new AlertDialog.Builder(Findpwd.this)
											.setMessage("两次密码输入不一致")
											.setPositiveButton("确定", null)
											.show();
								} else {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												progressDlgEx.simpleModeShowHandleThread();
												// Only etNew1 is sent, since etNew2 was just checked
												// to be equal; the member key comes from the
												// successful code send.
												JSONObject jsobj = BaseDataService
														.gr_setPwd(Data
																.getInstance().memberkey,
																etNew1);
												int code = jsobj
														.getInt("code");
												if (code == 101) {
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															new AlertDialog.Builder(
																	Findpwd.this)
																	.setMessage("用户已经存在")
																	.setPositiveButton(
																			"确定", null)
																	.show();
														}
													});
												} else if (code == 100) {
													// Finishing is posted to the UI thread; a code other
													// than 100 or 101 shows nothing.
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															finish();

														}
													});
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
		});
	}

	/**
	 * Input values read at click time; ValCode holds the last generated code and is null until the
	 * first send starts.
	 */
	private String etTel, etCode, etNew1, etNew2, ValCode;
	/** The phone that ValCode was sent to. */
	private String ValCodeTel;
	private EditText etFindpwd_tel, etFindpwd_code, etFindpwd_pwd1,
			etFindpwd_pwd2;
	private ImageView ivFindpwd_back;
	private TextView tvFindpwd_codeSend1, tvFindpwd_codeSend2;
	private ProgressDialogEx progressDlgEx;
}
