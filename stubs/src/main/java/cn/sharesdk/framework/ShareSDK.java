// Stand-in for ShareSDK (share and sign-in): nothing to start or stop locally; hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return QQ.NAME.equals(name) ? new QQ(context) : new Wechat(context);
	}
}
