/*
 * Base window for paged lists loaded from the server. Pull-down refresh and startRefresh load page
 * 1, pull-up loads page + 1, and each load runs getDataSource on a worker thread, then posts the
 * merge into items to mHandler. Subclasses supply the request in getDataSource and the row views
 * in getView, and must call setArrayName before the first load so that the array can be found in
 * the reply.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lulut.R;
import com.valnenix.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

// 分页列表：下拉刷新取第1页，上拉加载下一页
public abstract class BaseXListView extends WindowsBase implements XListView.IXListViewListener {
	/**
	 * Shared by the adapter and the posted merge code; it is changed only in runnables posted to
	 * mHandler.
	 */
	protected List items = new ArrayList();
	protected Handler mHandler = new Handler();
	protected LayoutInflater factory;
	protected View layoutMain;
	private XListView xListView;
	private BaseAdapter adapter;
	private String arrayName;
	/**
	 * The last page that loaded successfully, used to choose the next page to request.
	 */
	private int page = 1;

	public BaseXListView(Context context, int layoutId) {
		super(context);
		factory = LayoutInflater.from(context);
		layoutMain = factory.inflate(layoutId, null);
		addView(layoutMain, new LinearLayout.LayoutParams(-1, -1));
		xListView = (XListView) layoutMain.findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// The adapter delegates row creation to the subclass's getView, passing the shared
		// inflater.
		adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return BaseXListView.this.getView(position, convertView, parent, factory);
			}
		};
		xListView.setAdapter(adapter);
	}

	// 返回数据中列表数组的名称
	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	// 经mHandler开始，子类构造函数中其后的字段此时已赋值
	public void startRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				load(1);
			}
		});
	}

	public void onRefresh() {
		load(1);
	}

	public void onLoadMore() {
		load(page + 1);
	}

	private void load(final int p) {
		new Thread(new Runnable() {
			public void run() {
				String fault = null;
				List list = null;
				try {
					list = JsonUtils.parseJsonArray(getDataSource(p).getJSONArray(arrayName));
				} catch (NetConnectionException e) {
					fault = Text.NetConnectFault;
				} catch (JSONException e) {
					fault = Text.ParseFault;
				}
				// The failure message is posted as a toast; the runnable below still runs so that
				// the pull indicator stops.
				if (fault != null) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, fault);
				}
				final List result = list;
				mHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							// A page 1 result replaces the list and updates the refresh time;
							// later pages are appended.
							if (p == 1) {
								items.clear();
								xListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
							}
							// An empty later page leaves page unchanged: after page 3, an empty
							// page 4 keeps page at 3, so the next pull-up asks for page 4 again.
							if (p == 1 || !result.isEmpty()) {
								page = p;
							}
							items.addAll(result);
							adapter.notifyDataSetChanged();
						}
						// The indicator for the direction that started this load is stopped even
						// when the load failed.
						if (p == 1) {
							xListView.stopRefresh();
						} else {
							xListView.stopLoadMore();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread; the returned object must contain the array named by setArrayName.
	 */
	public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
