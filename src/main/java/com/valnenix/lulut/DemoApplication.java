package com.valnenix.lulut;

import android.app.Application;

import com.valnenix.utils.SharedPreferencesUtils;

public class DemoApplication extends Application {
	private static DemoApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new DemoHXSDKHelper();
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	// 聊天账号保存在偏好设置中
	public void setUserName(String username) {
		SharedPreferencesUtils.put(this, "chatUserName", username);
	}

	public void setPassword(String pwd) {
		SharedPreferencesUtils.put(this, "chatPassword", pwd);
	}
}
