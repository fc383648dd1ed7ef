/*
 * Builds a two-level area picker. The constructor inflates car_act_area, and initView fills the
 * first column with one row per entry of list. Tapping row i slides in the second column, built
 * from subList.get(i), whose entries are Maps with "name" and "id". Tapping a second-level row
 * passes the parsed id and name to the registered SelCityImp, if one is set, and writes them into
 * Data's areakey and cityname. list and subList must be parallel: index i of list must have its
 * group at index i of subList.
 */
package com.valnenix.lulut;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;

public class AreaWindowsBase extends  WindowsBase{
	private Handler mHandler = new Handler();
	private SelCityImp mSelCityImp=null;
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * The listener is read only when a second-level row is clicked, so it can be set after
	 * construction.
	 */
	public void setSelCityImp(SelCityImp mSelCityImp) {
		this.mSelCityImp = mSelCityImp;
	}

	/**
	 * Items of list are shown through toString(). Each item of subList must itself be a List of
	 * Maps.
	 */
	public AreaWindowsBase(Context context,List list,List subList) {
		super(context);
		this.list=list;
		this.subList=subList;
		factory = LayoutInflater.from(context);
		
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_out);
		
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.car_act_area, null);
		addView(layout,new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
		
		mianView = (LinearLayout) findViewById(R.id.mianView);
		subView= (LinearLayout) findViewById(R.id.subView);
		subScrollView=(ScrollView) findViewById(R.id.subScrollView);
		// initView uses factory, mianView, subView and subScrollView, so it must run after all of
		// them are assigned.
		initView();
	}
	/**
	 * Receives the area key parsed from a second-level entry's "id" and the name from its "name".
	 */
	public interface SelCityImp {

		void selCity(int areakey,String cityName);
	}

	// 左边滑出view
	Animation leftInAnimation;
	//右边滑入view
	Animation rightOutAnimation;
	
	LinearLayout mianView;
	//第二级隐藏view，点击第一级的时候滑出
	LinearLayout subView;
	//同subView
	ScrollView subScrollView;
	List list;
	List subList;
	LayoutInflater factory;
	
	public void initView(){

		// Clearing first lets initView run again without doubling the rows.
		mianView.removeAllViews();
   	    for (int i = 0; i < list.size(); i++) {
   	    	LinearLayout layout = (LinearLayout) factory.inflate(
   	    			R.layout.area_model, null);
   	    	// The tag is the row index, which the click handler uses to pick the matching group
   	    	// from subList.
   	    	layout.setTag(i);
   	     
   	    	mianView.addView(layout,new LinearLayout.LayoutParams(  
	                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
               
   	    	TextView Name = (TextView) layout.findViewById(R.id.Name);
   	    	
   	    	String name= list.get(i).toString();
            Name.setText(name);
            
               
               layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag=(Integer) v.getTag();
					
					// The row index selects the group, so a subList shorter than list throws
					// IndexOutOfBoundsException when a later row is tapped.
					final List slist = (List) subList.get(tag);

					subScrollView.startAnimation(leftInAnimation);
		   	   	    subScrollView.setVisibility(View.VISIBLE);
		   	   	    // Old second-level rows are removed so that only the tapped group is shown.
		   	   	    subView.removeAllViews();
		   	   	    for (int i = 0; i < slist.size(); i++) {
		   	   	   LinearLayout layout = (LinearLayout) factory.inflate(
		   	     	    			R.layout.area_model, null);
		   	     	    
		   	   	  	Map map =(Map) slist.get(i);
		   	   	    String name = map.get("name").toString();
		   	     	    subView.addView(layout,new LinearLayout.LayoutParams(  
		   	     	                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
		   	     	   
		   	     	    TextView Name = (TextView) layout.findViewById(R.id.Name);
		   	     	    Name.setText(name);
		   	     	    // The id is parsed while the rows are built, so a non-numeric "id" throws
		   	     	    // when the first-level row is tapped, not when the city row is tapped.
		   	     	    final int areakey = new Integer(map.get("id").toString());
		   			    final String cityname =map.get("name").toString();
		   	     	    layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								if(mSelCityImp != null){
									mSelCityImp.selCity(areakey, cityname);
								}
								
								// Data is updated after the callback has run, so inside selCity,
								// Data still holds the previous areakey and cityname.
								Data.getInstance().areakey = areakey;
								Data.getInstance().cityname = cityname;
							
							}
						});
					
		   	   	    }
				
			}
			   });
		}

	}
}
