package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;

/**
 * 更多：交通资讯列表、每日抽奖、选择城市
 */
public class More extends Activity {

	private TextView tvMore_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_more);

		findViewById(R.id.scrMore_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 抽奖，未登录先登录
		findViewById(R.id.scrMore_prize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (Data.getInstance().isLogin) {
					intent.setClass(More.this, Prize.class);
				} else {
					intent.setClass(More.this, Login.class);
				}
				startActivity(intent);
			}
		});

		// 选择城市，City 返回 areakey 和 cityname
		tvMore_city = (TextView) findViewById(R.id.scrMore_city);
		showCity(Data.getInstance().cityname);
		tvMore_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this, City.class);
				startActivityForResult(intent, 1);
			}
		});

		// 交通资讯
		LinearLayout layoutMore_news = (LinearLayout) findViewById(R.id.scrMore_news);
		layoutMore_news.addView(new NewList(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void showCity(String cityname) {
		tvMore_city.setText("选择城市" + (cityname == null ? "" : "（当前：" + cityname + "）"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			showCity(data.getStringExtra("cityname"));
		}
	}
}
