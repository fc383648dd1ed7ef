/*
 * Shows bus route plans from a BusRouteResult passed in the intent. A horizontal strip holds one
 * tab per plan with its distance and duration, and a vertical list below shows the walking steps
 * and passed bus stations of the selected plan. onCreate reads the 1-based plan index "temp", the
 * start and end points, "result" and "key" from the intent, and starts an asynchronous AMap bus
 * query. It then builds the tabs from the intent's result. The details for plan "temp" are built
 * during onCreate; tapping a tab recolours all tab titles and rebuilds the details for that tab.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

// 公交路线结果详情
public class BusRoutexq extends Activity{
	
	
	private LinearLayout Mian;
	/**
	 * Tab layouts in creation order; list1 holds each tab's title TextView at the same index, so
	 * index i in both lists is plan i.
	 */
	private List list = new ArrayList();
	private List list1 = new ArrayList();
	private BusRouteResult result ;
	private LatLonPoint startPoint ;	// 起点位置
	private LatLonPoint endPoint;		// 终点位置
	private String key;		// 地址
	//　路线相关的参数模块
	private int busMode = 0; // 双全部路线
	private RouteSearch routeSearch;	// 第一步.实现路线和规划 RouteSearch	
	// 第二步查询路线的方法 
	/**
	 * 
	 * @param startPoint  起点位置
	 * @param endPoint  终点位置
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

		// The query uses a fixed city name and 0 for the night-bus flag, so night buses are not
		// computed. routeSearch must already exist, which onCreate ensures before calling this.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);		// 定义查找路线的 起始点起点
		// 定义路线查询类 参数一：A到B的路线 参数二：路线类型 	参数三：城市名		参数四：夜交
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, "青岛", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
		// The call returns at once. The tabs and details below are built from the intent's result,
		// not from this query's answer.
		routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		
		

	}
	
	
	private int screenWidth = 0;
	private int temp=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busroutexq);
		Mian = (LinearLayout) this.findViewById(R.id.MainLayout);
		
		// With the default 0, "i == temp - 1" compares against -1, so no tab is highlighted and no
		// details are shown until a tab is tapped.
		temp=getIntent().getIntExtra("temp", 0);
		startPoint = (LatLonPoint) getIntent().getParcelableExtra("startPoint");	// 起点
		endPoint = (LatLonPoint) getIntent().getParcelableExtra("endPoint");		// 终点
		result = (BusRouteResult) getIntent().getParcelableExtra("result");
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The screen width in pixels is used below to size the tabs.
		screenWidth = wm.getDefaultDisplay().getWidth() ;
		key = getIntent().getStringExtra("key");
		
		
		routeSearch= new RouteSearch(this);
		
		ImageView busroute_back = (ImageView)findViewById(R.id.busroute_back);
		busroute_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchRouteResult(startPoint, endPoint);
		
		// The result is read from the intent again. getPaths() is used without a null check.
		final BusRouteResult busresult =(BusRouteResult) getIntent().getParcelableExtra("result");
		final List<BusPath> pathList = busresult.getPaths();
		busresult.getBusQuery();
		
		LayoutInflater factory = LayoutInflater.from(this);  
     
		LinearLayout customized_horizontalLayout = (LinearLayout)findViewById(R.id.busroute_horizontalLayout);
		final TextView busline = (TextView)findViewById(R.id.busline);
		customized_horizontalLayout.removeAllViews();
		for (int i = 0; i < pathList.size(); i++) {  
       	
    		LinearLayout layout1 = (LinearLayout) factory.inflate(
       			R.layout.customized_title, null);  
    		
    		layout1.setTag(i);
      	 	// With more than four plans, each tab gets a third of the screen, so the strip is
      	 	// wider than the screen: 5 plans on a 1080 px screen give 360 px each and 1800 px in
      	 	// all. Otherwise the width is split evenly: 2 plans give 540 px each. The division
      	 	// only happens inside the loop, so size() is at least 1 there.
      	 	if(pathList.size() > 4){	// 如果路线的条数大于4条
      	 		customized_horizontalLayout.addView(layout1, screenWidth /3, LinearLayout.LayoutParams.FILL_PARENT);  
      	 	}else{
      	 		customized_horizontalLayout.addView(layout1, screenWidth /pathList.size(), LinearLayout.LayoutParams.FILL_PARENT);  
	      	 }
      	 	
      	 	TextView fa = (TextView) layout1.findViewById(R.id.customized_fa);
      	 	TextView juli = (TextView) layout1.findViewById(R.id.customized_juli);
      	 	TextView time = (TextView) layout1.findViewById(R.id.customized_time);

      	 	BusPath busPath = busresult.getPaths().get(i);
      	 	float Distance = busPath.getDistance();
      	 	long Duration = busPath.getDuration();
	      	float walkDistana = busPath.getWalkDistance();
	      	float cost = busPath.getCost();
      	 	fa.setText("方案"+ (i + 1));
      	 	
			// Only the preselected plan has its details built here; the click handler repeats the
			// same building for other plans.
			if (i == temp - 1) {
				fa.setTextColor(0xff8bc34a);
				for (int m = 0; m < busPath.getSteps().size(); m++) {
					BusStep step = busPath.getSteps().get(m);
		   	    	List<RouteBusLineItem> buslineite = step.getBusLines();
		   	    	
		   	    	// The text is overwritten for each line, so the last bus line of the last step
		   	    	// is what remains shown.
		   	    	for (int n = 0; n < buslineite.size(); n++) {
		   				String nuslinename = buslineite.get(n).getBusLineName();
		   				busline.setText(nuslinename);
					}	
		   	    	
		   	    	RouteBusWalkItem walkitem = step.getWalk();
		   			// A step with no walk part gives an empty list, so that loop does nothing.
		   			List<WalkStep> walkpath = walkitem == null ? new ArrayList<WalkStep>() : walkitem.getSteps();
		   			
		   			for (int wal = 0; wal < walkpath.size(); wal++) {
						WalkStep Wstep = walkpath.get(wal);
						String action =  Wstep.getAction();
						float dictance = Wstep.getDistance();
						String Road = Wstep.getRoad();
						// Walking steps with an empty road name get no row; every other step adds
						// a row with the road and "distance米 action(步行)", for example
						// "120.0米…(步行)".
						if("".equals(Road)){
							
						}else{
							LayoutInflater facto1 = LayoutInflater.from(this);  
							LinearLayout layout = (LinearLayout) facto1.inflate(
									R.layout.customized_view, null); 
							
							TextView tv = (TextView) layout.findViewById(R.id.customized_fx);	// 路线方向
							TextView js = (TextView) layout.findViewById(R.id.customized_JL);	// 路线间距
							tv.setText(Road);
							js.setText(dictance+"米"+action +"(步行)");
							Mian.addView(layout); 
						}
					}
		   			
	          		RouteBusLineItem road = step.getBusLine();	// 公交路线信息
	          		// Steps without a bus line add no station rows. Each passed station adds a row
	          		// whose distance field keeps its layout default.
	          		if (road != null) {
	          			String busName = road.getBusLineName(); 
	    				List<BusStationItem> StationItem = road.getPassStations();
	    				for (int stat = 0; stat < StationItem.size(); stat++) {
	    					BusStationItem item = StationItem.get(stat);
	    					String busStationname = item.getBusStationName();
	    					LayoutInflater facto = LayoutInflater.from(this);  
	   						LinearLayout layout = (LinearLayout) facto.inflate(
	   								R.layout.customized_view, null); 
	   						
	      	 				TextView tv = (TextView) layout.findViewById(R.id.customized_fx);	// 方向
	      	 				TextView view = (TextView) layout.findViewById(R.id.customized_JL);	// 距离
	      	 				

	      	 				Mian.addView(layout); 
	      	 				tv.setText(busStationname + "(公交站)");
			
	        			}
	          		
	          		
        		}
			}
				
			}
			
      	 	// At 1000 m or more the distance is shown in kilometres, so 2500 becomes "2.5千米".
      	 	// Below that the float is printed, so 800 becomes "800.0米".
      	 	if(Distance>=1000){
      	 		juli.setText( Distance*1.0/1000 + "千米");
      	 	}else{
      	 		juli.setText( Distance + "米");
      	 	}
      	 	
      	 	// The duration is divided by 60 and truncated, so 150 becomes "2分钟".
      	 	time.setText((int)(Duration/60) +"分钟");
      	 	layout1.setTag(i);
      	 	list.add(layout1);	
      	 	list1.add(fa);
      	 	
      	 	layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
			
					// The tag equals the tab's index in list and list1, because both lists are
					// filled in loop order.
					int tag = (Integer) v.getTag(); 
					for (int i = 0; i < list.size(); i++) {
						TextView fa = (TextView) list1.get(i);
						if(tag==i){ 
							//选中时
			      	       	fa.setTextColor(0xff8bc34a);
			      	    }else{
			      	       //未选中时
		      	    	   fa.setTextColor(Color.BLACK); 
		      	       } 
					}
					
					// The old details are cleared first. busline keeps the previous text if the
					// new plan has no bus lines.
					Mian.removeAllViews();
					
					BusPath busPath = busresult.getPaths().get(tag);
    	 	   		
    	 	   		for (int m = 0; m < busPath.getSteps().size(); m++) {
    	 	   			BusStep step = busPath.getSteps().get(m);
    	 	   			List<RouteBusLineItem> buslineite = step.getBusLines();
    	 	   			
    	 	   			for (int n = 0; n < buslineite.size(); n++) {
    	 	   				RouteBusLineItem itemb = buslineite.get(n);
    	 	   				String nuslinename = itemb.getBusLineName();
    	 	   				busline.setText(nuslinename);
    	 				}
    	 	   			
    	 	   			RouteBusWalkItem walkitem = step.getWalk();
    	 	   			List<WalkStep> walkpath = walkitem == null ? new ArrayList<WalkStep>() : walkitem.getSteps();
    	 	   			for (int wal = 0; wal < walkpath.size(); wal++) {
    	 					WalkStep Wstep = walkpath.get(wal);
    	 					String action =  Wstep.getAction();
    	 					float dictance = Wstep.getDistance();
    	 					String Road = Wstep.getRoad();
    	 					if("".equals(Road)){
    	 						
    	 					}else{
    	 						LayoutInflater facto = LayoutInflater.from(BusRoutexq.this);  
	    	 					LinearLayout layout = (LinearLayout) facto.inflate(
	     								R.layout.customized_view, null); 
	     						
	    	    	 				TextView tv = (TextView) layout.findViewById(R.id.customized_fx);	// 起点终点
	    	    	 				TextView js = (TextView) layout.findViewById(R.id.customized_JL);	// 路线间距
	    	    	 				
	    	    	 				tv.setText(Road);
	    	    	 				js.setText(dictance+"米"+action +"(步行)");
	    	    	 				Mian.addView(layout);
	    	    	 				
    	 					} 
    	 				}
    	 	   			
    	          		RouteBusLineItem road = step.getBusLine();	// 查询公交路线信息
    	          		if (road != null) {
    	          			String busName = road.getBusLineName(); 
    	    				List<BusStationItem> StationItem = road.getPassStations();
    	    				for (int stat = 0; stat < StationItem.size(); stat++) {
    	    					BusStationItem item = StationItem.get(stat);
    	    					
    	    					
    	    					String busStationname = item.getBusStationName();
    	    					LayoutInflater facto = LayoutInflater.from(BusRoutexq.this);  
	    	 					LinearLayout layout = (LinearLayout) facto.inflate(
	     								R.layout.customized_view, null); 
	     						
	    	    	 				TextView tv = (TextView) layout.findViewById(R.id.customized_fx);
	    	    	 				TextView view = (TextView) layout.findViewById(R.id.customized_JL);
	    	    	 				
	    	    	 				Mian.addView(layout); 
	    	    	 				tv.setText( busStationname + "(公交站)");
    	        			}
    	          		}
					}
				}
			});
      	 	
      	 	
		}   
       
	}
}
