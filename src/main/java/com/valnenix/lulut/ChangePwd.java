/*
 * Changes the password. The submit button starts a worker thread that checks the old password
 * against Data's stored pwd and requires a non-empty new password typed the same twice. It then
 * calls BaseDataService.gr_changePwd with the member key. Response code 100 counts as success: a
 * message is shown, this screen finishes and Login is opened. Messages and the progress dialog go
 * through mHandler via the *HandleThread helpers, because the checks run off the UI thread.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwd extends Activity {
	private EditText etChangePwd_pwdOld;
	private EditText etChangePwd_pwd;
	private EditText etChangePwd_pwdNew;
	
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_change_pwd);

		// The dialog is bound to mHandler so the worker thread can show and close it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		etChangePwd_pwdOld = (EditText) findViewById(R.id.etChangePwd_pwdOld);
		etChangePwd_pwd = (EditText) findViewById(R.id.etChangePwd_pwd);
		etChangePwd_pwdNew = (EditText) findViewById(R.id.etChangePwd_pwdNew);
		
		/*ivChangePwd_back*/
		ivChangePwd_back = (ImageView) findViewById(R.id.ivChangePwd_back);
		ivChangePwd_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		/*tvChangePwd_submit*/
		tvChangePwd_submit = (TextView) findViewById(R.id.tvChangePwd_submit);
		tvChangePwd_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						pwdOld = etChangePwd_pwdOld.getText().toString();
						if(pwdOld.equals("")){
							DialogUtils.showPopMsgInHandleThread(
									ChangePwd.this,mHandler, "请输入旧密码！");
							return;
						}
						
						// The old password is checked only against the stored copy. If Data.pwd is
						// null, every input fails with the wrong-password message.
						if(!pwdOld.equals(Data.getInstance().pwd)){
							DialogUtils.showPopMsgInHandleThread(
									ChangePwd.this,mHandler, "旧密码不正确！");
							return;
						}
						
						pwd = etChangePwd_pwd.getText().toString();
						if(pwd.equals("")){
							DialogUtils.showPopMsgInHandleThread(
									ChangePwd.this,mHandler, "请输入新密码！");
							return;
						}
						
						pwdNew = etChangePwd_pwdNew.getText().toString();
						// The confirmation field must match the new password exactly, and that
						// value is what gets sent.
						if(!pwdNew.equals(pwd)){
							DialogUtils.showPopMsgInHandleThread(
									ChangePwd.this,mHandler, "密码输入不一致！");
							return;
						}
						
						try {
							
							progressDlgEx.simpleModeShowHandleThread();
							
							// memberkey is a string parsed to Integer here. A null or non-numeric
							// value throws NumberFormatException, which neither catch block
							// handles.
							JSONObject jo = BaseDataService.gr_changePwd(
									new Integer(Data.getInstance().memberkey),
									pwdOld,
									pwdNew);
							
							// Any code other than 100 shows the retry message. The return still
							// runs the finally block, which closes the dialog.
							if(jo.getInt("code") != 100){
								
								DialogUtils.showPopMsgInHandleThread(
										ChangePwd.this,mHandler, "请稍后重试！");
								return;
							}
							
							DialogUtils.showPopMsgInHandleThread(
									ChangePwd.this,mHandler, "修改成功！");
							
							ChangePwd.this.finish();
							
							//跳转到登陆页
							Intent intent = new Intent();
							intent.setClass(ChangePwd.this, Login.class);
							startActivity(intent);
							
						} catch (NetConnectionException e) {
							// Network and JSON failures are only logged, so the user sees no
							// message apart from the dialog closing.
							e.printStackTrace();
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						} finally{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}

		});
	}
	/**
	 * These keep the values read at the last submit.
	 */
	private String pwdNew;
	private String pwd;
	private String pwdOld;
	private ImageView ivChangePwd_back;
	private TextView tvChangePwd_submit;
}
