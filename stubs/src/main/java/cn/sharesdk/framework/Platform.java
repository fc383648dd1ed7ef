// Stand-in for ShareSDK (share and sign-in): no outside account can be reached, so showUser signs in a
// local account of this platform (a stable id and a name made from the platform name), kept in
// preferences until removeAccount.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final SharedPreferences prefs;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		prefs = context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
	}

	public boolean isValid() {
		return prefs.contains("userId");
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		prefs.edit().putString("userId", "local_" + name.toLowerCase()).putString("userName", name + "用户").commit();
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		prefs.edit().clear().commit();
	}

	public class PlatformDb {
		public String getUserId() {
			return prefs.getString("userId", null);
		}

		public String getUserName() {
			return prefs.getString("userName", null);
		}

		public String getUserIcon() {
			return null;
		}
	}
}
