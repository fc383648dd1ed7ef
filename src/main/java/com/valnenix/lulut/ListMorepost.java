/*
 * Shows a paged list of comments on one post, each row with the author's name, time, text, rounded
 * avatar and a strip of attached images. The base list view calls getDataSource to fetch each
 * page, and calls getView to build one row per loaded item. The post key given to the constructor
 * decides which post every page request asks for. The name "results" is handed to the base class
 * as the response array name.
 */
package com.valnenix.lulut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ListMorepost extends BaseXListView {
	
	/**
	 * Reassigned on every getView call, so these only ever point at the views of the row built
	 * last.
	 */
	private TextView tvNearC_viewName,tvNearC_viewTime,tvNearC_viewContent;
	
	/**
	 * Handed to getPostComment with every page request.
	 */
	private List listBm = new ArrayList(); 
	
	/**
	 * Overwritten by each row that has images; ImagePath ends up holding the full image URLs of
	 * the last such row.
	 */
	private String[] arr = null;
	private String[] ImagePath ;
	
	private int postkey;
	
	public ListMorepost(Context context,int layoutresid,int postkey) {
		super(context, R.layout.forumpostlist);
		// The post key is stored before startRefresh so that page requests made by the refresh use
		// this post.
		this.postkey=postkey;
		
		super.setArrayName("results");
		super.startRefresh();
		
	}
	
	@Override
	public JSONObject getDataSource(int pageindex) 
			throws NetConnectionException, JSONException {
			JSONObject jsobj = null;		 
			// Fetches one page of the post's comments. NetConnectionException and JSONException
			// propagate to the caller as declared.
			jsobj = BaseDataService.getPostComment(this.postkey,pageindex,6, listBm);	
			return jsobj;		
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		// For a position past the loaded items, convertView is returned unchanged, which may be
		// null.
		if (position < items.size()) {
			Map map = (Map) items.get(position);
			// A new row view is inflated on each call rather than reusing convertView.
			convertView = inflater.inflate(R.layout.post_main_view, null);
			tvNearC_viewName = (TextView) convertView.findViewById(R.id.tvNearC_viewName);
			tvNearC_viewTime = (TextView) convertView.findViewById(R.id.tvNearC_viewTime);
			tvNearC_viewContent = (TextView) convertView.findViewById(R.id.tvNearC_viewContent);
			tvNearC_viewName.setText(map.get("name").toString());
			tvNearC_viewTime.setText(map.get("createDate").toString());
			tvNearC_viewContent.setText(map.get("content").toString());
			
			String img=map.get("icon").toString();
			RoundAngleImageView ivNearC_viewImg = (RoundAngleImageView) convertView.findViewById(R.id.ivNearC_viewImg);
			// The avatar is 25 dp converted to pixels for this screen, e.g. 50 px at density 2,
			// with all four corners rounded.
			int width = DensityUtil.dip2px(getContext(), 25);
			int height = DensityUtil.dip2px(getContext(), 25);
			ivNearC_viewImg.setParam(width, height);
			ivNearC_viewImg.setArc(true, true, true, true);
			// A failure to load an image is only logged, so the rest of the row is still filled.
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+img, ivNearC_viewImg,
						Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String imgs=map.get("imgs").toString();
			
			LinearLayout tvNearC_viewimage = (LinearLayout) convertView
					.findViewById(R.id.tvNearC_viewimage);
			// An empty imgs string hides the image strip. Otherwise the string is a
			// comma-separated list of paths, and each path is prefixed with Define.BASEADDR1.
			if(imgs.equals("")){
				tvNearC_viewimage.setVisibility(View.GONE);
			}else{
				tvNearC_viewimage.removeAllViews(); 
				if(imgs.indexOf(",") != -1)
				{
					tvNearC_viewimage.setVisibility(View.VISIBLE);
					
					// "a.jpg,b.jpg" gives two entries and two image items. String.split drops
					// trailing empty entries, so "a.jpg," gives one.
					arr = imgs.split("\\,");
					ImagePath = new String[arr.length];
					for (int i = 0; i < arr.length; i++) {	
						LinearLayout layout_item = (LinearLayout) factory.inflate(R.layout.post_list_view, null);	
						ImageView ivView_img = (ImageView) layout_item.findViewById(R.id.ivNearD_imgView_image);
						try {
							ImageLoader.getInstance().displayImage(Define.BASEADDR1+arr[i], ivView_img,
									Define.getDisplayImageOptions());
						} catch (Exception e) {
							e.printStackTrace();
						}
						ImagePath[i] = Define.BASEADDR1+arr[i];
						tvNearC_viewimage.addView(layout_item);
					}
					
				}else{
					// Without a comma, the whole string is one path, e.g. "a.jpg" gives a single
					// image item.
					ImagePath = new String[1];
					LinearLayout layout_item = (LinearLayout) factory.inflate(R.layout.post_list_view, null);	
					ImageView ivView_img = (ImageView) layout_item.findViewById(R.id.ivNearD_imgView_image);
					try {
						ImageLoader.getInstance().displayImage(Define.BASEADDR1+imgs, ivView_img,
								Define.getDisplayImageOptions());
					} catch (Exception e) {
						e.printStackTrace();
					}
					ImagePath[0] = Define.BASEADDR1+imgs;
					tvNearC_viewimage.addView(layout_item);
				}
				
			}
		}
		return convertView;
	}
	
}
