/*
 * Shows a paged news list inside a BaseXListView. The constructor names the "results" array and
 * starts the first refresh. getDataSource fetches each page and switches between the list and an
 * empty-state layout. getView builds one row per item, and tapping a row opens NewXqActivity with
 * that item's newskey. Rows come from the base class's items list as string-keyed maps, and a
 * later result code of 22 starts another refresh.
 */
package com.valnenix.lulut;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewList extends BaseXListView{

	private TextView tvMore_listTitle;
	private TextView tvMore_listContent;
	private TextView tvMore_listDate;
	private TextView tvMore_list;
	private ImageView more_img;
	private ProgressDialogEx progressDlgEx;
	public NewList(Context context) {
		super(context, R.layout.forumpostlist);
		// The base class reads each page's rows from this named array inside the returned JSON,
		// the same "results" array that getDataSource checks for emptiness.
		setArrayName("results");//设置获取第二层数据的名称

		super.startRefresh();//开始刷新

		// 设置加载框
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {

		// 拉取数据
		int countPerPage = Define.CountEveryPage;
		JSONObject jobj = BaseDataService.getNewsList(6, page);
		JSONArray results = jobj.getJSONArray("results");

		// 设置新闻列表为空界面是否显示
		if (page == 1 && results.length() == 0) {
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.llayout).setVisibility(View.VISIBLE);
					((XListView) layoutMain.findViewById(R.id.xListView))
							.setVisibility(View.GONE);
				}
			});
		}else{
			mHandler.post(new Runnable() {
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
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		
		
				// Positions at or beyond items.size() return convertView unchanged. Every call
				// inflates a new row, and the fields below always point at the most recent row
				// built.
				if(position<items.size()){
					convertView = inflater.inflate(R.layout.more_list_view, null);
					tvMore_listTitle = (TextView)convertView.findViewById(R.id.tvMore_listTitle);
					tvMore_listContent = (TextView)convertView.findViewById(R.id.tvMore_listContent);
					tvMore_listDate = (TextView)convertView.findViewById(R.id.tvMore_listDate);
					tvMore_list = (TextView)convertView.findViewById(R.id.tvMore_list);
					more_img = (ImageView)convertView.findViewById(R.id.more_img);
						final Map<String, Object> map = (Map<String, Object>) items.get(position);
						
						// Each of these keys must be present in the item map, because calling
						// toString on a missing value throws NullPointerException. newskey must
						// also parse as an integer.
						final int newskey = new Integer(map.get("newskey").toString());	
						String title = map.get("title").toString();
						String introduce = map.get("introduce").toString();
						String createDate = map.get("createDate").toString();
						String lookNum = map.get("lookNum").toString();
						
						String thumb  = map.get("thumb").toString();
						 try {
								// The thumbnail URL is Define.BASEADDR1 with the item's thumb
								// appended. A failure here is only printed, so the text fields
								// below are still filled.
								ImageLoader.getInstance().displayImage(Define.BASEADDR1+thumb,more_img,Define.getDisplayImageOptions() );
							} catch (Exception e) {
						e.printStackTrace();
					}
						
						
						tvMore_listTitle.setText(title);
						tvMore_listContent.setText(introduce);			
						tvMore_listDate.setText(createDate);	
						tvMore_list.setText(lookNum);	
						
	    				convertView.setOnClickListener(new View.OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					Intent intent = new Intent();
		    					// NewXqActivity reads this extra, with a default of 0, to build
		    					// the detail page address.
		    					intent.putExtra("newskey", newskey);
		    					intent.setClass(getContext(), NewXqActivity.class);
								getContext().startActivity(intent);
		    				}
		    			});
	    			
		    			
		    		}
		    		
					
				
				
		    		return convertView;
				}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startRefresh();
		
			// 22 is the result code NewPost sets after a successful post.
			if(resultCode == 22){
				startRefresh();
			}

	}

	
}
