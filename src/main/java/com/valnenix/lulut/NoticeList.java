/*
 * Shows the current member's notices as a pull-to-refresh list built on BaseXListView.
 * getDataSource fetches every notice for the member key held in Data. On pages past the first, it
 * blanks the results array when the server list is shorter than a page. It then switches between
 * the empty-state layout and the XListView through mHandler. getView builds one row per item map,
 * and a tap opens NoticeListDetails with the notice key and title; onActivityResult refreshes the
 * list.
 */
package com.valnenix.lulut;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeList extends BaseXListView
{
	private TextView tvNotice_listTitle, tvNotice_listContent, tvNotice_listDate;
	private LinearLayout layoutOrder_indentPay, layoutOrder_indentService;
	private ProgressDialogEx progressDlgEx;

	public NoticeList(Context context)
	{
		super(context, R.layout.forumpostlist);
		// Names the JSON array key; getDataSource reads and rewrites the same "results" key.
		setArrayName("results");
		super.startRefresh();
		progressDlgEx = new ProgressDialogEx(this.getContext(), mHandler);
	}

	@Override
	public JSONObject getDataSource(int CurrentP) throws NetConnectionException, JSONException
	{
		final int CountEveryPage = Define.CountEveryPage;
		JSONObject jobj = BaseDataService.getNotice(Data.getInstance().memberkey);//getNotice
		JSONArray results = jobj.getJSONArray("results");
		// getNotice takes no page: a list shorter than a page came whole on page 1, so later pages add nothing
		if (CurrentP > 1 && results.length() < CountEveryPage) {
			// The array is replaced inside jobj because the caller receives jobj, not the local
			// variable; e.g. with 10 per page and 7 notices, page 2 returns an empty array.
			results = new JSONArray();
			jobj.put("results", results);
		}
		// Only an empty first page shows the empty layout; an empty later page takes the else
		// branch and keeps the list visible.
		if (CurrentP == 1 && results.length() == 0) {
			// Visibility changes are posted through mHandler so they run on its thread, not on the
			// one calling getDataSource.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.llayout).setVisibility(View.VISIBLE);
					((XListView) layoutMain.findViewById(R.id.xListView))
							.setVisibility(View.GONE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.llayout).setVisibility(View.GONE);
					((XListView) layoutMain.findViewById(R.id.xListView))
							.setVisibility(View.VISIBLE);
				}
			});
		}
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater)
	{
		// Positions past the item list return convertView untouched; each valid row is inflated
		// anew rather than reusing convertView.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.vgou_notice_list, null);
			tvNotice_listTitle = (TextView) convertView.findViewById(R.id.tvNotice_listTitle);
			tvNotice_listContent = (TextView) convertView.findViewById(R.id.tvNotice_listContent);
			tvNotice_listDate = (TextView) convertView.findViewById(R.id.tvNotice_listDate);
			Map map = (Map) items.get(position);
			// A noticekey that is not a whole number throws NumberFormatException here; the key
			// and title are final so the click listener can capture them.
			final int noticekey = new Integer(map.get("noticekey").toString());
			final String title = map.get("title").toString();
			String content = map.get("content").toString();
			String createDate = map.get("createDate").toString();
			tvNotice_listTitle.setText(title);
			tvNotice_listContent.setText(content);
			tvNotice_listDate.setText(createDate);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These extra names must match what NoticeListDetails reads; a missing
					// noticekey arrives there as 0.
					intent.putExtra("noticekey", noticekey);
					intent.putExtra("title", title);
					intent.setClass(getContext(), NoticeListDetails.class);
					getContext().startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on every result; a resultCode of 22 calls startRefresh a second time.
		startRefresh();
		if (resultCode == 22) {
			startRefresh();
		}
	}
}
