/*
 * Shows an about screen with two controls. The back image finishes the activity. The share text
 * builds a ShareSDK one-key share dialog whose title link, image, target URL and site URL all
 * point at Define.LUDUME, then shows it.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.config.Define;

/**
 *  关于我们
 */
public class Aboutus extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		
		ImageView aboutus_back = (ImageView)findViewById(R.id.aboutus_back);
		aboutus_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView aboutus_fenxiang = (TextView)findViewById(R.id.aboutus_fenxiang);
		aboutus_fenxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The SDK is initialised on every share tap, just before the share object is
				 // built, so the dialog never depends on earlier setup.
				 ShareSDK.initSDK(Aboutus.this);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
				oks.setTitle(getString(R.string.share));
				// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				oks.setTitleUrl(Define.LUDUME);
				// text是分享文本，所有平台都需要这个字段
				oks.setText("");
				// url仅在微信（包括好友和朋友圈）中使用
				oks.setImageUrl(Define.LUDUME + "/");
				// The target URL is the same address as the title link, while the image URL adds a
				// trailing slash.
				oks.setUrl(Define.LUDUME);
				// comment是我对这条分享的评论，仅在人人网和QQ空间使用
				oks.setComment("");
				// site是分享此内容的网站名称，仅在QQ空间使用
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址，仅在QQ空间使用
				oks.setSiteUrl(Define.LUDUME);
				// 启动分享GUI
				oks.show(Aboutus.this);
			}
		});
	}
}
