/*
 * Lets the user plan a route from a start place to an end place, then hands the chosen points to
 * CustomActivity. Tapping the confirm button checks both texts, then resolves the start by a POI
 * keyword search, or takes the current location held in Data. The end is resolved the same way;
 * each pick is made in a RouteSearchPoiDialog, and the end pick saves the pair to history and
 * starts the activity. The mode buttons only set routeType, which decides the intent's mode key
 * and the query that searchRouteResult builds. Past searches are kept in one SharedPreferences
 * string, searchData, which the slide list shows, deletes from and replays.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.valnenix.data.Data;
import com.valnenix.lulut.CustomActivity;
import com.valnenix.lulut.ListViewCompat;
import com.valnenix.lulut.R;
import com.valnenix.lulut.RouteSearchPoiDialog;
import com.valnenix.lulut.SlideView;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.WindowsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "定制路线"的frame
 * 
 */
public class CustomizedFrame extends WindowsBase implements
		PoiSearch.OnPoiSearchListener, RouteSearch.OnRouteSearchListener, AdapterView.OnItemClickListener,
		View.OnClickListener, SlideView.OnSlideListener{

	private ArrayAdapter<String> adapter;
	
	private ImageView customized_location;// 我的位置
	private ImageView customized_car;// 驾驶
	private ImageView customized_transit;// 公交
	private ImageView customized_walk;// 步行

	private EditText startTextView;// 起点
	private EditText endTextView;// 终点

	private TextView customized_yes;// 确定路线

	/**
	 * Created on the first show and reused for every later search; dissmissProgressDialog only
	 * hides it and never clears the field.
	 */
	private ProgressDialog progDialog = null;// 加载提示

	private Context mContext;
	private int busMode = 0;// 公交默认模式
	private int drivingMode = 5;// 驾车模式
	private int walkMode = 1;// 步行模式
	/**
	 * Read by searchRouteResult, onPoiSearched and onItemClick to pick the query or the intent's
	 * "key" extra; it starts at 2, so driving stays chosen until another mode button is tapped.
	 */
	private int routeType = 2;// 1表示公交路径规划，2表示驾车路径规划,3表示步行路径规划
	/**
	 * Created on the thread that builds the frame and passed to DialogUtils with every popup
	 * message.
	 */
	private Handler mHandler = new Handler();

	private RouteSearch routeSearch;

	private BusRouteResult busRouteResult;// 公交模式查询结果
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	private WalkRouteResult walkRouteResult;// 步行模式查询结果

	private String strStart;
	private String strEnd;
	private PoiSearch.Query startSearchQuery;
	private PoiSearch.Query endSearchQuery;
	/**
	 * Set from the current location or from a POI pick; both are placed in the intent bundle and
	 * written into the history string as point text.
	 */
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	
	/**
	 * True while a history entry is replayed; the callbacks that write history skip that step
	 * while it is set. searchRoute clears it and onItemClick sets it.
	 */
	boolean seachbylishi = false;

	private List<String> dataSourceList = new ArrayList<String>();
	
	/**
	 * Builds the view tree and wires each button; the route-search listener is set here so that
	 * any later route query reports back to this frame.
	 */
	public CustomizedFrame(Context context, Bundle savedInstanceState) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout customizedLayout = (LinearLayout) inflater.inflate(
				R.layout.customized, null);
		
		routeSearch = new RouteSearch(getContext());
		routeSearch.setRouteSearchListener(this);

		// The layout must be added before the findViewById calls below, because those calls search
		// this frame's children.
		this.addView(customizedLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		customized_location = (ImageView) findViewById(R.id.customized_location);// 我的位置
		customized_car = (ImageView) findViewById(R.id.customized_car);// 驾驶
		customized_transit = (ImageView) findViewById(R.id.customized_transit);// 公交
		customized_walk = (ImageView) findViewById(R.id.customized_walk);// 步行
		startTextView = (EditText) findViewById(R.id.customized_start);// 起点
		endTextView = (EditText) findViewById(R.id.customized_end);// 终点
		customized_yes = (TextView) findViewById(R.id.customized_yes);// 确定路线
		// Only fills the start box with the marker text; startSearchResult checks for that exact
		// text and uses the current location instead.
		customized_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTextView.setText("我的位置");
			}
		});
		customized_yes.setOnClickListener(new View.OnClickListener() {// 确定路线搜索
							@Override
							public void onClick(View v) {
								searchRoute();
							}
						});

		customized_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drivingRoute();
			}
		});
		customized_transit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				busRoute();
			}
		});
		customized_walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				walkRoute();
			}
		});
	}
	
	private ListViewCompat mListView;//滑动
	/**
	 * Rebuilds the history list from searchData. Entries are joined by '#' and each has the form
	 * name,point|name,point; only the text before the first comma on each side becomes a shown
	 * name. For "A,p1|B,p2#C,p3|D,p4" two rows appear, A→B then C→D, in stored order, and
	 * onItemClick and the delete handler index by that same order.
	 */
	public void getSeachdata(){
		// Cleared first so that a reload after a delete or a resume does not add to the old rows.
		mMessageItems.clear();
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		if (!searchData.equals("")) {
			// String.split drops trailing empty strings, so the '#' left at the end of the stored
			// string after a first insert or a delete adds no empty entry.
			String[] temp = searchData.split("#");
			List obj = new ArrayList();
			for(int i=0;i<temp.length;i++){
				String[] tempSub = temp[i].split("\\|");
				String start = tempSub[0];
				String endstr = tempSub[1];
				String[] temp1 = start.split(",");
				String[] temp2 = endstr.split(",");
				HashMap<String, Object> map = new HashMap<String, Object>();	
				map.put("Itemstart", temp1[0]);
				map.put("Itemend", temp2[0]);
				obj.add(map);
				//插入列表项
				MessageItem item = new MessageItem();
				item.Itemstart = temp1[0];
				item.Itemend = temp2[0];
				mMessageItems.add(item);
			}
			mListView = (ListViewCompat) findViewById (R.id.slideCutListView);
			mSlideAdapter = new SlideAdapter();
			mListView.setAdapter(mSlideAdapter);
			mSlideAdapter.notifyDataSetChanged();
			mListView.setOnItemClickListener(this);
		}else{
			List obj = new ArrayList();
			mListView = (ListViewCompat) findViewById (R.id.slideCutListView);
			SimpleAdapter mSimpleAdapter;
			mSimpleAdapter = new SimpleAdapter(getContext(), obj, R.layout.seachdatacell, new String[]{"Itemstart", "Itemend"}, new int[]{R.id.seach_text1, R.id.seach_text2});
			mListView.setAdapter(mSimpleAdapter);
		}
	}

	/**
	 * 公交路线查询
	 */
	private void busRoute() {
		routeType = 1;// 公交
		busMode = 0;
		// Each mode method sets routeType and swaps all three icons, so the chosen mode's button
		// shows a different image from the other two.
		customized_car.setImageResource(R.drawable.car3);
		customized_transit.setImageResource(R.drawable.car2);
		customized_walk.setImageResource(R.drawable.people2);
	}

	/**
	 * 驾车路线查询
	 */
	private void drivingRoute() {
		routeType = 2;// 驾车
		customized_car.setImageResource(R.drawable.car4);
		customized_transit.setImageResource(R.drawable.car1);
		customized_walk.setImageResource(R.drawable.people2);
	}

	/**
	 * 步行路线查询
	 */
	private void walkRoute() {
		routeType = 3;// 步行
		walkMode = 1;
		customized_car.setImageResource(R.drawable.car3);
		customized_transit.setImageResource(R.drawable.car1);
		customized_walk.setImageResource(R.drawable.people1);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Shows the progress dialog and starts one asynchronous route query for the current
		// routeType; the matching on...RouteSearched callback hides the dialog. A routeType other
		// than 1, 2 or 3 starts no query and leaves the dialog showing.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, busMode, "青岛", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, drivingMode, null, null, null);// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}
	/**
	 * 点击查看路线
	 */
	public void searchRoute() {

		// Cleared so that a route found from typed text is stored in history, unlike a replayed
		// entry.
		seachbylishi = false;//非历史搜索
		
		strStart = startTextView.getText().toString().trim();
		strEnd = endTextView.getText().toString().trim();
		if (strStart == null || strStart.length() == 0) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"请选择起点！");
		} else if (strEnd == null || strEnd.length() == 0) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"请选择终点！");
		} else if (strStart.equals(strEnd)) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"起点与终点距离很近，您可以步行前往！");
		} else {
			startSearchResult();
		}
	}
	/**
	 * 起点关键字搜索
	 */
	public void startSearchResult() {
		strStart = startTextView.getText().toString().trim();
		// "我的位置" skips the start keyword search and uses the location held in Data. Only the end
		// keyword search runs, and an earlier start query is dropped so that its result can't pass
		// for a start pick.
		if(strStart.equals("我的位置")){
			startSearchQuery = null;
			// allStreet becomes the start name, but startTextView still shows "我的位置", and the
			// history code stores that box text.
			strStart = Data.getInstance().allStreet;
			startPoint = new LatLonPoint(Data.getInstance().lati, Data.getInstance().longi);
			endSearchResult();
		}else{
			// The dialog is hidden in onPoiSearched, and a start pick made there then runs
			// endSearchResult.
			showProgressDialog();
			// The search is limited to Data's current city name and asks for a single page of at
			// most 20 items.
			startSearchQuery = new PoiSearch.Query(strStart, "", Data.getInstance().cityname);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			startSearchQuery.setPageNum(0);// 设置查第一页
			startSearchQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
			
			PoiSearch poiSearch = new PoiSearch(mContext, startSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步poi查询
		}
	}
	/**
	 * 终点关键字搜索
	 */
	public void endSearchResult() {
		// Reached either directly for the current location or from the start pick's dialog;
		// onPoiSearched recognises its result by endSearchQuery.
		strEnd = endTextView.getText().toString().trim();
		showProgressDialog();
		endSearchQuery = new PoiSearch.Query(strEnd, "", Data.getInstance().cityname);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		endSearchQuery.setPageNum(0);// 设置查第一页
		endSearchQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
		
		PoiSearch poiSearch = new PoiSearch(mContext, endSearchQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步poi查询
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(mContext);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The dialog is hidden before any branch, so it closes on success and on every error code.
		dissmissProgressDialog();
		// rCode 0 is handled as success; 27 and 32 each show a fixed message, and any other code
		// is shown inside a general message.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null
					&& result.getPois() != null && result.getPois().size() > 0) {
				// The returned query is compared with the two stored queries to tell which search
				// answered; after a "我的位置" start, startSearchQuery is null, so only the end branch
				// can match.
				if (result.getQuery().equals(startSearchQuery)) {
					List<PoiItem> poiItems = result.getPois();
					RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							mContext, poiItems);
					dialog.setTitle("您要找的起点是:");
					dialog.show();
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						@Override
						public void onListItemClick(
								RouteSearchPoiDialog dialog,
								PoiItem startpoiItem) {
							// Picking a start writes its title into the box and then runs the end
							// search, so the two searches always happen in that order.
							startPoint = startpoiItem.getLatLonPoint();
							strStart = startpoiItem.getTitle();
							startTextView.setText(strStart);
							endSearchResult();
						}
					});
				} else if (result.getQuery().equals(endSearchQuery)) {
					List<PoiItem> poiItems = result.getPois();
					RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							mContext, poiItems);
					dialog.setTitle("您要找的终点是:");
					dialog.show();
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						@Override
						public void onListItemClick(
								RouteSearchPoiDialog dialog,
								PoiItem endpoiItem) {
							endPoint = endpoiItem.getLatLonPoint();
							strEnd = endpoiItem.getTitle();
							endTextView.setText(strEnd);
							
							// The new entry is built as startText,startPoint|endText,endPoint and
							// placed before the existing string, so the newest search is listed
							// first. Example: history "A,p1|B,p2" plus a new C→D gives
							// "C,p3|D,p4#A,p1|B,p2".
							if(!seachbylishi){
							//插入历史纪录
							String strStart = startTextView.getText().toString().trim();
							String strEnd = endTextView.getText().toString().trim();
							
							String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
							
								String newSearchData = new StringBuilder().append(strStart).append(",")
								   .append(startPoint).append("|")
								   .append(strEnd)
								   .append(",").append(endPoint).toString();
								newSearchData = newSearchData + "#" + searchData;
								
								// An existing entry with the same start and end names stops the
								// write, so a repeated pair keeps its old position and points.
								boolean find = findLat(strStart,strEnd);
								if (!find) {
								SharedPreferencesUtils.put(getContext(), "searchData", newSearchData);
								}
							}
							// The mode key follows routeType; the result extra is whatever
							// busRouteResult holds, which stays null until onBusRouteSearched
							// stores a result.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							
							if (routeType == 1) {// 公交路径规划
								intent.putExtra("key", "公交");
							} else if (routeType == 2) {// 驾车路径规划
								intent.putExtra("key", "驾车");
							} else if (routeType == 3) {// 步行路径规划
								intent.putExtra("key", "步行");
							}

							bundle.putParcelable("startPoint", startPoint);
							bundle.putParcelable("endPoint", endPoint);
							bundle.putParcelable("result", busRouteResult);
							intent.putExtras(bundle);
							intent.setClass(mContext, CustomActivity.class);
							getContext().startActivity(intent);
						}
					});
				}
			} else {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
						"对不起，没有搜索到相关数据！！");
			}
		} else if (rCode == 27) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"搜索失败,请检查网络连接！！");
		} else if (rCode == 32) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"key验证无效！！！");
		} else {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"未知错误，请稍后重试!错误码为！！" + rCode);
		}
	}

	/**
	 * History is written the same way as for the end pick, and before rCode is checked, so the
	 * entry is stored whether or not the route search succeeds.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		//插入历史纪录
		if(!seachbylishi){
		String strStart = startTextView.getText().toString().trim();
		String strEnd = endTextView.getText().toString().trim();
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		
			String newSearchData = new StringBuilder().append(strStart).append(",")
			   .append(startPoint).append("|")
			   .append(strEnd)
			   .append(",").append(endPoint).toString();
			
			newSearchData = newSearchData + "#" + searchData;
			boolean find = findLat(strStart,strEnd);
			if (!find) {
			SharedPreferencesUtils.put(getContext(), "searchData", newSearchData);
		    }
		}
		
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// On success the result is kept in busRouteResult, which the end-pick path in
				// onPoiSearched also sends as its result extra.
				busRouteResult = result;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("result", result);
				bundle.putParcelable("startPoint", startPoint);
				bundle.putParcelable("endPoint", endPoint);
				intent.putExtra("key", "公交");
				intent.putExtras(bundle);
				intent.setClass(mContext, CustomActivity.class);
				getContext().startActivity(intent);
			} else {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
						"对不起，没有搜索到相关数据！！");
			}
		} else if (rCode == 27) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"搜索失败,请检查网络连接！！");
		} else if (rCode == 32) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"key验证无效！！！");
		} else {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"未知错误，请稍后重试!错误码为！！" + rCode);
		}
	}

	/**
	 * Follows the same steps as onBusRouteSearched, with the driving result and the "驾车" key.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		//插入历史纪录
		if(!seachbylishi){
		String strStart = startTextView.getText().toString().trim();
		String strEnd = endTextView.getText().toString().trim();
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		
			String newSearchData = new StringBuilder().append(strStart).append(",")
			   .append(startPoint).append("|")
			   .append(strEnd)
			   .append(",").append(endPoint).toString();
			
			newSearchData = newSearchData + "#" + searchData;
			boolean find = findLat(strStart,strEnd);
			if (!find) {
			SharedPreferencesUtils.put(getContext(), "searchData", newSearchData);
		    }
		}
		
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("result", result);
				bundle.putParcelable("startPoint", startPoint);
				bundle.putParcelable("endPoint", endPoint);
				intent.putExtra("key", "驾车");
				intent.putExtras(bundle);
				intent.setClass(mContext, CustomActivity.class);
				getContext().startActivity(intent);
			} else {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
						"对不起，没有搜索到相关数据！！");
			}
		} else if (rCode == 27) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"搜索失败,请检查网络连接！！");
		} else if (rCode == 32) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"key验证无效！！！");
		} else {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"未知错误，请稍后重试!错误码为！！" + rCode);
		}
	}
	
	@Override
	public void onResume() {
		// Reloads history so that deletes and new searches show, then resets the start box to the
		// marker text, making the current location the default start.
		getSeachdata();
		startTextView.setText("我的位置");
	}
	
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		//插入历史纪录
		if(!seachbylishi){
		String strStart = startTextView.getText().toString().trim();
		String strEnd = endTextView.getText().toString().trim();
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		
			String newSearchData = new StringBuilder().append(strStart).append(",")
			   .append(startPoint).append("|")
			   .append(strEnd)
			   .append(",").append(endPoint).toString();
			
			newSearchData = newSearchData + "#" + searchData;
			boolean find = findLat(strStart,strEnd);
			if (!find) {
			SharedPreferencesUtils.put(getContext(), "searchData", newSearchData);
		    }
		}
		
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// Follows the same steps as onBusRouteSearched, with the walking result and the
				// "步行" key.
				walkRouteResult = result;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("result", result);
				bundle.putParcelable("startPoint", startPoint);
				bundle.putParcelable("endPoint", endPoint);
				intent.putExtra("key", "步行");
				intent.putExtras(bundle);
				intent.setClass(mContext, CustomActivity.class);
				getContext().startActivity(intent);
			} else {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
						"对不起，没有搜索到相关数据！！");
			}
		} else if (rCode == 27) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"搜索失败,请检查网络连接！！");
		} else if (rCode == 32) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"key验证无效！！！");
		} else {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
					"未知错误，请稍后重试!错误码为！！" + rCode);
		}
	}
	
	/**
	 * Scans the stored entries and returns true at the first one whose start and end names, taken
	 * as the text before the first comma, both equal the given names; with empty history it
	 * returns false without splitting.
	 */
	public boolean findLat(String startp,String endp) {
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		if (!searchData.equals("")) {
			String[] temp = searchData.split("#");
			for(int i=0;i<temp.length;i++){
				String[] tempSub = temp[i].split("\\|");
				String start = tempSub[0];
				String endstr = tempSub[1];
				String[] temp1 = start.split(",");
				String[] temp2 = endstr.split(",");
				String start1 = temp1[0];
				String end1 = temp2[0];
				if(startp.equals(start1) && endp.equals(end1)){
					return true;
				}
			}
			return false;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Handles taps on a row's delete area; the row position comes from the tag set in getView and
	 * is read only when the user confirms.
	 */
	@Override
	public void onClick(final View v) {
		new AlertDialog.Builder(getContext())
		.setTitle("确认删除？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			int position = (Integer) v.getTag();
			// The string is read again at confirm time, and position indexes the same '#'-split
			// order that getSeachdata used to build the rows.
			String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
			String[] temp = searchData.split("#");
			String tempStr = "";
			for(int i=0;i<temp.length;i++){
				if(position != i){
					// Each kept entry is appended, so the rebuilt string keeps every entry except
					// index position, in the stored order.
					tempStr = tempStr + temp[i] + "#";
				}
			}
			// Deleting the only entry stores an empty string, so getSeachdata then takes its empty
			// branch.
			SharedPreferencesUtils.put(getContext(), "searchData", tempStr);
			CustomizedFrame.this.getSeachdata();
		 }
		})
		.setNegativeButton("取消", null)
		.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Replays a history entry without any POI search: the coordinates are parsed back from the
		// stored point text, which is expected to split on commas into latitude and then longitude
		// after the name. For "A,36.1,120.3|B,36.0,120.4" the start is (36.1, 120.3) and the end
		// is (36.0, 120.4).
		seachbylishi=true;//历史搜索
		String searchData = SharedPreferencesUtils.getString(getContext(), "searchData", "");
		String str = searchData.split("#")[arg2];
		String[] tempSub = str.split("\\|");
		String start = tempSub[0];
		String endstr = tempSub[1];
		String[] temp1 = start.split(",");
		String[] temp2 = endstr.split(",");
		double startLat = new Double(temp1[1]);
		double startLon = new Double(temp1[2]);
		double endLat = new Double(temp2[1]);
		double endLon = new Double(temp2[2]);
		LatLonPoint startPoint = new LatLonPoint(startLat,startLon);
		LatLonPoint endPoint = new LatLonPoint(endLat,endLon);
		
		// A new, empty BusRouteResult is sent as the result extra, and the mode key follows the
		// current routeType rather than the mode in use when the entry was saved.
		BusRouteResult result = new BusRouteResult();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (routeType == 1) {// 公交路径规划
			intent.putExtra("key", "公交");
		} else if (routeType == 2) {// 驾车路径规划
			intent.putExtra("key", "驾车");
		} else if (routeType == 3) {// 步行路径规划
			intent.putExtra("key", "步行");
		}

		bundle.putParcelable("startPoint", startPoint);
		bundle.putParcelable("endPoint", endPoint);
		bundle.putParcelable("result", result);
		intent.putExtras(bundle);
		intent.setClass(mContext, CustomActivity.class);
		getContext().startActivity(intent);
	}
	
	private List mMessageItems = new ArrayList();
	SlideAdapter mSlideAdapter;
	
	/**
	 * Shows mMessageItems as SlideView rows and sets this frame as each row's slide listener and
	 * delete-click listener.
	 */
	private class SlideAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		SlideAdapter() {
			// The context must be an Activity, or this cast fails.
			Activity av = (Activity)getContext();
			mInflater = av.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is a SlideView built in the branch below, so the cast holds for views
			// that this adapter made.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder = null;

			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.slide_list_item, null);

				slideView = new SlideView(getContext());
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(CustomizedFrame.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			MessageItem item = (MessageItem)mMessageItems.get(position);
			item.slideView = slideView;
			// Rows are closed on every bind, because a recycled view may still be slid open from
			// another position.
			item.slideView.shrink();

			holder.icon.setImageResource(R.drawable.seach);
			holder.name.setText(item.Itemstart + "→" + item.Itemend);

			holder.deleteHolder.setOnClickListener(CustomizedFrame.this);
			// The tag carries the row position to onClick, which deletes that entry.
			holder.deleteHolder.setTag(position);

			return slideView;
		}

	}

	/**
	 * Caches a row's child views once per SlideView, so rebinding a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView tel;
		public TextView address;
		
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			icon = (ImageView)view.findViewById(R.id.icon);
			name = (TextView)view.findViewById(R.id.name);
			deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
		}
	}

	/**
	 * One history row: the two shown names and the SlideView currently bound to it, which getView
	 * sets.
	 */
	public class MessageItem {
		public String Itemstart;
		public String Itemend;
		public SlideView slideView;
	}

	/**
	 * The row last reported as slid open, if any; onSlide closes it when a different row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		// Any other row that was open is closed, so at most one row stays open at a time.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
		
		// 2 表示条目已滑开
		if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
	}

}
