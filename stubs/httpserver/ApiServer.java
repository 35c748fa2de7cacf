/*
 * Stand-in for the app's HTTP API server: the REST endpoint the client posts DataFromClient2 to
 * ({base}/rest_post, the mall's {base}/MyController), the file storage behind app.file.base
 * ({base}/files/..., COS-style PUT/POST of raw bytes, GET to read them back), and the upload/download
 * servlets named in UrlConfig (…Uploader multipart uploads, also chunked big files; BinaryDownloader).
 * Wire format: see the class comment of com.renvovan.rainbowchat.network.http.RestDataService.
 * All state is kept in memory. Hooks for the IM server: getGroupMembers, checkToken,
 * acceptFriendRequest / refuseFriendRequest, addOfflineMessage.
 */
package httpserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer
{
	private static final Gson GSON = new Gson();
	private static final String UNSET = "-9999999";
	private static final int GROUP_MAX_MEMBERS = 500;

	static class User { String uid, countryCode, phone, password, nickname, sex = "1", whatsUp, desc, mail, token, registerTime, lastLogin; int score = 100; }
	static class Member { String uid, nickname, nickInGroup, manageMark = "0"; }
	static class Group { String gid, name, owner, notice, noticeTime, noticeUid, noticeNick, createTime, inviteCode, forbid = "0";
		final Map<String, Member> members = new LinkedHashMap<>(); }
	static class Msg { String fromUid, nickname, content, content2, fp, groupId, groupName, time; int type; }
	static class GiftDef { String ident, name, drawable, dialogue; int price; GiftDef(String i, String n, String d, String t, int p) { ident = i; name = n; drawable = d; dialogue = t; price = p; } }

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();      // 手机号 -> 已下发的验证码
	private final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();     // 已通过验证码校验的手机号
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Long>> friendRequests = new ConcurrentHashMap<>(); // 被加方 -> (申请人 -> 时间)
	private final Map<String, Group> groups = new ConcurrentHashMap<>();
	private final Map<String, List<Msg>> offline = new ConcurrentHashMap<>();     // 接收人 -> 离线消息
	private final Map<String, GiftDef> giftDefs = new LinkedHashMap<>();
	private final Map<String, Map<String, Integer>> giftPackages = new ConcurrentHashMap<>(); // uid -> (礼物 -> 数量)
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();          // 存储路径（如 message/x.jpg）-> 内容
	private final Map<String, byte[][]> chunks = new ConcurrentHashMap<>();       // 大文件分块上传中
	private final AtomicInteger nextUid = new AtomicInteger(400000), nextGid = new AtomicInteger(900000);
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String fileBase = "/files/";

	public ApiServer()
	{
		for (GiftDef g : new GiftDef[] { new GiftDef("1", "鲜花", "gift_flower", "送你一朵小红花", 10),
				new GiftDef("2", "蛋糕", "gift_cake", "生日快乐", 20), new GiftDef("3", "跑车", "gift_car", "带你去兜风", 100) })
			giftDefs.put(g.ident, g);
	}

	public synchronized void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		log("HTTP API 已启动，端口 " + server.getAddress().getPort());
	}

	public synchronized void stop()
	{
		if (server != null) { server.stop(0); ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow(); server = null; }
	}

	public int getPort() { return server.getAddress().getPort(); }

	/** 文件存储的路径前缀（app.file.base 的路径部分），默认 /files/. */
	public void setFileBasePath(String path) { fileBase = path.endsWith("/") ? path : path + "/"; }

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("app.http.port", 8080);
		ApiServer s = new ApiServer();
		String fb = System.getProperty("app.file.base");
		if (fb != null) s.setFileBasePath(java.net.URI.create(fb).getPath());
		s.start(port);
	}

	// ------------------------------------------------------------------ IM 服务端可用的钩子

	/** 群成员uid列表；群不存在时为空列表. */
	public List<String> getGroupMembers(String gid)
	{
		Group g = groups.get(gid);
		if (g == null) return Collections.emptyList();
		synchronized (g) { return new ArrayList<>(g.members.keySet()); }
	}

	/** token是否为该用户最近一次登录时下发的. */
	public boolean checkToken(String uid, String token)
	{
		User u = users.get(uid);
		return u != null && u.token != null && u.token.equals(token);
	}

	/** 同意加好友：双方成为好友，申请被删除. 返回false表示没有这条申请. */
	public boolean acceptFriendRequest(String uid, String requesterUid)
	{
		Map<String, Long> reqs = friendRequests.get(uid);
		if (reqs == null || reqs.remove(requesterUid) == null) return false;
		friendsOf(uid).add(requesterUid);
		friendsOf(requesterUid).add(uid);
		return true;
	}

	/** 拒绝加好友：申请被删除. */
	public boolean refuseFriendRequest(String uid, String requesterUid)
	{
		Map<String, Long> reqs = friendRequests.get(uid);
		return reqs != null && reqs.remove(requesterUid) != null;
	}

	/** 存一条离线消息（接收人不在线时由IM服务端调用）. groupId为null表示好友聊天. */
	public void addOfflineMessage(String toUid, String fromUid, int msgType, String content, String fp, String groupId)
	{
		Msg m = new Msg();
		User from = users.get(fromUid);
		m.fromUid = fromUid; m.nickname = from == null ? fromUid : from.nickname; m.type = msgType; m.content = content;
		m.fp = fp; m.groupId = groupId; m.time = String.valueOf(System.currentTimeMillis());
		Group g = groupId == null ? null : groups.get(groupId);
		m.groupName = g == null ? null : g.name;
		offline.computeIfAbsent(toUid, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals("/rest_post") || path.equals("/MyController"))
				send(ex, 200, "application/json; charset=utf-8", api(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith(fileBase))
				handleFile(ex, method, path.substring(fileBase.length()));
			else if (path.endsWith("Uploader") && method.equals("POST"))
				handleUpload(ex, path.substring(path.lastIndexOf('/') + 1));
			else if (path.endsWith("/BinaryDownloader"))
				handleDownload(ex);
			else
				send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			log("请求处理出错: " + e);
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** COS式的对象存储：PUT/POST写入原始字节（multipart时取其中的文件），GET读回，DELETE删除. */
	private void handleFile(HttpExchange ex, String method, String key) throws IOException
	{
		key = URLDecoder.decode(key, "UTF-8");
		if (method.equals("GET") || method.equals("HEAD"))
		{
			byte[] data = files.get(key);
			if (data == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, guessType(key), method.equals("HEAD") ? null : data);
			return;
		}
		if (method.equals("PUT") || method.equals("POST"))
		{
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
			{
				Multipart mp = Multipart.parse(ct, body);
				if (mp.file != null) body = mp.file;
			}
			files.put(key, body);
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Collections.singletonMap("key", key)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (method.equals("DELETE")) { files.remove(key); send(ex, 204, "text/plain", null); return; }
		send(ex, 405, "text/plain", new byte[0]);
	}

	/**
	 * 表单上传（语音、位置预览图、大文件分块）：文件存入 message/文件名；
	 * 分块上传（chunks/chunk）时收齐全部分块后再合并，有totalFileMd5时另存一份 message/md5.扩展名.
	 */
	private void handleUpload(HttpExchange ex, String servlet) throws IOException
	{
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart/")) { send(ex, 400, "text/plain; charset=utf-8", "需要multipart/form-data".getBytes(StandardCharsets.UTF_8)); return; }
		Multipart mp = Multipart.parse(ct, readAll(ex.getRequestBody()));
		String uid = mp.fields.get("user_uid"), token = mp.fields.get("token");
		if (uid != null && token != null && !checkToken(uid, token)) { send(ex, 403, "text/plain; charset=utf-8", "token无效".getBytes(StandardCharsets.UTF_8)); return; }
		if (mp.file == null) { send(ex, 400, "text/plain; charset=utf-8", "没有文件".getBytes(StandardCharsets.UTF_8)); return; }
		String name = mp.fields.getOrDefault("name", mp.fileName == null ? servlet + "_" + System.currentTimeMillis() : mp.fileName);
		name = name.substring(name.lastIndexOf('/') + 1);
		byte[] data = mp.file;
		int total = toInt(mp.fields.get("chunks"), 1), chunk = toInt(mp.fields.get("chunk"), 1);
		if (total > 1)
		{
			String ck = uid + "/" + name;
			byte[][] parts = chunks.computeIfAbsent(ck, k -> new byte[total][]);
			synchronized (parts)
			{
				if (chunk < 1 || chunk > parts.length) { send(ex, 400, "text/plain; charset=utf-8", "分块序号错误".getBytes(StandardCharsets.UTF_8)); return; }
				parts[chunk - 1] = data;
				for (byte[] p : parts) if (p == null) { send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8)); return; }
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (byte[] p : parts) all.write(p);
				data = all.toByteArray();
				chunks.remove(ck);
			}
		}
		files.put("message/" + name, data);
		String md5 = mp.fields.get("totalFileMd5");
		if (md5 != null && !md5.isEmpty())
			files.put("message/" + md5 + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""), data);
		log("上传 " + servlet + ": message/" + name + " (" + data.length + "字节)");
		send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8));
	}

	/** BinaryDownloader?action=...&file_name=x：按文件名在 message/、head/ 下查找. */
	private void handleDownload(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String name = q.get("file_name");
		byte[] data = name == null ? null : files.get("message/" + name);
		if (data == null && name != null) data = files.get("head/" + name);
		if (data == null) send(ex, 404, "text/plain", new byte[0]);
		else send(ex, 200, guessType(name), data);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String guessType(String name)
	{
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".webp")) return "image/webp";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".amr")) return "audio/amr";
		return "application/octet-stream";
	}

	/** 最简单的multipart/form-data解析：普通字段与第一个文件. */
	static class Multipart
	{
		final Map<String, String> fields = new HashMap<>();
		byte[] file;
		String fileName;

		static Multipart parse(String contentType, byte[] body)
		{
			Multipart mp = new Multipart();
			int bi = contentType.indexOf("boundary=");
			if (bi < 0) return mp;
			String b = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
			byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0)
			{
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2;                                           // \r\n
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, start);
				if (headEnd < 0 || next < 0) break;
				String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = param(headers, "name"), fn = param(headers, "filename");
				if (fn != null) { if (mp.file == null) { mp.file = content; mp.fileName = fn; } }
				else if (name != null) mp.fields.put(name, new String(content, StandardCharsets.UTF_8));
				pos = next;
			}
			return mp;
		}

		private static String param(String headers, String key)
		{
			for (String part : headers.split("[;\r\n]"))
			{
				part = part.trim();
				if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
			}
			return null;
		}

		private static int indexOf(byte[] data, byte[] pat, int from)
		{
			outer:
			for (int i = from; i <= data.length - pat.length; i++)
			{
				for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	// ------------------------------------------------------------------ REST 分发

	/** 一次请求：DataFromClient2 的 JSON 正文 -> DataFromServer 的 JSON 正文. */
	String api(String body)
	{
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		String key = id(req, "processorId") + "-" + id(req, "jobDispatchId") + "-" + id(req, "actionId");
		JsonElement nd = req.get("newData");
		String raw = nd == null || nd.isJsonNull() ? null : nd.isJsonPrimitive() ? nd.getAsString() : nd.toString();
		JsonObject o = new JsonObject();
		if (nd != null && nd.isJsonObject()) o = nd.getAsJsonObject();
		else if (raw != null && raw.trim().startsWith("{"))
			try { o = JsonParser.parseString(raw).getAsJsonObject(); } catch (RuntimeException ignored) { }
		Object[] r;
		try { r = dispatch(key, o, raw); }
		catch (NoSuchElementException | IllegalStateException e) { r = fail(e.getMessage()); }   // 用户/群不存在、不是群成员
		catch (RuntimeException e) { log(key + " 出错: " + e); r = fail("服务端处理出错：" + e.getMessage()); }
		JsonObject reply = new JsonObject();
		reply.addProperty("success", (Boolean) r[0]);
		reply.add("returnValue", r[1] == null ? null : r[1] instanceof String ? new com.google.gson.JsonPrimitive((String) r[1]) : GSON.toJsonTree(r[1]));
		log(key + (Boolean.TRUE.equals(r[0]) ? " ok" : " 失败: " + r[1]));
		return GSON.toJson(reply);
	}

	private static String id(JsonObject req, String k)
	{
		JsonElement e = req.get(k);
		String v = e == null || e.isJsonNull() ? UNSET : e.getAsString();
		return v.equals(UNSET) ? "_" : v;   // 未设置的id记作"_"，如 "1009-_-_"
	}

	private static Object[] ok(Object v) { return new Object[] { true, v instanceof String || v == null ? v : GSON.toJson(v) }; }
	private static Object[] fail(String msg) { return new Object[] { false, msg }; }

	private Object[] dispatch(String key, JsonObject o, String raw)
	{
		switch (key)
		{
			// ---------------- 登录、注销、版本
			case "1009-_-_": return login(o);
			case "-2-_-_": {
				User u = users.get(s(o, "uid"));
				if (u != null) u.token = null;
				return ok(null);
			}
			case "1010-_-_": return ok(updateInfo(raw));
			// ---------------- 短信验证码、注册、找回密码
			case "1101-1-7": case "2202-1-7": return sendSmsCode(o);
			case "1102-1-7": {
				String phone = phoneKey(s(o, "countryCode"), s(o, "phone"));
				if (!s(o, "code").equals(smsCodes.get(phone))) return ok(ret(1, "验证码错误或已过期"));
				verifiedPhones.add(phone);
				Map<String, Object> m = ret(0, "");
				m.put("phone", s(o, "phone"));
				return ok(m);
			}
			case "1008-1-7": case "1103-1-7": return register(o);
			case "1103-1-8": {
				User u = userByPhone(s(o, "countryCode"), s(o, "phone"));
				if (u == null) return ok(ret(1, "该手机号尚未注册"));
				String key2 = phoneKey(u.countryCode, u.phone);
				if (!verifiedPhones.contains(key2)) return ok(ret(3, "请先完成短信验证"));
				if (s(o, "password").isEmpty() || !s(o, "password").equals(s(o, "repassword"))) return ok(ret(2, "两次输入的密码不一致"));
				u.password = s(o, "password");
				verifiedPhones.remove(key2);
				smsCodes.remove(key2);
				return ok(ret(0, ""));
			}
			case "1008-1-10": {
				User u = userByPhone(null, s(o, "phone"));
				if (u == null) return ok("2");
				String pk = phoneKey(u.countryCode, u.phone);
				if (!s(o, "code").equals(smsCodes.get(pk))) return ok("3");
				smsCodes.remove(pk);
				u.password = s(o, "psw");
				return ok("1");
			}
			// ---------------- 个人资料
			case "1008-1-8": { User u = user(s(o, "uid")); u.nickname = s(o, "nickName"); u.sex = s(o, "sex"); return ok("1"); }
			case "1008-1-9": {
				User u = user(s(o, "uid"));
				if (!u.password.equals(s(o, "old_psw"))) return ok("2");
				u.password = s(o, "psw");
				return ok("1");
			}
			case "1008-1-22": user(s(o, "uid")).whatsUp = s(o, "whats_up"); return ok("1");
			case "1008-1-24": user(s(o, "uid")).desc = s(o, "user_desc"); return ok("1");
			case "1008-1-25": return ok(roster(user(s(o, "uid")), false));
			// ---------------- 好友
			case "1008-2-7": {
				List<Object> list = new ArrayList<>();
				for (String f : friendsOf(user(raw).uid)) if (users.containsKey(f)) list.add(roster(users.get(f), false));
				return ok(list);
			}
			case "1008-2-8": {
				User me = user(s(o, "user_uid")), to = user(s(o, "friend_user_uid"));
				if (me == to) return fail("不能添加自己为好友");
				if (friendsOf(me.uid).contains(to.uid)) return fail("对方已经是你的好友");
				friendRequests.computeIfAbsent(to.uid, k -> new ConcurrentHashMap<>()).put(me.uid, System.currentTimeMillis());
				return ok(null);
			}
			case "1008-2-9": {
				String a = s(o, "local_uid"), b = s(o, "friend_uid");
				if (!friendsOf(a).remove(b)) return fail("对方不是你的好友");
				friendsOf(b).remove(a);
				return ok(null);
			}
			case "1008-3-8": case "1008-3-88": {
				User found = "1".equals(s(o, "use_mail")) ? users.values().stream().filter(u -> s(o, "friend_mail").equalsIgnoreCase(u.mail)).findFirst().orElse(null)
						: users.get(s(o, "friend_uid"));
				if (found == null) found = userByPhone(null, s(o, "friend_uid"));  // 也可按手机号查找
				return ok(found == null ? null : roster(found, false));
			}
			case "1008-3-23": {
				String me = s(o, "local_uid"), sex = s(o, "sex_condition");
				List<Object> list = new ArrayList<>();
				for (User u : users.values())
					if (!u.uid.equals(me) && (sex.isEmpty() || sex.equals("-1") || sex.equals(u.sex)) && list.size() < 50)
						list.add(roster(u, false));
				return ok(list);
			}
			case "1008-4-7": {
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, Long> e : friendRequests.getOrDefault(user(raw).uid, Collections.emptyMap()).entrySet())
				{
					User u = users.get(e.getKey());
					if (u == null) continue;
					Map<String, Object> r = roster(u, false);
					r.put("ex10", String.valueOf(e.getValue()));
					list.add(r);
				}
				return ok(list);
			}
			// ---------------- 离线消息
			case "1008-4-1001": case "1008-4-1002": return offlineMessages(o, key.endsWith("1002"));
			// ---------------- 群组
			case "1016-24-7": return createGroup(o);
			case "1016-24-8": {
				Group g = group(s(o, "gid"));
				requireMember(g, s(o, "modify_by_uid"));
				g.name = s(o, "group_name");
				return ok("1");
			}
			case "1016-24-9": {
				Group g = group(s(o, "gid"));
				requireMember(g, s(o, "user_uid")).nickInGroup = s(o, "nickname_ingroup");
				return ok("1");
			}
			case "1016-24-22": {
				Group g = group(s(o, "g_id"));
				Member m = requireMember(g, s(o, "g_notice_updateuid"));
				if (!isManager(g, m.uid)) return fail("只有群主或管理员可以修改群公告");
				g.notice = s(o, "g_notice"); g.noticeUid = m.uid; g.noticeNick = m.nickname; g.noticeTime = now();
				return ok("1");
			}
			case "1016-24-23": {
				Group g = group(s(o, "gid"));
				String opr = s(o, "del_opr_uid");
				requireMember(g, opr);
				for (JsonElement e : JsonParser.parseString(s(o, "members")).getAsJsonArray())
				{
					String uid = memberUid(e);
					if (!uid.equals(opr) && !isManager(g, opr)) return fail("只有群主或管理员可以删除群成员");
					if (uid.equals(g.owner)) return fail("不能删除群主");
					synchronized (g) { g.members.remove(uid); }
				}
				return ok("1");
			}
			case "1016-24-24": {
				Group g = group(s(o, "invite_to_gid"));
				if ("0".equals(s(o, "src_from"))) requireMember(g, s(o, "invite_uid"));
				return addMembers(g, JsonParser.parseString(s(o, "members")).getAsJsonArray()) ? ok("1") : fail("2");
			}
			case "1016-24-25": {
				Group g = group(s(o, "g_id"));
				if (!g.owner.equals(s(o, "old_owner_uid"))) return fail("只有群主可以转让群");
				requireMember(g, s(o, "new_owner_uid"));
				g.owner = s(o, "new_owner_uid");
				return ok("1");
			}
			case "1016-24-26": {
				Group g = group(s(o, "g_id"));
				if (!g.owner.equals(s(o, "owner_uid"))) return fail("只有群主可以解散群");
				groups.remove(g.gid);
				return ok("1");
			}
			case "1016-24-27": {
				String code = s(o, "invite_code");
				Group g = code.isEmpty() ? null : groups.values().stream().filter(x -> code.equals(x.inviteCode)).findFirst().orElse(null);
				Map<String, Object> m = new LinkedHashMap<>();
				if (g == null) { m.put("code", 3); m.put("message", "邀请码无效"); return ok(m); }
				boolean added = addMembers(g, JsonParser.parseString(s(o, "members")).getAsJsonArray());
				m.put("code", added ? 1 : 2);
				m.put("message", added ? "已加入群聊" : "群成员已满");
				return ok(m);
			}
			case "1016-24-28": group(s(o, "gid")).inviteCode = s(o, "invite_code"); return ok(null);
			case "1016-24-29": {
				Group g = group(s(o, "gid"));
				requireMember(g, s(o, "user_id")).manageMark = s(o, "manage_mark");
				return ok("1");
			}
			case "1016-25-7": {
				String uid = user(raw).uid;
				List<Object> list = new ArrayList<>();
				for (Group g : groups.values()) if (g.members.containsKey(uid)) list.add(groupJson(g, uid));
				return ok(list);
			}
			case "1016-25-8": return ok(groupJson(group(s(o, "gid")), s(o, "my_user_id")));
			case "1016-25-10": {
				Group g = groups.get(s(o, "gid"));
				return ok(g == null ? Collections.emptyList() : Collections.singletonList(groupJson(g, null)));
			}
			case "1016-25-11": {
				List<Object> list = new ArrayList<>();
				String[] titles = { "普通群", "交友群", "工作群" };
				for (int i = 0; i < titles.length; i++) { Map<String, Object> m = new LinkedHashMap<>(); m.put("num", String.valueOf(i + 1)); m.put("title", titles[i]); list.add(m); }
				return ok(list);
			}
			case "1016-25-9": case "1016-25-112": return ok(memberList(group(s(o, "gid")), s(o, "loginName")));
			case "1016-25-12": {
				Map<String, List<Object>> byLetter = new TreeMap<>();
				for (Map<String, Object> m : memberList(group(s(o, "gid")), s(o, "loginName")))
				{
					String n = String.valueOf(m.get("nickname"));
					char c = n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
					byLetter.computeIfAbsent(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#", k -> new ArrayList<>()).add(m);
				}
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, List<Object>> e : byLetter.entrySet()) { Map<String, Object> m = new LinkedHashMap<>(); m.put("letter", e.getKey()); m.put("list", e.getValue()); list.add(m); }
				return ok(list);
			}
			case "1016-25-95": {
				Group g = group(s(o, "groupId"));
				Member m = requireMember(g, s(o, "userId"));
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("forbid_status", g.forbid);
				r.put("canSpeak", !"1".equals(g.forbid) || isManager(g, m.uid));
				return ok(r);
			}
			// ---------------- 礼物与积分
			case "1012-21-24": {
				List<Object> list = new ArrayList<>();
				for (GiftDef g : giftDefs.values()) list.add(giftJson(g, -1));
				return ok(list);
			}
			case "1012-21-23": {
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, Integer> e : packageOf(user(s(o, "local_uid")).uid).entrySet())
					if (e.getValue() > 0 && giftDefs.containsKey(e.getKey())) list.add(giftJson(giftDefs.get(e.getKey()), e.getValue()));
				return ok(list);
			}
			case "1012-21-7": return ok(String.valueOf(user(s(o, "user_uid")).score));
			case "1012-21-8": return sendGift(o);
			case "1012-21-9": {
				User u = user(s(o, "src_uid"));
				synchronized (u)
				{
					Map<String, Integer> pkg = packageOf(u.uid);
					int gained = 0;
					for (Map.Entry<String, Integer> e : pkg.entrySet())
						if (giftDefs.containsKey(e.getKey())) gained += giftDefs.get(e.getKey()).price * e.getValue();
					pkg.clear();
					if (gained == 0) return ok(giftResult(3, String.valueOf(u.score)));
					u.score += gained;
					return ok(giftResult(0, String.valueOf(u.score)));
				}
			}
			// ---------------- 其它配置
			case "1018-29-100": return ok(System.getProperty("app.file.base", "http://127.0.0.1:" + getPort() + fileBase.substring(0, fileBase.length() - 1)));
			case "1018-29-117": return ok(Collections.emptyList());
			case "1018-29-118": return ok(Collections.singletonMap("data", new LinkedHashMap<>()));
			default: return fail("不支持的请求：" + key);
		}
	}

	private Object[] login(JsonObject o)
	{
		String name = s(o, "loginName"), cc = s(o, "countryCode");
		User u = users.get(name);
		if (u == null) u = userByPhone(cc, name);
		if (u == null && !s(o, "phone").isEmpty()) u = userByPhone(cc, s(o, "phone"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("update_info", updateInfo(s(o, "clientVersion")));
		// 账号不存在或密码错误时不带authed_info，客户端据此提示"账号或密码错误"
		if (u == null || !u.password.equals(s(o, "loginPsw")))
		{
			log("登录失败: " + name + (u == null ? " (用户不存在)" : " (密码错误)"));
			return ok(r);
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.lastLogin = now();
		r.put("authed_info", roster(u, true));
		return ok(r);
	}

	private Object[] sendSmsCode(JsonObject o)
	{
		String cc = s(o, "countryCode"), phone = s(o, "phone");
		if (!phone.matches("\\d{5,15}")) return ok(ret(1, "手机号格式不正确"));
		boolean registered = userByPhone(cc, phone) != null;
		if ("REGISTER".equals(s(o, "businessType")) && registered) return ok(ret(2, "该手机号已注册"));
		if ("REPASSWORD".equals(s(o, "businessType")) && !registered) return ok(ret(3, "该手机号尚未注册"));
		String code = System.getProperty("app.sms.code", String.format("%06d", random.nextInt(1000000)));
		smsCodes.put(phoneKey(cc, phone), code);
		log("短信验证码 " + phoneKey(cc, phone) + " -> " + code);
		return ok(ret(0, ""));
	}

	private Object[] register(JsonObject o)
	{
		String cc = s(o, "countryCode"), phone = s(o, "phone"), psw = s(o, "user_psw");
		if (psw.isEmpty()) psw = s(o, "password");
		if (userByPhone(cc, phone) != null) return ok(ret(-32, "该手机号已被注册"));
		String pk = phoneKey(cc, phone);
		if (!s(o, "code").equals(smsCodes.get(pk))) return ok(ret(-1, "验证码错误或已过期"));
		if (psw.isEmpty()) return ok(ret(-1, "密码不能为空"));
		smsCodes.remove(pk);
		User u = new User();
		u.uid = String.valueOf(nextUid.incrementAndGet());
		u.countryCode = digits(cc); u.phone = phone; u.password = psw;
		u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		if (!s(o, "user_sex").isEmpty()) u.sex = s(o, "user_sex");
		u.registerTime = now();
		users.put(u.uid, u);
		Map<String, Object> r = ret(0, "");
		r.put("new_uid", u.uid);
		return ok(r);
	}

	private Object[] offlineMessages(JsonObject o, boolean rows)
	{
		String uid = user(s(o, "user_uid")).uid, peer = s(o, "gid");
		Group g = groups.get(peer);
		if (g != null) requireMember(g, uid);
		long since = toLong(s(o, "time"), 0);
		List<Msg> box = offline.getOrDefault(uid, Collections.emptyList()), taken = new ArrayList<>();
		synchronized (box)
		{
			for (Iterator<Msg> it = box.iterator(); it.hasNext(); )
			{
				Msg m = it.next();
				boolean match = g != null ? peer.equals(m.groupId) : m.groupId == null && peer.equals(m.fromUid);
				if (match && toLong(m.time, 0) >= since) { taken.add(m); it.remove(); }   // 取走即删除
			}
		}
		List<Object> list = new ArrayList<>();
		for (Msg m : taken)
		{
			if (rows)   // 按OfflineMsgParser的列序：h, history_time2, msg_content, msg_content2, msg_type, nickName, user_uid, parent_fp, st, wid
				list.add(Arrays.asList(m.fp, m.time, m.content, m.content2, String.valueOf(m.type), m.nickname, m.fromUid, m.fp, "0", ""));
			else
			{
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("user_uid", m.fromUid); d.put("nickName", m.nickname); d.put("msg_type", m.type);
				d.put("msg_content", m.content); d.put("msg_content2", m.content2); d.put("history_time2", m.time);
				d.put("parent_fp", m.fp); d.put("h", m.fp); d.put("chat_type", g == null ? "0" : "2");
				d.put("group_id", m.groupId); d.put("group_name", m.groupName);
				list.add(d);
			}
		}
		return ok(list);
	}

	private Object[] createGroup(JsonObject o)
	{
		User owner = user(s(o, "owner_uid"));
		Group g = new Group();
		g.gid = String.valueOf(nextGid.incrementAndGet());
		g.owner = owner.uid;
		g.createTime = now();
		addMember(g, owner.uid, s(o, "owner_nickname").isEmpty() ? owner.nickname : s(o, "owner_nickname"));
		JsonArray members = s(o, "members").isEmpty() ? new JsonArray() : JsonParser.parseString(s(o, "members")).getAsJsonArray();
		for (JsonElement e : members)
		{
			String uid = memberUid(e);
			if (users.containsKey(uid)) addMember(g, uid, users.get(uid).nickname);
		}
		if (g.members.size() < 2) return fail("创建群聊至少需要一名其他成员");
		StringBuilder name = new StringBuilder();
		for (Member m : g.members.values()) { if (name.length() > 0) name.append("、"); name.append(m.nickname); if (name.length() > 20) break; }
		g.name = name.toString();
		groups.put(g.gid, g);
		return ok(groupJson(g, owner.uid));
	}

	private Object[] sendGift(JsonObject o)
	{
		User src = user(s(o, "src_uid")), dest = user(s(o, "dest_uid"));
		GiftDef gift = giftDefs.get(s(o, "gift_ident"));
		if (gift == null) return ok(giftResult(1, "礼物不存在"));
		synchronized (src)
		{
			Map<String, Integer> pkg = packageOf(src.uid);
			int resultCode;
			if (pkg.getOrDefault(gift.ident, 0) > 0) { pkg.merge(gift.ident, -1, Integer::sum); resultCode = 2; }  // 从礼物包里送出
			else if (src.score >= gift.price) { src.score -= gift.price; resultCode = 0; }                           // 用积分购买后送出
			else return ok(giftResult(1, String.valueOf(src.score)));
			packageOf(dest.uid).merge(gift.ident, 1, Integer::sum);
			return ok(giftResult(resultCode, String.valueOf(src.score)));
		}
	}

	// ------------------------------------------------------------------ 数据与JSON

	private User user(String uid)
	{
		User u = uid == null ? null : users.get(uid.trim());
		if (u == null) throw new NoSuchElementException("用户不存在：" + uid);
		return u;
	}

	private Group group(String gid)
	{
		Group g = groups.get(gid);
		if (g == null) throw new NoSuchElementException("群不存在或已解散：" + gid);
		return g;
	}

	private Member requireMember(Group g, String uid)
	{
		Member m = g.members.get(uid);
		if (m == null) throw new IllegalStateException("你不是该群成员");
		return m;
	}

	private static boolean isManager(Group g, String uid)
	{
		Member m = g.members.get(uid);
		return uid.equals(g.owner) || (m != null && "1".equals(m.manageMark));
	}

	private boolean addMembers(Group g, JsonArray members)
	{
		synchronized (g)
		{
			int adding = 0;
			for (JsonElement e : members) if (!g.members.containsKey(memberUid(e))) adding++;
			if (g.members.size() + adding > GROUP_MAX_MEMBERS) return false;
			for (JsonElement e : members)
			{
				String uid = memberUid(e);
				User u = users.get(uid);
				if (u != null && !g.members.containsKey(uid)) addMember(g, uid, u.nickname);
			}
			return true;
		}
	}

	private static void addMember(Group g, String uid, String nickname)
	{
		Member m = new Member();
		m.uid = uid; m.nickname = nickname;
		synchronized (g) { g.members.put(uid, m); }
	}

	/** 成员的JSON写法有两种：[gid, uid, nickname] 数组，或 GroupMemberEntity 对象. */
	private static String memberUid(JsonElement e)
	{
		if (e.isJsonArray()) return e.getAsJsonArray().get(1).getAsString();
		return s(e.getAsJsonObject(), "user_uid");
	}

	private List<Map<String, Object>> memberList(Group g, String keyword)
	{
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (g)
		{
			for (Member m : g.members.values())
			{
				User u = users.get(m.uid);
				String nick = u == null ? m.nickname : u.nickname;
				if (!keyword.isEmpty() && !nick.contains(keyword) && !(m.nickInGroup != null && m.nickInGroup.contains(keyword))
						&& !m.uid.equals(keyword) && !(u != null && keyword.equals(u.phone))) continue;
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("g_id", g.gid); r.put("user_uid", m.uid); r.put("nickname", nick);
				r.put("nickname_ingroup", m.nickInGroup); r.put("userAvatarFileName", null);
				r.put("manage_mark", m.uid.equals(g.owner) ? "2" : m.manageMark);
				list.add(r);
			}
		}
		return list;
	}

	private Map<String, Object> groupJson(Group g, String myUid)
	{
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("g_id", g.gid); r.put("g_name", g.name); r.put("g_owner_user_uid", g.owner);
		User owner = users.get(g.owner);
		r.put("g_owner_name", owner == null ? "" : owner.nickname);
		r.put("g_member_count", String.valueOf(g.members.size()));
		r.put("g_notice", g.notice); r.put("g_notice_updatetime", g.noticeTime);
		r.put("g_notice_updateuid", g.noticeUid); r.put("g_notice_updatenick", g.noticeNick);
		r.put("create_time", g.createTime); r.put("forbid_status", g.forbid);
		if (myUid != null)
		{
			Member m = g.members.get(myUid);
			r.put("myself_in_group", m == null ? "0" : "1");
			if (m != null) { r.put("nickname_ingroup", m.nickInGroup); r.put("manage_mark", m.uid.equals(g.owner) ? "2" : m.manageMark); }
		}
		return r;
	}

	/** RosterElementEntity2 的键；token只在登录回复里给本人. */
	private Map<String, Object> roster(User u, boolean self)
	{
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("user_uid", u.uid); r.put("nickname", u.nickname); r.put("userAvatarFileName", null);
		r.put("whatsUp", u.whatsUp); r.put("userDesc", u.desc); r.put("user_mail", u.mail); r.put("user_sex", u.sex);
		r.put("register_time", u.registerTime); r.put("latest_login_time", u.lastLogin);
		r.put("sign_score", String.valueOf(u.score)); r.put("uedUsername", u.phone);
		if (self) { r.put("token", u.token); r.put("friendMobileNum", u.phone); }
		return r;
	}

	private static Map<String, Object> updateInfo(String clientVersion)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("needUpdate", false);
		m.put("latestClientAPKVercionCode", clientVersion);
		m.put("latestClientAPKFileSize", 0);
		m.put("latestClientAPKURL", null);
		return m;
	}

	private static Map<String, Object> giftJson(GiftDef g, int quantity)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("gift_ident", g.ident); m.put("gift_name", g.name); m.put("res_drawable_id", g.drawable);
		m.put("res_dialogue", g.dialogue); m.put("price", String.valueOf(g.price)); m.put("is_valid", "1");
		if (quantity >= 0) m.put("quantity", quantity);
		return m;
	}

	private static Map<String, Object> giftResult(int code, String value)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", code);
		m.put("resultValue", value);
		return m;
	}

	private static Map<String, Object> ret(int code, String msg)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("retCode", code);
		m.put("errorMsg", msg);
		return m;
	}

	private Set<String> friendsOf(String uid) { return friends.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()); }
	private Map<String, Integer> packageOf(String uid) { return giftPackages.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()); }

	/** 按手机号查用户；countryCode为空时只比较手机号；手机号也可带国家码（如 +8613800000000）. */
	private User userByPhone(String cc, String phone)
	{
		if (phone == null || phone.isEmpty()) return null;
		String c = digits(cc), full = digits(phone);
		for (User u : users.values())
			if ((phone.equals(u.phone) && (c.isEmpty() || c.equals(u.countryCode))) || (phone.startsWith("+") && full.equals(u.countryCode + u.phone))) return u;
		return null;
	}

	private static String phoneKey(String cc, String phone) { return "+" + digits(cc) + " " + phone; }
	private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }
	private static String now() { return String.valueOf(System.currentTimeMillis()); }

	private static String s(JsonObject o, String k)
	{
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int toInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; } }
	private static long toLong(String s, long def) { try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return def; } }

	private static void log(String msg) { System.out.println("[ApiServer] " + msg); }
}
