/*
 * Paged list of forum posts built on `BaseXListView`. The base class asks `getDataSource` for each
 * page and reads its "results" array, as set by `setArrayName`, into `items`. It then calls
 * `getView` for each row. Each page is fetched with this instance's board key and keyword, the
 * page size in `Define.CountEveryPage` and the city in `MainView.cityName`. Visibility changes are
 * posted through `mHandler`, which is bound to the thread that built the view. Tapping a row opens
 * `PostListDetails` on the hosting Activity with request code 16.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.MainView;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostList extends BaseXListView {
	private LinearLayout layoutOrder_indentService, layoutOrder_indentPay;
	private TextView tvPost_listTitle, tvPost_listContent,
			tvPost_listDate, tvPost_list;
	/**
	 * These are fixed for each instance; a new search builds a new `PostList` instead of changing
	 * them.
	 */
	private int maincolumkey;
	private String keyword = "";

	private ProgressDialogEx progressDlgEx;

	private Handler mHandler = new Handler();

	public PostList(Context context, int maincolumkey, String keyword) {
		super(context, R.layout.forumpostlist);
		super.setArrayName("results");
		super.startRefresh();
		this.maincolumkey = maincolumkey;
		this.keyword = keyword;

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
	}

	@Override
	public JSONObject getDataSource(final int page)
			throws NetConnectionException, JSONException {
		final int pageSize = Define.CountEveryPage;

		JSONObject jobj = null;
		if (keyword.equals("")) {
			jobj = BaseDataService.getPostList(maincolumkey, page, pageSize,
					MainView.cityName, keyword);
		}
		if (!keyword.equals("")) {
			jobj = BaseDataService.getPostList(maincolumkey, page, pageSize,
					MainView.cityName, keyword);
		}
		// The response must contain "results"; if it does not, a `JSONException` goes up to the
		// caller.
		JSONArray results = jobj.getJSONArray("results");
		// Only an empty first page swaps the list for the `llayout` placeholder. For example, page
		// 1 with 0 results shows the placeholder, while page 3 with 0 results keeps the list
		// visible.
		if (page == 1 && results.length() == 0){
			// 显示提示信息
			mHandler.post(new Runnable() {

				public void run() {
					PostList.this.findViewById(R.id.llayout).setVisibility(
							View.VISIBLE);
					((XListView) layoutMain.findViewById(R.id.xListView))
							.setVisibility(View.GONE);
				}
			});
		}
		else{
			// Any non-empty page, or any later page, hides the placeholder again, which undoes an
			// earlier empty result.
			mHandler.post(new Runnable() {

				public void run() {
					PostList.this.findViewById(R.id.llayout).setVisibility(View.GONE);
					((XListView) layoutMain.findViewById(R.id.xListView))
							.setVisibility(View.VISIBLE);
				}
			});
		}
		return jobj;
	}

	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {

		// For a position at or past the end of `items`, the incoming `convertView` is returned
		// unchanged.
		if (position < items.size()) {
			// A fresh row is inflated on every call and `convertView` is not reused, so the
			// `tvPost_*` fields only point at the most recently built row.
			convertView = inflater.inflate(R.layout.post_list, null);
			final View tvPost_xiaohongdain = convertView
					.findViewById(R.id.tvPost_xiaohongdain);
			tvPost_listTitle = (TextView) convertView
					.findViewById(R.id.tvPost_listTitle);
			tvPost_listContent = (TextView) convertView
					.findViewById(R.id.tvPost_listContent);
			tvPost_listDate = (TextView) convertView
					.findViewById(R.id.tvPost_listDate);
			tvPost_list = (TextView) convertView.findViewById(R.id.tvPost_list);

			Map<String, Object> map = (Map<String, Object>) items.get(position);
			// Each item map must hold all these keys. A missing key throws `NullPointerException`
			// from `toString`, and a non-numeric `postkey` or `isShowRedPoint` throws
			// `NumberFormatException`.
			final int postkey = new Integer(map.get("postkey").toString());
			final String title = map.get("title").toString();
			String content = map.get("content").toString();
			String createDate = map.get("createDate").toString();
			String replyNum = map.get("replyNum").toString();
			int isShowRedPoint = new Integer(map.get("isShowRedPoint")
					.toString());

			// The red dot shows only when the value is exactly 1; any other number hides it.
			if (isShowRedPoint == 1) {
				tvPost_xiaohongdain.setVisibility(View.VISIBLE);
			} else {
				tvPost_xiaohongdain.setVisibility(View.GONE);
			}
			tvPost_listTitle.setText(title);
			tvPost_listContent.setText(content);
			tvPost_listDate.setText(createDate);
			tvPost_list.setText(replyNum);
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The context must be an Activity, such as `PostActivity`, because the result
					// for request 16 goes back to it.
					Activity av = (Activity) getContext();
					Intent intent = new Intent();
					intent.putExtra("postkey", postkey);
					intent.putExtra("title", title);
					intent.setClass(av, PostListDetails.class);
					av.startActivityForResult(intent, 16);
				}
			});
		}
		return convertView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// `startRefresh` runs after every result, and runs a second time when the result code is
		// 22.
		startRefresh();
		if (resultCode == 22) {
			startRefresh();
		}
	}
}
