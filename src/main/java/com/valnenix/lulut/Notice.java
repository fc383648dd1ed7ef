/*
 * Hosts a NoticeList that fills the layoutNotice_main container of the news layout, with a back
 * image that finishes the activity.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Notice extends Activity {

	private ImageView ivNotice_back;
	private LinearLayout layoutNotice_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		layoutNotice_main = (LinearLayout) findViewById(R.id.layoutNotice_main);

		// The list is built in code and added with MATCH_PARENT in both directions, so it fills
		// the container.
		NoticeList view = new NoticeList(Notice.this);
		layoutNotice_main.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		//系统通知返回按钮
		ivNotice_back = (ImageView) findViewById(R.id.ivNotice_back);
		ivNotice_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
