// Stand-in for the app's server (index.php/Service/<Module>/<call>), which can't be had: an in-memory
// HTTP server seeded from server/seed.json, answering the calls that BaseDataService makes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LulutServer implements HttpHandler {
	private static final Map<Integer, LulutServer> RUNNING = new HashMap<Integer, LulutServer>();
	private static final String SERVICE = "/index.php/Service/";
	private static final long DAY = 24 * 3600 * 1000L;

	record Upload(String fileName, byte[] data) {
	}

	private final File dir;
	private final JSONArray provinces, prizes;
	private final List<JSONObject> news, notices, members = new ArrayList<JSONObject>(),
			roadStates = new ArrayList<JSONObject>(), colums = new ArrayList<JSONObject>(),
			posts = new ArrayList<JSONObject>(), comments = new ArrayList<JSONObject>(),
			feedbacks = new ArrayList<JSONObject>();
	private final Map<String, String> draws = new HashMap<String, String>();
	private final Random random = new Random();
	private int fileNo, nextColum = 5;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8046;
		start(port);
		System.out.println("LulutServer on http://127.0.0.1:" + port + "/");
	}

	/**
	 * Starts a server on 127.0.0.1:port; a port already served (by this class or by another
	 * process or class loader) is left as it is, and null is returned for it.
	 */
	public static synchronized LulutServer start(int port) throws Exception {
		LulutServer server = RUNNING.get(port);
		if (server == null) {
			try {
				server = new LulutServer(port);
			} catch (java.net.BindException e) {
				return null;
			}
			RUNNING.put(port, server);
		}
		return server;
	}

	private LulutServer(int port) throws Exception {
		JSONObject seed = new JSONObject(new String(
				LulutServer.class.getResourceAsStream("/server/seed.json").readAllBytes(), UTF_8));
		provinces = seed.getJSONArray("provinces");
		prizes = seed.getJSONArray("prizes");
		news = keyed(seed.getJSONArray("news"), "newskey");
		notices = keyed(seed.getJSONArray("notices"), "noticekey");
		notices.sort((first, second) -> second.optString("createDate").compareTo(first.optString("createDate")));
		for (JSONObject article : news) {
			article.put("lookNum", 0);
		}
		dir = Files.createTempDirectory("lulut-server").toFile();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	private List<JSONObject> keyed(JSONArray items, String key) throws JSONException {
		List<JSONObject> keyedItems = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			keyedItems.add(items.getJSONObject(i).put(key, i + 1));
		}
		return keyedItems;
	}

	public void handle(HttpExchange exchange) throws IOException {
		// Taken raw, with repeated slashes joined: java.net.URI reads a path that starts "//" as an authority.
		String[] uri = exchange.getRequestURI().toString().split("\\?", 2);
		String path = uri[0].replaceAll("/+", "/");
		int at = path.indexOf(SERVICE);
		try {
			if (at < 0) {
				File file = new File(dir, path.substring(1));
				if (path.contains("..") || !file.isFile()) {
					send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()),
							Files.readAllBytes(file.toPath()));
				}
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Upload> files = new HashMap<String, Upload>();
			form(uri.length > 1 ? uri[1] : null, params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
			} else {
				form(new String(body, UTF_8), params);
			}
			Object reply = call(path.substring(at + SERVICE.length()), params, files);
			if (reply instanceof String) {
				send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(UTF_8));
			} else {
				send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
						(reply == null ? "{\"code\":404}" : reply.toString()).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8",
					("{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	private static void form(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int equalsAt = pair.indexOf('=');
			if (equalsAt > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equalsAt), UTF_8), URLDecoder.decode(pair.substring(equalsAt + 1), UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
		String text = new String(body, ISO_8859_1), delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
			int head = text.indexOf("\r\n\r\n", at), next = text.indexOf("\r\n" + delimiter, head);
			if (head < 0 || next < 0) {
				break;
			}
			String headers = new String(text.substring(at + delimiter.length(), head).getBytes(ISO_8859_1), UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next);
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			if (fileName == null) {
				params.put(name, new String(data, UTF_8));
			} else {
				files.put(name, new Upload(fileName, data));
			}
			at = next + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	/** Saves Img0, Img1, … (or the one upload named prefix when single) and returns the comma-joined paths. */
	private String save(Map<String, Upload> files, String prefix, boolean single) throws IOException {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; single ? i == 0 : files.containsKey(prefix + i); i++) {
			Upload upload = files.get(single ? prefix : prefix + i);
			if (upload == null) {
				break;
			}
			int dot = upload.fileName().lastIndexOf('.');
			String relativePath = "upload/" + (++fileNo) + (dot >= 0 ? upload.fileName().substring(dot) : "");
			File file = new File(dir, relativePath);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), upload.data());
			paths.add(relativePath);
		}
		return String.join(",", paths);
	}

	private Object call(String name, Map<String, String> params, Map<String, Upload> files) throws Exception {
		JSONObject member = find(members, "memberkey", params.containsKey("id") ? params.get("id") : params.get("memberkey"));
		switch (name) {
		case "Main/gr_provinceAllList": {
			JSONArray results = new JSONArray();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				results.put(json("name", province.getString("name"), "mapList", list(province.getJSONArray("cities"), "id", "name")));
			}
			return json("code", 100, "results", results);
		}
		case "Member/gr_register":
			if (find(members, "loginName", params.get("loginName")) != null) {
				return json("code", 101, "msg", "该账号已注册");
			}
			members.add(json("memberkey", members.size() + 1, "name", params.get("name"), "loginName", params.get("loginName"),
					"tel", params.get("loginName"), "pwd", params.get("pwd"), "icon", "", "score", 0));
			return json("code", 100, "msg", "注册成功");
		case "Member/gr_login":
			member = find(members, "loginName", params.get("loginName"));
			if (member == null || !member.getString("pwd").equals(params.get("pwd"))) {
				return json("code", 102, "message", "用户名或密码错误");
			}
			return json("code", 100, "message", "登录成功", "solution",
					pick(member, "memberkey", "name", "tel", "loginName", "pwd", "icon"));
		case "Member/platformlogin": {
			String uid = params.get("Platform") + ":" + params.get("Uid");
			member = find(members, "platform", uid);
			if (member == null) {
				members.add(member = json("memberkey", members.size() + 1, "name", params.get("Name"), "loginName", "", "tel", "",
						"pwd", "", "icon", "", "score", 0, "platform", uid));
			}
			return json("code", 100, "solution", pick(member, "memberkey", "name", "tel", "icon"));
		}
		case "System/sendMessageValCode":
			System.out.println("SMS " + params.get("Phone") + ": " + params.get("ValCode"));
			return json("code", 100, "msg", "验证码已发送");
		case "System/sendFindPwdMessageValCode":
			member = find(members, "tel", params.get("Phone"));
			if (member == null) {
				return json("code", 101, "msg", "用户不存在");
			}
			System.out.println("SMS " + params.get("Phone") + ": " + params.get("ValCode"));
			return json("code", 100, "memberkey", member.get("memberkey"));
		case "Member/gr_setPwd":
			if (member == null) {
				return json("code", 101, "msg", "用户不存在");
			}
			member.put("pwd", params.get("newPwd"));
			return json("code", 100);
		case "Member/gr_getUser":
			if (member == null) {
				return json("code", 101, "msg", "用户不存在");
			}
			return json("code", 100, "result", pick(member, "memberkey", "name", "icon", "score", "tel", "loginName"));
		case "Member/gr_changeinfo":
			if (member == null) {
				return json("code", 101, "msg", "用户不存在");
			}
			member.put("name", params.get("name"));
			return json("code", 100);
		case "Member/gr_changePwd":
			if (member == null || !member.getString("pwd").equals(params.get("pwd"))) {
				return json("code", 101, "msg", "原密码错误");
			}
			member.put("pwd", params.get("newPwd"));
			return json("code", 100);
		case "Member/gr_seticon": {
			if (member == null || !files.containsKey("Img0")) {
				return json("code", 101, "msg", "上传失败");
			}
			// the icon is one picture: the last one sent
			int last = 0;
			while (files.containsKey("Img" + (last + 1))) {
				last++;
			}
			member.put("icon", save(files, "Img" + last, true));
			return json("code", 100, "icon", member.get("icon"));
		}
		case "Member/getAllMemberList":
			return json("code", 100, "results", list(new JSONArray(members), "memberkey", "name", "icon"));
		case "System/getNotice":
			return json("code", 100, "results", list(new JSONArray(notices), "noticekey", "title", "content", "createDate"));
		case "System/getNoticeDetail": {
			JSONObject notice = find(notices, "noticekey", params.get("noticekey"));
			if (notice == null) {
				return json("code", 101, "msg", "通告不存在");
			}
			return json("code", 100, "msg", "获取成功", "result", pick(notice, "title", "content", "createDate"));
		}
		case "System/feedback":
			feedbacks.add(json("memberkey", params.get("memberkey"), "content", params.get("content"), "createDate", now()));
			return json("code", 100, "msg", "感谢您的反馈");
		case "Main/uploadRoadState":
			roadStates.add(json("roadinfokey", roadStates.size() + 1, "memberkey", params.get("memberkey"),
					"provinceName", params.get("provinceName"), "cityName", params.get("cityName"), "areaName", params.get("areaName"),
					"location", params.get("allStreetName"), "streetName", params.get("streetName"),
					"streetName1", params.get("strFirstRoadName"), "streetName2", params.get("strSecondRoadName"),
					"imgs", save(files, "Img", false), "video", save(files, "Video0", true),
					"audio", save(files, "Audio0", true), "direction", params.get("direction"),
					"long", params.get("longitude"), "lat", params.get("latitude"), "state", params.get("state"),
					"introduce", params.get("introduce"), "createDate", now()));
			return json("code", 100, "roadinfokey", roadStates.size());
		case "Main/getRoadState": {
			JSONArray results = new JSONArray();
			for (JSONObject roadState : roadStates) {
				if (params.get("cityName").isEmpty() || sameCity(roadState.getString("cityName"), params.get("cityName"))) {
					results.put(roadState);
				}
			}
			return json("code", 100, "results", results);
		}
		case "Main/getRoadStateDetail": {
			JSONObject roadState = find(roadStates, "roadinfokey", params.get("roadinfokey"));
			if (roadState == null) {
				return json("code", 101, "msg", "路况不存在");
			}
			return json("code", 100, "results", new JSONArray().put(roadState));
		}
		case "Main/getGift": {
			String today = LocalDate.now().toString();
			if (member == null) {
				return json("code", 101, "msg", "请先登录");
			}
			if (today.equals(draws.get(params.get("memberkey")))) {
				return json("code", 101, "msg", "今天已经抽过奖了，明天再来吧");
			}
			draws.put(params.get("memberkey"), today);
			int roll = random.nextInt(100);
			for (int i = 0, sum = 0; i < prizes.length(); i++) {
				sum += prizes.getJSONObject(i).getInt("chance");
				if (roll < sum) {
					return json("code", 100, "msg", "恭喜您抽中" + prizes.getJSONObject(i).getString("name") + "！");
				}
			}
			return json("code", 100, "msg", "很遗憾，未中奖");
		}
		case "Forum/createWayColum": {
			String city = params.get("cityName"), street = params.get("streetName");
			if (!hasRoad(city, street)) {
				return json("code", 101, "msg", "找不到该路名");
			}
			for (JSONObject colum : colums) {
				if (sameCity(colum.getString("cityName"), city) && colum.getString("streetName").equals(street)
						&& colum.getString("way").equals(params.get("way")) && colum.getString("busNo").equals(params.get("busNo"))) {
					return json("code", 102, "msg", "交流群已存在", "maincolumkey", colum.get("maincolumkey"));
				}
			}
			colums.add(json("maincolumkey", nextColum, "streetName", street, "way", params.get("way"),
					"busNo", params.get("busNo"), "cityName", city, "memberkey", params.get("memberkey")));
			return json("code", 100, "maincolumkey", nextColum++);
		}
		case "Forum/getWayColumList":
		case "Forum/searchWayColumList": {
			String key = name.startsWith("Forum/search") ? params.get("keyWord") : "";
			JSONArray found = new JSONArray();
			for (JSONObject colum : colums) {
				if (sameCity(colum.getString("cityName"), params.get("cityName")) && colum.getString("streetName").contains(key)) {
					found.put(colum);
				}
			}
			return json("code", 100, "results", list(found, "maincolumkey", "streetName", "way", "busNo"));
		}
		case "Forum/addPost":
			posts.add(0, json("postkey", posts.size() + 1, "memberkey", params.get("memberkey"), "maincolumkey", params.get("maincolumkey"),
					"title", params.get("title"), "content", params.get("content"), "cityName", params.get("cityName"),
					"imgs", save(files, "Img", false), "video", save(files, "Video0", true),
					"createDate", now(), "last", System.currentTimeMillis(), "replyNum", 0));
			return json("code", 100, "postkey", posts.size());
		case "Forum/getPostList": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			String key = params.get("keyword"), city = params.get("cityName");
			for (JSONObject post : posts) {
				if (post.getString("maincolumkey").equals(params.get("maincolumkey"))
						&& (city.isEmpty() || sameCity(post.getString("cityName"), city))
						&& (post.getString("title").contains(key) || post.getString("content").contains(key))) {
					post.put("isShowRedPoint", System.currentTimeMillis() - post.getLong("last") < DAY ? 1 : 0);
					found.add(post);
				}
			}
			return json("code", 100, "results", list(new JSONArray(page(found, params)),
					"postkey", "title", "content", "createDate", "replyNum", "isShowRedPoint"));
		}
		case "Forum/getPostDetail": {
			JSONObject post = find(posts, "postkey", params.get("postkey"));
			if (post == null) {
				return json("code", 101, "msg", "帖子不存在");
			}
			JSONObject result = pick(post, "postkey", "memberkey", "createDate", "title", "content", "imgs", "video");
			JSONObject author = author(post);
			return json("code", 100, "result", result.put("name", author.optString("name")).put("icon", author.optString("icon")));
		}
		case "Forum/addPostComment": {
			JSONObject post = find(posts, "postkey", params.get("postkey"));
			if (post == null) {
				return json("code", 101, "msg", "帖子不存在");
			}
			comments.add(json("postkey", params.get("postkey"), "memberkey", params.get("memberkey"), "content", params.get("content"),
					"imgs", save(files, "Img", false), "createDate", now()));
			post.put("replyNum", post.getInt("replyNum") + 1).put("last", System.currentTimeMillis());
			return json("code", 100);
		}
		case "Forum/getPostComment": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject comment : comments) {
				if (comment.getString("postkey").equals(params.get("postkey"))) {
					JSONObject author = author(comment);
					found.add(pick(comment, "createDate", "content", "imgs").put("name", author.optString("name"))
							.put("icon", author.optString("icon")));
				}
			}
			return json("code", 100, "results", new JSONArray(page(found, params)));
		}
		case "News/getNewsList":
			return json("code", 100, "results", list(new JSONArray(page(news, params)),
					"newskey", "title", "introduce", "createDate", "lookNum", "thumb"));
		case "News/getNewsDetail": {
			JSONObject article = find(news, "newskey", params.get("newskey"));
			if (article == null) {
				return "<html><body><p>新闻不存在</p></body></html>";
			}
			article.put("lookNum", article.getInt("lookNum") + 1);
			return "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title") + "</title></head><body><h3>"
					+ article.getString("title") + "</h3><p>" + article.getString("createDate") + " 浏览 " + article.getInt("lookNum")
					+ "</p>" + article.getString("content") + "</body></html>";
		}
		default:
			return null;
		}
	}

	private JSONObject author(JSONObject item) {
		JSONObject author = find(members, "memberkey", item.optString("memberkey"));
		return author == null ? new JSONObject() : author;
	}

	private boolean hasRoad(String city, String street) throws JSONException {
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject cityData = cities.getJSONObject(j);
				if (sameCity(cityData.getString("name"), city) && cityData.getJSONArray("roads").toString().contains("\"" + street + "\"")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The location names cities with 市 (青岛市), some callers without (青岛). */
	private static boolean sameCity(String first, String second) {
		return first.replaceAll("市$", "").equals(second.replaceAll("市$", ""));
	}

	private static JSONObject find(List<JSONObject> items, String key, String value) {
		for (JSONObject item : items) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static List<JSONObject> page(List<JSONObject> items, Map<String, String> params) {
		int size = Integer.parseInt(params.get("pageSize"));
		int from = Math.min((Integer.parseInt(params.get("pageNum")) - 1) * size, items.size());
		return items.subList(from, Math.min(from + size, items.size()));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private static JSONObject json(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return object;
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String key : keys) {
			picked.put(key, src.opt(key));
		}
		return picked;
	}

	private static JSONArray list(JSONArray src, String... keys) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			array.put(pick(src.getJSONObject(i), keys));
		}
		return array;
	}
}
