package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线方案列表：key 为 公交/驾车/步行，每个方案一行
 */
public class CustomActivity extends Activity implements RouteSearch.OnRouteSearchListener {

	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private String key;
	private LatLonPoint startPoint, endPoint;
	private Parcelable result;// 当前显示的查询结果
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_custom_route);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		key = getIntent().getStringExtra("key");
		startPoint = getIntent().getParcelableExtra("startPoint");
		endPoint = getIntent().getParcelableExtra("endPoint");
		((TextView) findViewById(R.id.scrCustom_back_title)).setText(key + "方案");

		findViewById(R.id.scrCustom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.scrCustom_bobao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (result != null) {
					bobao(0);
				}
			}
		});
		ListView lvCustom = (ListView) findViewById(R.id.scrCustom_list);
		lvCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (key.equals("公交")) {
					Intent intent = new Intent();
					intent.putExtra("temp", position + 1);
					intent.putExtra("startPoint", startPoint);
					intent.putExtra("endPoint", endPoint);
					intent.putExtra("result", result);
					intent.putExtra("key", key);
					intent.setClass(CustomActivity.this, BusRoutexq.class);
					startActivity(intent);
				} else {
					bobao(position);
				}
			}
		});

		// 传来的结果是本方式的且有路线就直接显示，否则自己查询
		Parcelable res = getIntent().getParcelableExtra("result");
		if (key.equals("公交") && res instanceof BusRouteResult && hasPaths(((BusRouteResult) res).getPaths())) {
			showBus((BusRouteResult) res);
		} else if (key.equals("驾车") && res instanceof DriveRouteResult && hasPaths(((DriveRouteResult) res).getPaths())) {
			showDrive((DriveRouteResult) res);
		} else if (key.equals("步行") && res instanceof WalkRouteResult && hasPaths(((WalkRouteResult) res).getPaths())) {
			showWalk((WalkRouteResult) res);
		} else {
			search();
		}
	}

	private boolean hasPaths(List paths) {
		return paths != null && paths.size() > 0;
	}

	private void search() {
		progressDlgEx.simpleModeShowHandleThread();
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		if (key.equals("公交")) {
			routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, 0, "青岛", 0));
		} else if (key.equals("驾车")) {
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, null));
		} else {
			routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, 1));
		}
	}

	// 打开播报页，selPassIdx 为所选方案
	private void bobao(int selPassIdx) {
		Intent intent = new Intent();
		intent.putExtra("selPassIdx", selPassIdx);
		intent.putExtra("startPoint", startPoint);
		intent.putExtra("endPoint", endPoint);
		intent.putExtra("key", key);
		intent.putExtra("result", result);
		intent.setClass(this, BoBaoActivity.class);
		startActivity(intent);
	}

	private void addRow(String name, float distance, long duration) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("info", (distance >= 1000 ? String.format("%.1f千米", distance / 1000) : (int) distance + "米")
				+ "    约" + duration / 60 + "分钟");
		rows.add(map);
	}

	private void showRows(Parcelable res) {
		result = res;
		((ListView) findViewById(R.id.scrCustom_list)).setAdapter(new SimpleAdapter(this, rows,
				R.layout.scr_row_item, new String[] { "name", "info" },
				new int[] { R.id.scrRow_name, R.id.scrRow_info }));
	}

	private void showBus(BusRouteResult res) {
		for (int i = 0; i < res.getPaths().size(); i++) {
			BusPath path = res.getPaths().get(i);
			StringBuilder lines = new StringBuilder();
			for (BusStep step : path.getSteps()) {
				if (step.getBusLine() != null) {
					lines.append(lines.length() > 0 ? " → " : "：").append(step.getBusLine().getBusLineName());
				}
			}
			addRow("方案" + (i + 1) + lines, path.getDistance(), path.getDuration());
		}
		showRows(res);
	}

	private void showDrive(DriveRouteResult res) {
		for (int i = 0; i < res.getPaths().size(); i++) {
			DrivePath path = res.getPaths().get(i);
			addRow("方案" + (i + 1) + "：" + path.getStrategy(), path.getDistance(), path.getDuration());
		}
		showRows(res);
	}

	private void showWalk(WalkRouteResult res) {
		for (int i = 0; i < res.getPaths().size(); i++) {
			WalkPath path = res.getPaths().get(i);
			addRow("步行方案" + (i + 1), path.getDistance(), path.getDuration());
		}
		showRows(res);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult res, int rCode) {
		if (answer(rCode, res == null ? null : res.getPaths())) {
			showBus(res);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult res, int rCode) {
		if (answer(rCode, res == null ? null : res.getPaths())) {
			showDrive(res);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult res, int rCode) {
		if (answer(rCode, res == null ? null : res.getPaths())) {
			showWalk(res);
		}
	}

	// 与定制路线页相同的错误提示，有路线时返回 true
	private boolean answer(int rCode, List paths) {
		progressDlgEx.closeHandleThread();
		if (rCode == 0 && hasPaths(paths)) {
			return true;
		}
		String msg;
		if (rCode == 0) {
			msg = "对不起，没有搜索到相关数据！！";
		} else if (rCode == 27) {
			msg = "搜索失败,请检查网络连接！！";
		} else if (rCode == 32) {
			msg = "key验证无效！！！";
		} else {
			msg = "未知错误，请稍后重试!错误码为！！" + rCode;
		}
		DialogUtils.showPopMsgInHandleThread(this, mHandler, msg);
		return false;
	}
}
