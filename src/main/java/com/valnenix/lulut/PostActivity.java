/*
 * Shows the post list for one forum board and lets the user post, search and go back. The board
 * key `maincolumkey` and the `floatg` flag come from the launching Intent. They pick the title and
 * are handed to each `PostList` placed in `layoutPost_main`. A search swaps in a new `PostList`
 * that carries the keyword. `NewPost` or `Login` is started with request code 0, and a result code
 * of 22 coming back reloads the current list.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiSearch;
import com.valnenix.data.Data;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

public class PostActivity extends Activity {
	private ImageView Post_back, Post_search;
	/**
	 * `maincolumkey` picks the board and is passed on to `PostList`, `NewPost` and the search
	 * query. A `floatg` of 1 marks the street group view.
	 */
	private int maincolumkey, floatg;
	private String streetName;
	private LinearLayout layoutPost_main;
	private PostList view;
	private TextView Post_fatie;
	private PoiSearch.Query query;// Poi查询条件类
	private String keyword = "", memberkey;
	private int currentPage = 0;
	private PoiSearch poiSearch;

	private ProgressDialogEx progressDlgEx;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		// 接收页面传过来的值
		maincolumkey = this.getIntent().getIntExtra("maincolumkey", 0);
		floatg = this.getIntent().getIntExtra("floatg", 0);
		streetName = this.getIntent().getStringExtra("streetName");
		layoutPost_main = (LinearLayout) findViewById(R.id.layoutPost_main);
		TextView post_title = (TextView) this.findViewById(R.id.Post_title);
		// Each key is checked on its own, so a key outside 1 to 4 keeps the title from the layout.
		if (maincolumkey == 1) {
			post_title.setText("合乘信息");
		}
		if (maincolumkey == 2) {
			post_title.setText("停车需求");
		}
		if (maincolumkey == 3) {
			post_title.setText("交通设施");
		}
		if (maincolumkey == 4) {
			post_title.setText("吐槽交通");
		}
		// Checked last so it wins over the board title: for example, key 2 with `floatg` 1 and
		// street "X" shows "X交流群".
		if (floatg == 1) {
			post_title.setText(streetName + "交流群");
		}

		// An empty keyword loads the whole board without filtering.
		view = new PostList(this, maincolumkey, "");

		layoutPost_main.addView(view,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		Post_back = (ImageView) findViewById(R.id.Post_back);
		Post_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 11 tells the caller the user left through the back button.
				PostActivity.this.setResult(11);
				PostActivity.this.finish();
			}
		});

		Post_fatie = (TextView) findViewById(R.id.Post_fatie);
		Post_fatie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login flag is read on every click, so after logging in through `Login` the
				// next tap goes straight to `NewPost`.
				boolean isLogin = Data.getInstance().isLogin;
				if (isLogin) {
					Intent intent = new Intent();
					intent.putExtra("maincolumkey", maincolumkey);
					intent.setClass(PostActivity.this, NewPost.class);
					PostActivity.this.startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(PostActivity.this, Login.class);
					PostActivity.this.startActivityForResult(intent, 0);
				}
			}
		});

		Post_search = (ImageView) findViewById(R.id.Post_search);
		Post_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText edit = new EditText(PostActivity.this);
				new AlertDialog.Builder(PostActivity.this).setTitle("请输入")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(edit)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// 获取查询的内容
										keyword = edit.getText().toString();

										// An empty search only shows a hint and leaves the current
										// list on screen.
										if (keyword.equals("")) {
											DialogUtils.showPopMsgInHandleThread(
													PostActivity.this,
													mHandler, "请输入要查找的内容！");
										} else {
											// Each new search starts again from page 0.
											currentPage = 0;
											query = new PoiSearch.Query(
													keyword,
													"",
													Integer.toString(maincolumkey));// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示POI所在城市
											query.setPageSize(10);// 设置每页最多返回多少条poiitem
											query.setPageNum(currentPage);// 设置查询页码
											poiSearch = new PoiSearch(
													PostActivity.this, query);
											poiSearch.searchPOIAsyn();// 调用POI查询的请求

											// The old list is removed first so the layout only
											// ever holds one `PostList`. Assigning it to `view`
											// makes `onActivityResult` refresh the searched list.
											layoutPost_main.removeAllViews();
											view = new PostList(
													PostActivity.this,
													maincolumkey, keyword);
											layoutPost_main.addView(view,
													new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.FILL_PARENT,
															LinearLayout.LayoutParams.FILL_PARENT));
										}
									}
								})
						.setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Only result code 22 triggers a reload; any other result leaves the list as it is.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 22) {
			view.startRefresh();
		}
	}
}
