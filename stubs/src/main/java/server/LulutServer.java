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
		LulutServer s = RUNNING.get(port);
		if (s == null) {
			try {
				s = new LulutServer(port);
			} catch (java.net.BindException e) {
				return null;
			}
			RUNNING.put(port, s);
		}
		return s;
	}

	private LulutServer(int port) throws Exception {
		JSONObject seed = new JSONObject(new String(
				LulutServer.class.getResourceAsStream("/server/seed.json").readAllBytes(), UTF_8));
		provinces = seed.getJSONArray("provinces");
		prizes = seed.getJSONArray("prizes");
		news = keyed(seed.getJSONArray("news"), "newskey");
		notices = keyed(seed.getJSONArray("notices"), "noticekey");
		notices.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		for (JSONObject n : news)
			n.put("lookNum", 0);
		dir = Files.createTempDirectory("lulut-server").toFile();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	private List<JSONObject> keyed(JSONArray a, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).put(key, i + 1));
		return l;
	}

	public void handle(HttpExchange ex) throws IOException {
		// Taken raw: java.net.URI reads "//index.php/..." (uploadRoadState's doubled slash) as an authority.
		String[] uri = ex.getRequestURI().toString().split("\\?", 2);
		String path = uri[0].replaceAll("/+", "/");
		int at = path.indexOf(SERVICE);
		try {
			if (at < 0) {
				File f = new File(dir, path.substring(1));
				if (path.contains("..") || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()),
							Files.readAllBytes(f.toPath()));
				}
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, Upload> files = new HashMap<String, Upload>();
			form(uri.length > 1 ? uri[1] : null, p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
			} else {
				form(new String(body, UTF_8), p);
			}
			Object r = call(path.substring(at + SERVICE.length()), p, files);
			if (r instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) r).getBytes(UTF_8));
			} else {
				send(ex, r == null ? 404 : 200, "application/json; charset=utf-8",
						(r == null ? "{\"code\":404}" : r.toString()).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					("{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
		String s = new String(body, ISO_8859_1), d = "--" + boundary;
		int at = s.indexOf(d);
		while (at >= 0 && !s.startsWith("--", at + d.length())) {
			int head = s.indexOf("\r\n\r\n", at), next = s.indexOf("\r\n" + d, head);
			if (head < 0 || next < 0)
				break;
			String h = new String(s.substring(at + d.length(), head).getBytes(ISO_8859_1), UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next);
			String name = attr(h, "name"), fileName = attr(h, "filename");
			if (fileName == null)
				p.put(name, new String(data, UTF_8));
			else
				files.put(name, new Upload(fileName, data));
			at = next + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** Saves Img0, Img1, … (or the one upload named prefix when single) and returns the comma-joined paths. */
	private String save(Map<String, Upload> files, String prefix, boolean single) throws IOException {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; single ? i == 0 : files.containsKey(prefix + i); i++) {
			Upload u = files.get(single ? prefix : prefix + i);
			if (u == null)
				break;
			int dot = u.fileName().lastIndexOf('.');
			String rel = "upload/" + (++fileNo) + (dot >= 0 ? u.fileName().substring(dot) : "");
			File f = new File(dir, rel);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), u.data());
			paths.add(rel);
		}
		return String.join(",", paths);
	}

	private Object call(String name, Map<String, String> p, Map<String, Upload> files) throws Exception {
		JSONObject m = find(members, "memberkey", p.containsKey("id") ? p.get("id") : p.get("memberkey"));
		switch (name) {
		case "Main/gr_provinceAllList": {
			JSONArray results = new JSONArray();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject pr = provinces.getJSONObject(i);
				results.put(o("name", pr.getString("name"), "mapList", list(pr.getJSONArray("cities"), "id", "name")));
			}
			return o("code", 100, "results", results);
		}
		case "Member/gr_register":
			if (find(members, "loginName", p.get("loginName")) != null)
				return o("code", 101, "msg", "该账号已注册");
			members.add(o("memberkey", members.size() + 1, "name", p.get("name"), "loginName", p.get("loginName"),
					"tel", p.get("loginName"), "pwd", p.get("pwd"), "icon", "", "score", 0));
			return o("code", 100, "msg", "注册成功");
		case "Member/gr_login":
			m = find(members, "loginName", p.get("loginName"));
			if (m == null || !m.getString("pwd").equals(p.get("pwd")))
				return o("code", 102, "message", "用户名或密码错误");
			return o("code", 100, "message", "登录成功", "solution",
					pick(m, "memberkey", "name", "tel", "loginName", "pwd", "icon"));
		case "Member/platformlogin": {
			String uid = p.get("Platform") + ":" + p.get("Uid");
			m = find(members, "platform", uid);
			if (m == null)
				members.add(m = o("memberkey", members.size() + 1, "name", p.get("Name"), "loginName", "", "tel", "",
						"pwd", "", "icon", "", "score", 0, "platform", uid));
			return o("code", 100, "solution", pick(m, "memberkey", "name", "tel", "icon"));
		}
		case "System/sendMessageValCode":
			System.out.println("SMS " + p.get("Phone") + ": " + p.get("ValCode"));
			return o("code", 100, "msg", "验证码已发送");
		case "System/sendFindPwdMessageValCode":
			m = find(members, "tel", p.get("Phone"));
			if (m == null)
				return o("code", 101, "msg", "用户不存在");
			System.out.println("SMS " + p.get("Phone") + ": " + p.get("ValCode"));
			return o("code", 100, "memberkey", m.get("memberkey"));
		case "Member/gr_setPwd":
			if (m == null)
				return o("code", 101, "msg", "用户不存在");
			m.put("pwd", p.get("newPwd"));
			return o("code", 100);
		case "Member/gr_getUser":
			if (m == null)
				return o("code", 101, "msg", "用户不存在");
			return o("code", 100, "result", pick(m, "memberkey", "name", "icon", "score", "tel", "loginName"));
		case "Member/gr_changeinfo":
			if (m == null)
				return o("code", 101, "msg", "用户不存在");
			m.put("name", p.get("name"));
			return o("code", 100);
		case "Member/gr_changePwd":
			if (m == null || !m.getString("pwd").equals(p.get("pwd")))
				return o("code", 101, "msg", "原密码错误");
			m.put("pwd", p.get("newPwd"));
			return o("code", 100);
		case "Member/gr_seticon": {
			if (m == null || !files.containsKey("Img0"))
				return o("code", 101, "msg", "上传失败");
			// the icon is one picture: the last one sent
			int last = 0;
			while (files.containsKey("Img" + (last + 1))) {
				last++;
			}
			m.put("icon", save(files, "Img" + last, true));
			return o("code", 100, "icon", m.get("icon"));
		}
		case "Member/getAllMemberList":
			return o("code", 100, "results", list(new JSONArray(members), "memberkey", "name", "icon"));
		case "System/getNotice":
			return o("code", 100, "results", list(new JSONArray(notices), "noticekey", "title", "content", "createDate"));
		case "System/getNoticeDetail": {
			JSONObject n = find(notices, "noticekey", p.get("noticekey"));
			if (n == null)
				return o("code", 101, "msg", "通告不存在");
			return o("code", 100, "msg", "获取成功", "result", pick(n, "title", "content", "createDate"));
		}
		case "System/feedback":
			feedbacks.add(o("memberkey", p.get("memberkey"), "content", p.get("content"), "createDate", now()));
			return o("code", 100, "msg", "感谢您的反馈");
		case "Main/uploadRoadState":
			roadStates.add(o("roadinfokey", roadStates.size() + 1, "memberkey", p.get("memberkey"),
					"provinceName", p.get("provinceName"), "cityName", p.get("cityName"), "areaName", p.get("areaName"),
					"location", p.get("allStreetName"), "streetName", p.get("streetName"),
					"streetName1", p.get("strFirstRoadName"), "streetName2", p.get("strSecondRoadName"),
					"imgs", save(files, "Img", false), "video", save(files, "Video0", true),
					"audio", save(files, "Audio0", true), "direction", p.get("direction"),
					"long", p.get("longitude"), "lat", p.get("latitude"), "state", p.get("state"),
					"introduce", p.get("introduce"), "createDate", now()));
			return o("code", 100, "roadinfokey", roadStates.size());
		case "Main/getRoadState": {
			JSONArray results = new JSONArray();
			for (JSONObject r : roadStates)
				if (p.get("cityName").isEmpty() || sameCity(r.getString("cityName"), p.get("cityName")))
					results.put(r);
			return o("code", 100, "results", results);
		}
		case "Main/getRoadStateDetail": {
			JSONObject r = find(roadStates, "roadinfokey", p.get("roadinfokey"));
			if (r == null)
				return o("code", 101, "msg", "路况不存在");
			return o("code", 100, "results", new JSONArray().put(r));
		}
		case "Main/getGift": {
			String today = LocalDate.now().toString();
			if (m == null)
				return o("code", 101, "msg", "请先登录");
			if (today.equals(draws.get(p.get("memberkey"))))
				return o("code", 101, "msg", "今天已经抽过奖了，明天再来吧");
			draws.put(p.get("memberkey"), today);
			int r = random.nextInt(100);
			for (int i = 0, sum = 0; i < prizes.length(); i++) {
				sum += prizes.getJSONObject(i).getInt("chance");
				if (r < sum)
					return o("code", 100, "msg", "恭喜您抽中" + prizes.getJSONObject(i).getString("name") + "！");
			}
			return o("code", 100, "msg", "很遗憾，未中奖");
		}
		case "Forum/createWayColum": {
			String city = p.get("cityName"), street = p.get("streetName");
			if (!hasRoad(city, street))
				return o("code", 101, "msg", "找不到该路名");
			for (JSONObject c : colums)
				if (sameCity(c.getString("cityName"), city) && c.getString("streetName").equals(street)
						&& c.getString("way").equals(p.get("way")) && c.getString("busNo").equals(p.get("busNo")))
					return o("code", 102, "msg", "交流群已存在", "maincolumkey", c.get("maincolumkey"));
			colums.add(o("maincolumkey", nextColum, "streetName", street, "way", p.get("way"),
					"busNo", p.get("busNo"), "cityName", city, "memberkey", p.get("memberkey")));
			return o("code", 100, "maincolumkey", nextColum++);
		}
		case "Forum/getWayColumList":
		case "Forum/searchWayColumList": {
			String key = name.startsWith("Forum/search") ? p.get("keyWord") : "";
			JSONArray found = new JSONArray();
			for (JSONObject c : colums)
				if (sameCity(c.getString("cityName"), p.get("cityName")) && c.getString("streetName").contains(key))
					found.put(c);
			return o("code", 100, "results", list(found, "maincolumkey", "streetName", "way", "busNo"));
		}
		case "Forum/addPost":
			posts.add(0, o("postkey", posts.size() + 1, "memberkey", p.get("memberkey"), "maincolumkey", p.get("maincolumkey"),
					"title", p.get("title"), "content", p.get("content"), "cityName", p.get("cityName"),
					"imgs", save(files, "Img", false), "video", save(files, "Video0", true),
					"createDate", now(), "last", System.currentTimeMillis(), "replyNum", 0));
			return o("code", 100, "postkey", posts.size());
		case "Forum/getPostList": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			String key = p.get("keyword"), city = p.get("cityName");
			for (JSONObject t : posts)
				if (t.getString("maincolumkey").equals(p.get("maincolumkey"))
						&& (city.isEmpty() || sameCity(t.getString("cityName"), city))
						&& (t.getString("title").contains(key) || t.getString("content").contains(key))) {
					t.put("isShowRedPoint", System.currentTimeMillis() - t.getLong("last") < DAY ? 1 : 0);
					found.add(t);
				}
			return o("code", 100, "results", list(new JSONArray(page(found, p)),
					"postkey", "title", "content", "createDate", "replyNum", "isShowRedPoint"));
		}
		case "Forum/getPostDetail": {
			JSONObject t = find(posts, "postkey", p.get("postkey"));
			if (t == null)
				return o("code", 101, "msg", "帖子不存在");
			JSONObject r = pick(t, "postkey", "memberkey", "createDate", "title", "content", "imgs", "video");
			JSONObject a = author(t);
			return o("code", 100, "result", r.put("name", a.optString("name")).put("icon", a.optString("icon")));
		}
		case "Forum/addPostComment": {
			JSONObject t = find(posts, "postkey", p.get("postkey"));
			if (t == null)
				return o("code", 101, "msg", "帖子不存在");
			comments.add(o("postkey", p.get("postkey"), "memberkey", p.get("memberkey"), "content", p.get("content"),
					"imgs", save(files, "Img", false), "createDate", now()));
			t.put("replyNum", t.getInt("replyNum") + 1).put("last", System.currentTimeMillis());
			return o("code", 100);
		}
		case "Forum/getPostComment": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : comments)
				if (c.getString("postkey").equals(p.get("postkey"))) {
					JSONObject a = author(c);
					found.add(pick(c, "createDate", "content", "imgs").put("name", a.optString("name"))
							.put("icon", a.optString("icon")));
				}
			return o("code", 100, "results", new JSONArray(page(found, p)));
		}
		case "News/getNewsList":
			return o("code", 100, "results", list(new JSONArray(page(news, p)),
					"newskey", "title", "introduce", "createDate", "lookNum", "thumb"));
		case "News/getNewsDetail": {
			JSONObject n = find(news, "newskey", p.get("newskey"));
			if (n == null)
				return "<html><body><p>新闻不存在</p></body></html>";
			n.put("lookNum", n.getInt("lookNum") + 1);
			return "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h3>"
					+ n.getString("title") + "</h3><p>" + n.getString("createDate") + " 浏览 " + n.getInt("lookNum")
					+ "</p>" + n.getString("content") + "</body></html>";
		}
		default:
			return null;
		}
	}

	private JSONObject author(JSONObject item) {
		JSONObject a = find(members, "memberkey", item.optString("memberkey"));
		return a == null ? new JSONObject() : a;
	}

	private boolean hasRoad(String city, String street) throws JSONException {
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject c = cities.getJSONObject(j);
				if (sameCity(c.getString("name"), city) && c.getJSONArray("roads").toString().contains("\"" + street + "\""))
					return true;
			}
		}
		return false;
	}

	/** The location names cities with 市 (青岛市), some callers without (青岛). */
	private static boolean sameCity(String a, String b) {
		return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject j : l)
			if (j.optString(key).equals(value))
				return j;
		return null;
	}

	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = Math.min((Integer.parseInt(p.get("pageNum")) - 1) * size, l.size());
		return l.subList(from, Math.min(from + size, l.size()));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return j;
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject j = new JSONObject();
		for (String k : keys)
			j.put(k, src.opt(k));
		return j;
	}

	private static JSONArray list(JSONArray src, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < src.length(); i++)
			a.put(pick(src.getJSONObject(i), keys));
		return a;
	}
}
