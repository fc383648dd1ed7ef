/*
 * Builds parameter lists for a remote service, sends them over HTTP and returns the reply parsed
 * as a JSONObject. Nearly every method creates a fresh list of NameValuePairEx entries, with
 * TYPE_STRING for text fields and TYPE_FILE for local file paths to upload. It posts that list
 * through HttpClientUtils.requestByPost to Define.BASEURL plus a fixed service path. The methods
 * share no mutable state, so calls can come in any order; only getAppNewsList signs its request
 * with Define.key and Define.skey. weather instead reads the city from the Data singleton, fetches
 * XML by GET and converts it to JSON.
 */
package com.valnenix.data;

import android.util.Log;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * All members are static and hold no per-call state, so callers use the class directly without
 * creating an instance. Each public method maps to one remote endpoint.
 */
public class BaseDataService {
	private static final String TAG = "BaseDataService";
	
	/**
	 * Sends the paging values, the type, the key, a signature and the URL-encoded column to the
	 * news-list endpoint. The parsed reply is returned as is.
	 */
	public static JSONObject getAppNewsList(int count,int page,String type,String column) throws NetConnectionException, JSONException
	{
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		// new Integer(count).toString() yields plain decimal text, so a count of 10 is sent as
		// "10".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "count", new Integer(count).toString()));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "page", new Integer(page).toString()));		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
		
		String key = Define.key;
		String skey = Define.skey;
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "key", key));
		// The signature is the MD5 of type, count, page, key and skey joined in this order with no
		// separators. For type "a", count 10 and page 2, the hashed text starts with "a102",
		// followed by key and then skey. skey only enters the hash and is never added as a
		// parameter itself. Changing the order or the set of values changes the hash.
		String sign = SystemUtil.Md5(type + count + page + key + skey);
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sign", sign));
		String columnRes = "";
		try 
		{
			// URLEncoder with UTF-8 percent-encodes non-ASCII bytes and turns spaces into "+". The
			// following replace of "+" with " " undoes only that last step. For example, "a b"
			// encodes to "a+b" and is sent as "a b".
			columnRes = URLEncoder.encode(column,"utf-8");					
			columnRes = columnRes.replace("*", "*").replace("~", "~").replace("+", " ");
		} catch (UnsupportedEncodingException e) 
		{
			// UTF-8 support is required of every Java runtime, so this branch is not reached in
			// practice. If it were, columnRes would stay "" and the request would still be sent.
			e.printStackTrace();
		}
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "column", columnRes));			
		
		// The fileType=json query is part of the fixed path. The other parameters travel in the
		// POST body built above.
		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "getAppNewsList.html?fileType=json", nameValuePairs);
		
		return jsonobj;
	}
	
	public static JSONObject getAppDownloadList(String column)
	{
		return null;
	}
	//获取省份列表
	 public static JSONObject gr_provinceAllList()throws NetConnectionException, JSONException
	    {//不需要传入参数
		 	// The list stays empty, so the request carries no fields and the server path alone
		 	// selects the data.
		 	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Main/gr_provinceAllList", nameValuePairs);		
			return jsonobj;	    	
	    }
	 //loginName登陆名，pwd密码
	 public static JSONObject gr_login(String loginName,String pwd)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
			// Appending "" turns a null argument into the text "null" instead of passing null on.
			// The same applies to every other +"" in this class.
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName",loginName+""));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd+""));			
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_login", nameValuePairs);		
			return jsonobj;	    	
	    }
	 //loginName登陆名，name用户名，pwd密码
	 public static JSONObject gr_register(String loginName,String name,String pwd)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
			// These values are added without +"", so a null argument reaches NameValuePairEx
			// unchanged rather than as the text "null".
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name));		
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));

			// The trailing "?" only adds an empty query to the address. The fields still go in the
			// POST body.
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_register?", nameValuePairs);		
			return jsonobj;	    	
	    }
	 //注册验证码
	 public static JSONObject sendMessageValCode(String Phone, String ValCode)throws NetConnectionException, JSONException
	 {
		 
		 List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		 
		 // Both the phone number and the code text come from the caller. This method does not
		 // create the code; it only posts the two values.
		 nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Phone",Phone+""));		
		 nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ValCode",ValCode+""));
		 JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/System/sendMessageValCode", nameValuePairs);		
		return jsonobj;	     
	 }
	 //找回密码验证码
	 public static JSONObject sendFindPwdMessageValCode(String Phone, String ValCode)throws NetConnectionException, JSONException
	 {
		 List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		 // The fields are the same as in sendMessageValCode; only the service path differs,
		 // selecting the password-recovery flow.
		 nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Phone",Phone+""));		
		 nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "ValCode",ValCode+""));
		 JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/System/sendFindPwdMessageValCode", nameValuePairs);		
			
		return jsonobj;	     
	 }
	 
	//忘记密码时修改新密码
	 public static JSONObject gr_setPwd(String memberkey,String newPwd)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
			// memberkey identifies the account whose password is replaced by newPwd. No old
			// password is sent here, unlike gr_changePwd.
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey",memberkey+""));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd+""));			
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_setPwd", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	//通告
	    public static JSONObject getNotice(String memberkey)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			// Only the member key is sent. Which notices come back is decided by the server for
			// that member.
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey",memberkey+""));			
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/System/getNotice", nameValuePairs);		
			return jsonobj;
	    	
	    }
	    
	//通告详情
	    public static JSONObject getNoticeDetail(int noticekey)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			// The int key is turned into decimal text with +"", so 7 is sent as "7".
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "noticekey",noticekey+""));			
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/System/getNoticeDetail", nameValuePairs);		
			return jsonobj;
	    	
	    }
	 //意见反馈
	    public static JSONObject feedback(int memberkey,String content)throws NetConnectionException, JSONException
		    {
			 	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
			 	// memberkey is an int here, whereas getNotice and gr_setPwd take it as a String.
			 	// Either way it is sent as text.
			 	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));
			 	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content",content));		
				JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/System/feedback?", nameValuePairs);		
				return jsonobj;	    	
		    }
	 //头像上传
	    public static JSONObject gr_seticon(int id,List list)throws NetConnectionException, JSONException
		    {
			 	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	
				// The numeric id is sent as decimal text, followed by one file field per list
				// entry.
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", new Integer(id).toString()));
				// Each list element must be a Map holding a "path" entry. Its toString value is
				// the local file path attached as a file field named Img plus the index. For
				// example, a list of two maps gives Img0 and Img1. If an element is not a Map, the
				// cast throws ClassCastException, and if the "path" key is missing, toString fails
				// on the null value.
				for(int i=0;i<list.size();i++)
				{
					String file = ((Map)list.get(i)).get("path").toString();
					nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img"+i, file));					
				}
				JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_seticon?", nameValuePairs);		
				return jsonobj;	    	
		    }
	 //获取用户信息
	    public static JSONObject gr_getUser(String memberkey)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			// The memberkey argument is sent under the field name "id", not "memberkey".
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id",memberkey+""));			
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_getUser", nameValuePairs);		
			return jsonobj;
	    	
	    }
	 
	  //姓名修改
	    public static JSONObject gr_changeinfo(int id,String name)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			// The id is sent as text together with the new name. The reply reports the outcome of
			// the change.
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id+""));			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "name", name));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_changeinfo?", nameValuePairs);		
			return jsonobj;
	    	
	    }
	 //密码修改
	    
	    public static JSONObject gr_changePwd(int id,String pwd ,String newPwd)throws NetConnectionException, JSONException
	    {
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "id", id+""));			
			// Both the current and the new password are sent as given, without +"", so null
			// arguments are not turned into "null".
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd",  pwd));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_changePwd?", nameValuePairs);		
			return jsonobj;
	    	
	    }
	 //修改二级密码
	    public static JSONObject gr_changeSecPwd(String pwd ,String newPwd)throws NetConnectionException, JSONException
	    {
	    	// Only the two password fields are sent; no member id or key is part of this request.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd",  pwd));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", newPwd));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/gr_changeSecPwd?", nameValuePairs);		
			return jsonobj;
	    	
	    }
	   //城市路况信息收集上传
	    public static JSONObject uploadRoadState(int memberkey,String provinceName,String cityName,String areaName,
	    		String streetName,String allStreetName,String introduce,int state,String longitude,
	    		String latitude,String direction,
	    		List list,String Video0,String Audio0,String strFirstRoadName,String strSecondRoadName)throws NetConnectionException, JSONException
	    {
	    	// Location and description fields are always sent as text. After them come up to three
	    	// image files and, when given, one video and one audio file. memberkey and state are
	    	// ints turned into decimal text.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey",memberkey+""));			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceName", provinceName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaName", areaName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "streetName", streetName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "allStreetName", allStreetName));
			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "introduce", introduce));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "state", state+""));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "longitude", longitude));

			
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "latitude", latitude));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "direction", direction));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "strFirstRoadName", strFirstRoadName));
			nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "strSecondRoadName", strSecondRoadName));		
			// Only list indexes 0, 1 and 2 produce fields, named Img0 to Img2. With five maps,
			// entries 3 and 4 are still read through their "path" value but are not attached. This
			// means a later entry without "path" still throws.
			for(int i=0;i<list.size();i++)
			{			
				String img = ((Map)list.get(i)).get("path").toString();
				if (i == 0) {
					nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Img0",img));
				}
				
				if (i == 1) {
					nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Img1",img));
				}
				
				if (i == 2) {
					nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Img2",img));
				}
			}
			// An empty string means no video and skips the field. A null Video0 throws
			// NullPointerException at equals, so callers must pass "" when there is none.
			if (!Video0.equals("")) {
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Video0",Video0));
			}
			
			
			// Audio follows the same rule as video: "" skips the field, and null fails at equals.
			if (!Audio0.equals("")) {
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,"Audio0",Audio0));
			}
			// All text fields come before the file fields in the list, in the order they were
			// added.
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Main/uploadRoadState?", nameValuePairs);
			return jsonobj;
	    	
	    }
	    
	   //创建公交专栏
	    
	   // 参数：memberkey，streetName，way，busNo，cityName； 
	    public static JSONObject createWayColum(int memberkey, String streetName,int way,int busNo,String cityName)
	    		throws NetConnectionException, JSONException {
	    	// way and busNo are ints sent as decimal text. cityName and memberkey pass through
	    	// +"", while streetName is added unchanged.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "streetName", streetName));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "way", way+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "busNo", busNo+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/createWayColum", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    //获取帖子列表
	    //参数： maincolumkey，pageNum，pageSize，cityName，keyword。 
	    public static JSONObject getPostList(int maincolumkey, int pageNum,int pageSize, String cityName,String keyword)
	    		throws NetConnectionException, JSONException {
	    	// Paging uses pageNum and pageSize as text. keyword passes through +"", so a null
	    	// keyword is sent as the text "null" rather than being left out.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "keyword", keyword+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getPostList", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    //获取帖子详情
	    //参数 ： postkey。 
	    public static JSONObject getPostDetail(int postkey)
	    		throws NetConnectionException, JSONException {
	    	// A single post key is sent, and the reply holds that post's details.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getPostDetail", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    //回复帖子
	    //参数 ：memberkey，content，postkey，Img0…
	    public static JSONObject addPostComment(int memberkey, String content, int postkey, List imgList)
	    		throws NetConnectionException, JSONException {
	    	// Unlike uploadRoadState, every entry in imgList is attached, Img0, Img1 and so on,
	    	// with no upper limit. An empty list sends only the three text fields.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	    	
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey+""));
	    	for (int i=0; i<imgList.size(); i++) {
	    		String img = ((Map)imgList.get(i)).get("path").toString();
	    		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img"+i, img));
	    	}
	    		    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/addPostComment", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    // 获取街道专栏列表
	    // 参数 ：streetName，cityName
	    public static JSONObject getStreenColumnList(String streetName, String cityName)
	    		throws NetConnectionException, JSONException {
	    	// Both names pass through +"", so a null is sent as "null". The endpoint path is
	    	// spelled as shown and must match the server's name.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "streetName", streetName+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getStreenColumnList", nameValuePairs);		
			return jsonobj;	    		    	
	    }
	    
	    // 添加帖子
	    // 参数： memberkey，maincolumkey，title，content，cityName，Video0，Img0…
	    //  Video0：视频文件 Img：图片文件 没有可不填
	    public static JSONObject addPost(int memberkey, int maincolumkey,String title,String content,String cityName,List imgList,String videoSrc)
	    		throws NetConnectionException, JSONException {
	    	
	    	// Text fields are added first, then the images, then the video, all in the same list.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "title", title+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));
	    	
	    	// Image entries follow the same Map and "path" rule as in gr_seticon. They are
	    	// numbered from Img0 by list position.
	    	for (int i=0; i<imgList.size(); i++) {
	    		String img = ((Map)imgList.get(i)).get("path").toString();
	    		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img"+i, img));
	    	}
	    	
	    	// videoSrc equal to "" leaves out the Video0 field. A null videoSrc throws
	    	// NullPointerException at equals.
	    	if (!videoSrc.equals("")) {
	    		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Video0", videoSrc));
	    	}
	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/addPost", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    // 获取帖子评论列表
	    // 参数：postkey，pageNum，pageSize
	    public static JSONObject getPostComment(int postkey, int pageNum,int pageSize,List imgList)
	    		throws NetConnectionException, JSONException {
	    	// Besides the paging fields, every entry of imgList is attached as a file field in the
	    	// same way as in addPost. An empty list sends only postkey, pageNum and pageSize.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "postkey", postkey+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize+""));
	    	
	    	for (int i = 0; i < imgList.size(); i++) {
	    		String img = ((Map)imgList.get(i)).get("path").toString();
	    		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img"+i,img));
	    	}
	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getPostComment", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    //新闻列表获取
	    //参数：pageSize，pageNum。
	    public static JSONObject getNewsList(int pageSize, int pageNum)
	    		throws NetConnectionException, JSONException {
	    	// Only pageSize and pageNum are sent, in that order, both as decimal text.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize+""));
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/News/getNewsList", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    //新闻详情获取
	    //参数：newskey。
	    public static JSONObject getNewsDetail(int newskey)
	    		throws NetConnectionException, JSONException {
	    	// The int newskey is sent as text, and the reply holds that news item.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newskey", newskey+""));
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/News/getNewsDetail", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
		 /*获取公交专栏列表
	    参数： cityName */
	    public static JSONObject getWayColumList(String cityName)
	    		throws NetConnectionException, JSONException {
	    	// Only the city name is sent, so the list is filtered by city on the server side.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getWayColumList", nameValuePairs);		
			return jsonobj;	    	
	    }	    
	    
	// 获取路况信息列表
	    public static JSONObject getRoadState(String cityName)
	    		throws NetConnectionException, JSONException {
	    	// Same single-field shape as getWayColumList, but on the road-state service path.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Main/getRoadState", nameValuePairs);		
			return jsonobj;	    	
	    }	
	    
	   //获取路况信息详情
	    
	    public static JSONObject getRoadStateDetail(int roadinfokey)
	    		throws NetConnectionException, JSONException {
	    	// The int roadinfokey is sent as text to fetch one road-state record.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "roadinfokey", roadinfokey+""));	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Main/getRoadStateDetail", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	      //第三方平台登陆 
	        public static JSONObject platformlogin(String Platform ,String Uid,String Name)
	        		throws NetConnectionException, JSONException {
	        	// Platform, Uid and Name identify the external account. Each passes through +"",
	        	// so nulls become the text "null".
	        	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Platform", Platform+""));	    	
	        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Uid", Uid+""));	    	
	        	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "Name", Name+""));	    	
        		    	
				JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/platformlogin", nameValuePairs);		
				return jsonobj;	    	
			}
	    
	  
	         //领取礼品
	    	public static JSONObject getGift(String memberkey)throws NetConnectionException, JSONException
		    {
		    	// memberkey is a String here and passes through +"", so a null value is sent as
		    	// "null".
		    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();		
				nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));
						
				JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Main/getGift", nameValuePairs);		
				return jsonobj;	    	
		    }     
	    	
	  //获取专栏未读帖子数
	    public static JSONObject getColumnUnreadNum(int memberkey,int maincolumkey)
	    		throws NetConnectionException, JSONException {
	    	// Both ints are sent as decimal text, and the reply carries the count for that member
	    	// and column.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "memberkey", memberkey+""));	    	
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "maincolumkey", maincolumkey+""));	    	    	  
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/getColumnUnreadNum", nameValuePairs);		
			return jsonobj;	    	
	    }	
	     
	    //获取全部用户列表
	    public static JSONObject getAllMemberList()
	    		throws NetConnectionException, JSONException {
	    	// No fields are sent; the request path alone selects the full member list.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 	    	
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Member/getAllMemberList", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	     //搜索公交专栏
	    public static JSONObject searchWayColumList(String keyWord,String cityName )
	    		throws NetConnectionException, JSONException {
	    	// The field name is "keyWord", with a capital W, unlike "keyword" in getPostList.
	    	List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();	 	    	
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "keyWord", keyWord+""));	  
	    	nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityName", cityName+""));	  
			JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL+"index.php/Service/Forum/searchWayColumList", nameValuePairs);		
			return jsonobj;	    	
	    }
	    
	    
	    
	 	// 获取天气
 	public static JSONObject weather(String code)
 			throws NetConnectionException, JSONException {
		// The list stays empty, because the GET request carries all its data in the URL built
		// below.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		// 去掉城市名最后一个字
		String city = Data.getInstance().cityname;
		city = city.substring(0, city.length()-1);
		String str = "";
		
		// GBK encodes each common Chinese character as two bytes, so each such character becomes
		// two %XX pairs in the URL.
		String ENCODING = "GBK";
		String strURL = "";
		try {
			strURL = URLEncoder.encode(city, ENCODING);
			// As in getAppNewsList, only the "+" that URLEncoder makes from spaces is turned back
			// into a space. Percent escapes are kept.
			strURL = strURL.replace("*", "*").replace("~", "~").replace("+", " ");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// This request goes by GET to a fixed external address, not to Define.BASEURL. It returns
		// the raw response text rather than a JSONObject.
		str = HttpClientUtils.requestByGet1("http://php.weather.sina.com.cn/xml.php?city="+strURL+"&password=YOUR_WEATHER_PASSWORD&day=0", nameValuePairs);
		JSONObject jsonObj = null;
		try {
			// XML.toJSONObject maps XML elements to nested JSON keys. If it throws JSONException,
			// the error is logged and jsonObj stays null.
			jsonObj = XML.toJSONObject(str);
		} catch (JSONException e) {
			Log.e("JSON exception", e.getMessage());
			e.printStackTrace();
		}
		// Callers must handle a null return, which happens when the XML could not be converted.
		return jsonObj;
	}
	    
}
