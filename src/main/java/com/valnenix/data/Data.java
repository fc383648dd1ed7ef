/*
 * Holds app-wide session state in one lazily created shared instance: login details, the selected
 * city and area key, coordinates, banner and member lists, and a list of background-thread
 * records. Member and thread records are Maps found by a linear scan. Member entries are matched
 * on their "name" or "memberkey" values, and thread entries on an Integer stored under "bookcode".
 * Callers read and write the public fields directly on the object returned by getInstance().
 */
package com.valnenix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class Data {
	private static Data data = null;
	
	public Data(){
		
	}
	
	/**
	 * The first call creates the object and later calls return it. The constructor is public, so a
	 * "new Data()" elsewhere is a separate object that does not share this state.
	 */
	public static Data getInstance(){
		if(data == null){
			data = new Data();
		}
		
		return data;
	}
	
	public boolean isLogin=false;	// 登录状态
	public String loginName; 		// 登录名
	public String memberkey; 		// 会员编号
	public String name; 			// 昵称
	public String tel;				// 电话
	public String icon; 			// 头像帐号
	public String cityname;			// 城市名
	public String streetName;		// 街道名
	public String allStreet;			//获取所有的街道
	public int areakey;				// 城市编号
	public String pwd; 				// 密码
	public Map mapUser = new HashMap();  // 用户hashmap
	public List listBanner = new ArrayList(); // 首页banner
	public int maincolumkey;			// 栏目编号
	public boolean isIndexRefresh = false;	// 是否刷新首页
	public boolean isJPushRefresh = false;	// 是否刷新极光
	public double latitude = 0;		// 纬度
	public double longitude = 0;	// 经度
	public double lati;
	public double longi;
	public Boolean hasMesage = false;
	public String usericonaddr;  //聊天头像
	
	public List AllMemberList = new ArrayList();
	
	public List listThread = new ArrayList();		// 后台线程
	
	// 删除后台线程
	public void delThread(int bookcode){
		// The loop keeps scanning after a match and remembers the last matching index, so with
		// duplicate bookcodes only the last entry is removed. With no match the list is left
		// unchanged. Every entry must hold an Integer under "bookcode", or the cast throws.
		Map map=null;
		int sel=-1;
		for (int i=0;i<listThread.size();i++){
			map = (Map) listThread.get(i);
			int _bookcode = (Integer) map.get("bookcode");
			
			if(bookcode==_bookcode){
				sel=i;
			}
			
		}
		
		if(sel>=0){
			listThread.remove(sel);
		}
	}
	
	public Boolean getUserByName(String key){			//  是否存在该昵称的用户
		// Returns true at the first entry whose "name" value, turned into a string, equals key.
		// key must be non-null because equals is called on it.
		Boolean b = false;
		String MKey;
		Map map=null;
		for (int i=0;i<AllMemberList.size();i++){
			map = (Map) AllMemberList.get(i);
			MKey = (map.get("name")).toString();
			if(key.equals(MKey)){
				b=true;
			    break;
			}
		}
		return b;
	}

	public Map getUserByMemberKey(int key){			//  通过编号 memberkey 取得用户
		// Each entry's "memberkey" is turned into a string and parsed as an integer, so a key
		// stored as "12" or as 12 both match 12. A non-numeric value throws NumberFormatException.
		// Returns the first match, or null if none matches.
		int MKey=0;
		Map map=null;
		Map submap=null;
		for (int i=0;i<AllMemberList.size();i++){
			submap = (Map) AllMemberList.get(i);
			MKey = new Integer(submap.get("memberkey").toString());
			if(key == MKey){
				map=submap;
			    break;
			}
		}
		return map;
	}
	
	public Map getThread(int bookcode){
		// Unlike delThread, this returns the first matching entry, not the last.
		Map map=null;
		for (int i=0;i<listThread.size();i++){
			map = (Map) listThread.get(i);
			int _bookcode = (Integer) map.get("bookcode");
			
			if(bookcode==_bookcode){
				return map;
			}
		}
		return null;
	}

}
