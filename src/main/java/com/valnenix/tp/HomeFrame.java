/*
 * Builds the home screen: it inflates the home layout, records itself in a static field, and fills
 * an image banner from the banner list held in the shared Data singleton. Each banner entry
 * supplies an image path, which is prefixed with a base address, and a type string. All images are
 * added before the banner is refreshed and shown. Activity results are routed here, and only
 * results coded 0xff store the chosen name and two integer keys in fields.
 */
package com.valnenix.tp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.lulut.R;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;
import java.util.Timer;

public class HomeFrame extends WindowsBase {
	private String etSousuo;
	private EditText sousuo;
	private LinearLayout home_infolist;
	private Handler mHandler = new Handler();
	private String[] fabuDetails;
	private String memberkey;
	private LinearLayout layoutHome_infoMain;
	private int dalei;
	private int xiaolei;
	private String leixing;
	/**
	 * Assigned in the constructor, so it holds the most recently built instance.
	 */
	public static HomeFrame mHomeFrame = null;
	private Banner activities;
	private LinearLayout layoutHome_banner;
	private Banner banner;
	private Timer timer = new Timer();
	private boolean isLoad = false;
	private LayoutInflater factory;

	public HomeFrame(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
		// The layout is inflated without a parent, so it gets no layout params from the XML root;
		// the addView call below sets MATCH_PARENT explicitly.
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.frame_home, null);
		this.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mHomeFrame = this;

		layoutHome_banner = (LinearLayout) findViewById(R.id.layoutHome_banner);

		banner = new Banner(getContext(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}
		});

		// Each listBanner entry is read as a Map with "img" and "type" keys; if a key is missing,
		// get returns null and toString throws.
		for (int i = 0; i < Data.getInstance().listBanner.size(); i++) {
			Map map = (Map) Data.getInstance().listBanner.get(i);
			// The URL is plain string concatenation of Define.BASEADDR1 and the stored path, with
			// no separator inserted.
			banner.addImage(
					Define.BASEADDR1 + map.get("img").toString(),
					map.get("type").toString());
		}
		layoutHome_banner.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Called once, after every image has been added, so the banner starts with the full set.
		banner.refresh();

		show();
	}

	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the previous values in place; a missing int extra falls
		// back to 0.
		if (resultCode == 0xff) {
			leixing = data.getStringExtra("cityname");
			dalei = data.getIntExtra("areakey", 0);
			xiaolei = data.getIntExtra("areakey1", 0);
		}
	}

	private List listKind;
	private List listItemtv;
	private List listItemiv;
	private List listId;
}
