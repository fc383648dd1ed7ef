/*
 * Builds the community tab: four fixed topic buttons, a list of road discussion groups for the
 * current city, a road-name search and a create-group button. Every button and row opens another
 * activity with startActivityForResult on the host Activity. loadList fetches on a worker thread
 * and posts the parsed rows back through mHandler, which was created on the constructing thread.
 * onResume and onActivityResult both reload the full city list, so it replaces any search results
 * shown before.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.CreateColum;
import com.valnenix.lulut.Login;
import com.valnenix.lulut.PostActivity;
import com.valnenix.lulut.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "交流"的frame：四个栏目、本市道路交流群列表、查找和创建交流群
 */
public class ColumFrame extends WindowsBase {

	/**
	 * View ids of the four topic buttons; the position in this array plus one is the maincolumkey
	 * sent to PostActivity.
	 */
	private static final int[] COLUMS = { R.id.scrColum_1, R.id.scrColum_2, R.id.scrColum_3, R.id.scrColum_4 };
	/**
	 * Created on the thread that builds the frame, so the runnables posted to it touch the views
	 * on that thread.
	 */
	private Handler mHandler = new Handler();
	private ListView lvColum;
	private EditText etColum_keyword;

	public ColumFrame(Context context, Bundle savedInstanceState) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scr_frame_colum, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// 栏目 1-4：合乘信息 停车需求 交通设施 吐槽交通
		for (int i = 0; i < COLUMS.length; i++) {
			// A per-iteration final copy gives each listener its own key, so index 0 sends 1 and
			// index 3 sends 4.
			final int maincolumkey = i + 1;
			findViewById(COLUMS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("maincolumkey", maincolumkey);
					intent.setClass(getContext(), PostActivity.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}
			});
		}

		lvColum = (ListView) findViewById(R.id.scrColum_list);
		lvColum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the maps built in loadList, so they carry the server's maincolumkey and
				// streetName fields.
				Map map = (Map) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("maincolumkey", new Integer(map.get("maincolumkey").toString()));
				// floatg 1 together with streetName tells PostActivity to open that road's group
				// rather than a topic.
				intent.putExtra("floatg", 1);
				intent.putExtra("streetName", map.get("streetName").toString());
				intent.setClass(getContext(), PostActivity.class);
				((Activity) getContext()).startActivityForResult(intent, 0);
			}
		});

		etColum_keyword = (EditText) findViewById(R.id.scrColum_keyword);
		findViewById(R.id.scrColum_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyWord = etColum_keyword.getText().toString().trim();
				// Search needs a non-empty road name; a blank or all-space entry only shows a
				// message and makes no request.
				if (keyWord.equals("")) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请输入要查找的路名！");
				} else {
					loadList(keyWord);
				}
			}
		});

		// 创建交流群，未登录先登录
		findViewById(R.id.scrColum_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The login flag chooses the target, so a logged-out user goes to Login instead of
				// CreateColum.
				intent.setClass(getContext(), Data.getInstance().isLogin ? CreateColum.class : Login.class);
				((Activity) getContext()).startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * keyWord 为 null 时取本市全部交流群，否则按路名查找
	 */
	private void loadList(final String keyWord) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null keyword fetches every group in MainView.cityName; any other keyword
					// searches that city by road name.
					JSONObject jsobj = keyWord == null ? BaseDataService.getWayColumList(MainView.cityName)
							: BaseDataService.searchWayColumList(keyWord, MainView.cityName);
					// Any code other than 100 returns without posting anything, so the list keeps
					// its earlier contents.
					if (jsobj.getInt("code") != 100) {
						return;
					}
					final List<Map<String, Object>> list = JsonUtils.parseJsonArray(jsobj.getJSONArray("results"));
					for (Map<String, Object> map : list) {
						// way 1 is shown as driving, 2 as bus with its number, anything else as
						// walking; way 2 with busNo 5 gives "公交 5路".
						int way = new Integer(map.get("way").toString());
						map.put("title", map.get("streetName") + "交流群");
						map.put("wayName", way == 1 ? "驾车" : way == 2 ? "公交 " + map.get("busNo") + "路" : "步行");
					}
					// List and adapter changes are posted to mHandler because ListView must be
					// updated on its own thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The "no group found" message shows only for an empty search result,
							// not for an empty city list.
							if (keyWord != null && list.size() == 0) {
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "没有找到相关的交流群！");
							}
							lvColum.setAdapter(new SimpleAdapter(getContext(), list, R.layout.scr_row_item,
									new String[] { "title", "wayName" }, new int[] { R.id.scrRow_name, R.id.scrRow_info }));
						}
					});
				} catch (NetConnectionException e) {
					// On network or parse failure the error is only printed and the list on screen
					// stays as it was.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		// Reloads the whole city list each time the frame is resumed.
		loadList(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从发帖、创建交流群返回后刷新列表
		loadList(null);
	}
}
