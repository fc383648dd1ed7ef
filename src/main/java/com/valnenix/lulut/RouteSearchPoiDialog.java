package com.valnenix.lulut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.PoiItem;

/** 列出搜索到的地点（名称、地址），点一项即选定并关闭 */
public class RouteSearchPoiDialog extends Dialog {
	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}

	private OnListItemClick mOnListClickListener;

	public RouteSearchPoiDialog(Context context, final List<PoiItem> poiItems) {
		super(context);
		setContentView(R.layout.route_poi_dialog);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (PoiItem item : poiItems) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", item.getTitle());
			map.put("snippet", item.getSnippet());
			data.add(map);
		}
		ListView listView = (ListView) findViewById(R.id.lvPoi);
		listView.setAdapter(new SimpleAdapter(getContext(), data, android.R.layout.simple_list_item_2,
				new String[] { "title", "snippet" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnListClickListener != null) {
					mOnListClickListener.onListItemClick(RouteSearchPoiDialog.this, poiItems.get(position));
				}
				dismiss();
			}
		});
	}

	public void setOnListClickListener(OnListItemClick onListClickListener) {
		mOnListClickListener = onListClickListener;
	}
}
