/*
 * Stand-in for the app's HTTP API server: the REST endpoint the client posts DataFromClient2 to
 * ({base}/rest_post, the mall's {base}/MyController), the file storage behind app.file.base
 * ({base}/files/..., COS-style PUT/POST of raw bytes, GET to read them back), and the upload/download
 * servlets named in UrlConfig (…Uploader multipart uploads, also chunked big files; BinaryDownloader).
 * Wire format: see the class comment of com.renvovan.rainbowchat.network.http.RestDataService.
 * All state is kept in memory. Hooks for the IM server: getGroupMembers, checkToken,
 * acceptFriendRequest / refuseFriendRequest, addOfflineMessage, recordMessage (pinned messages take
 * their type and text from it). Hooks for flows that have no REST call in the app: createRedPak
 * (the H5 red-packet page), recharge (payment callback), setOrderStatus (mall back office).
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

	static class User { String uid, countryCode, phone, password, nickname, sex = "1", whatsUp, desc, mail, avatar, token, registerTime, lastLogin, realName, idNum, birthday, pushId; int score = 100; }
	static class Member { String uid, nickname, nickInGroup = "", manageMark = "0"; }   // 未设置的群昵称、公告为空串（客户端只在有值时才比较并提交修改）
	static class Group { String gid, name, owner, notice = "", noticeTime, noticeUid, noticeNick, createTime, inviteCode, forbid = "0";
		final Map<String, Member> members = new LinkedHashMap<>(); }
	static class Msg { String fromUid, nickname, content, content2, fp, groupId, groupName, time; int type; }
	static class GiftDef { String ident, name, drawable, dialogue; int price; GiftDef(String i, String n, String d, String t, int p) { ident = i; name = n; drawable = d; dialogue = t; price = p; } }

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();      // 手机号 -> 已下发的验证码
	private final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();     // 已通过验证码校验的手机号
	private final Set<String> claimedGifts = ConcurrentHashMap.newKeySet();       // 已领取的礼包："uid|礼包类型"
	private final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Long>> friendRequests = new ConcurrentHashMap<>(); // 被加方 -> (申请人 -> 时间)
	private final Map<String, String> requestTexts = new ConcurrentHashMap<>();   // "被加方|申请人" -> 请求附言
	private final Map<String, String[]> remarks = new ConcurrentHashMap<>();      // "uid|好友uid" -> {备注, 手机号, 更多描述}
	private final Map<String, Group> groups = new ConcurrentHashMap<>();
	private final Map<String, List<Msg>> offline = new ConcurrentHashMap<>();     // 接收人 -> 离线消息
	private final Map<String, GiftDef> giftDefs = new LinkedHashMap<>();
	private final Map<String, Map<String, Integer>> giftPackages = new ConcurrentHashMap<>(); // uid -> (礼物 -> 数量)
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();          // 存储路径（如 message/x.jpg）-> 内容
	private final Map<String, byte[][]> chunks = new ConcurrentHashMap<>();       // 大文件分块上传中
	// ---- 个人相册与个人语音、置顶消息、礼物记录、用户操作
	static class Resource { String id, uid, fileName; int type, downloads; long size; }   // type: 0照片 1个人语音
	static class TopMsg { String id, chatKey, fp, srcId, destId, byUid; long time; }
	static class GiftRec { String id, toUid, fromUid, gift, consumeId; long time; }
	private final Map<String, Resource> resources = new ConcurrentHashMap<>();
	private final Map<String, TopMsg> topMsgs = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, Msg> msgByFp = new ConcurrentHashMap<>();          // 服务端见过的消息（离线消息、recordMessage）
	private final List<GiftRec> giftLog = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Set<String>> mutedFriends = new ConcurrentHashMap<>(); // uid -> 设为免打扰的好友
	private final List<Map<String, Object>> mailOutbox = Collections.synchronizedList(new ArrayList<>());
	// ---- 小程序、表情、红包、图片评论、意见反馈（1018）
	static class Applet { String id, name, title, image, path; boolean service; Applet(String i, String n, String t, boolean sv) { id = i; name = n; title = t; image = "applet/" + i + ".png"; path = "/applet/" + i + ".html"; service = sv; } }
	static class Emote { String id, uid, key; }
	static class EmojiCls { String id, name; final List<String> items = new ArrayList<>(); }
	static class RedPak { String id, uid, nickname, gid, desc, type; int amount, num; final Map<String, Integer> taken = new LinkedHashMap<>(); long time; }
	static class Comment { String commonId, content, createTime, nickname, userId; int goodNum; List<Comment> childList; }
	static class PicStat { int good; final List<Comment> comments = new ArrayList<>(); }
	private final Map<String, Applet> applets = new LinkedHashMap<>();
	private final Map<String, Set<String>> userApplets = new ConcurrentHashMap<>();  // uid -> 加入"我的小程序"的applet id（保持加入顺序）
	private final List<Map<String, Object>> appletReports = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> appletsDown = ConcurrentHashMap.newKeySet();   // 打不开的小程序页面：applet id，或 "bak/"+id 表示其备用地址
	private final Map<String, Emote> emotes = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, EmojiCls> emojiClasses = new LinkedHashMap<>();
	private final Map<String, RedPak> redPaks = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, PicStat> picStats = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());
	// ---- 商城（8001积分充值、8002订单、8003商品，0-22查询）
	static class Good { String id, name, desc, price, refPrice, currency = "1", forSex = "-1", basic, sale; final Map<String, String> colors = new LinkedHashMap<>(); }
	private final Map<String, Good> goods = new LinkedHashMap<>();
	private final Map<String, String> countries = new LinkedHashMap<>();
	private final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());   // order_id -> SO
	private final List<JsonObject> mallComments = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, List<Map<String, String>>> recharges = new ConcurrentHashMap<>();       // uid -> TokenRechangeHistory
	private final AtomicInteger nextId = new AtomicInteger(1000);
	private final AtomicInteger nextUid = new AtomicInteger(400000), nextGid = new AtomicInteger(900000);
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String fileBase = "/files/";

	public ApiServer()
	{
		for (GiftDef g : new GiftDef[] { new GiftDef("1", "鲜花", "gift_flower", "送你一朵小红花", 10),
				new GiftDef("2", "蛋糕", "gift_cake", "生日快乐", 20), new GiftDef("3", "跑车", "gift_car", "带你去兜风", 100) })
			giftDefs.put(g.ident, g);
		// 以下目录数据APP里没有任何创建途径（由运营后台维护），这里预置一份：
		// 小程序（203为游戏，212的地址由客户端拼上uid）
		for (Applet a : new Applet[] { new Applet("201", "在线客服", "有问题找客服", true), new Applet("202", "优惠券", "领取优惠券", true),
				new Applet("203", "小游戏", "休闲小游戏", false), new Applet("212", "签到", "每日签到领积分", false) })
			applets.put(a.id, a);
		// 表情包分类：分类图标与表情都是存放在文件存储 emoji/ 下的SVG
		String[][] cls = { { "1", "笑脸", "😀😁😂😊😍" }, { "2", "手势", "👍👌👏🙏✌" } };
		for (String[] c : cls)
		{
			EmojiCls e = new EmojiCls();
			e.id = c[0]; e.name = c[1];
			files.put("emoji/cls_" + e.id + ".svg", svg(c[2].substring(0, Character.charCount(c[2].codePointAt(0)))));
			for (int i = 0, n = 0; i < c[2].length(); i += Character.charCount(c[2].codePointAt(i)), n++)
			{
				String key = "emoji/" + e.id + "_" + n + ".svg";
				files.put(key, svg(new String(Character.toChars(c[2].codePointAt(i)))));
				e.items.add(key);
			}
			emojiClasses.put(e.id, e);
		}
		// 商城商品（APP只能浏览、下单，不能上架商品）
		String[][] gs = { { "1001", "W1", "智能手表W1", "899", "999", "1", "心率监测，14天续航", "新品首发" },
				{ "1002", "E2", "蓝牙耳机E2", "299", "349", "-1", "主动降噪", "限时优惠" },
				{ "1003", "B3", "运动手环B3", "199", "229", "0", "50米防水", "热卖" } };
		for (String[] g : gs)
		{
			Good d = new Good();
			d.id = g[0]; d.name = g[1]; d.desc = g[2]; d.price = g[3]; d.refPrice = g[4]; d.forSex = g[5]; d.basic = g[6]; d.sale = g[7];
			d.colors.put(g[0] + "01", "黑色"); d.colors.put(g[0] + "02", "白色");
			goods.put(d.id, d);
		}
		String[][] cs = { { "1", "中国" }, { "2", "美国" }, { "3", "日本" }, { "4", "新加坡" }, { "5", "英国" } };
		for (String[] c : cs) countries.put(c[0], c[1]);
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

	/** 经IM服务端通知用户（群变动），由启动方接到 ImServer.push. */
	public interface Notifier { void push(String toUid, int typeu, String content); }
	private volatile Notifier notifier = (to, typeu, content) -> { };
	public void setNotifier(Notifier n) { notifier = n; }

	/** 群系统消息（MsgBody4Group2：t 群id，m 内容，ty 90 系统消息）发给各接收人. */
	private void notifyGroup(Collection<String> to, int typeu, Group g, String text)
	{
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("f", "0"); b.put("t", g.gid); b.put("m", text); b.put("ty", 90); b.put("sm", String.valueOf(System.currentTimeMillis()));
		String json = GSON.toJson(b);
		for (String uid : to) notifier.push(uid, typeu, json);
	}

	/** 群成员uid列表；群不存在时为空列表. */
	public List<String> getGroupMembers(String gid)
	{
		Group g = groups.get(gid);
		if (g == null) return Collections.emptyList();
		synchronized (g) { return new ArrayList<>(g.members.keySet()); }
	}

	/** 用户是否在线（由 IM 服务端回答）；好友列表据此带上在线状态. */
	public void setOnlineChecker(java.util.function.Predicate<String> checker) { onlineChecker = checker; }
	private volatile java.util.function.Predicate<String> onlineChecker = uid -> false;

	/** 用户最近一次登录时带来的推送注册id（未登录过或未带时为null）. */
	public String getPushId(String uid)
	{
		User u = users.get(uid);
		return u == null ? null : u.pushId;
	}

	/** token是否为该用户最近一次登录时下发的. */
	public boolean checkToken(String uid, String token)
	{
		User u = users.get(uid);
		return u != null && u.token != null && u.token.equals(token);
	}

	/** 服务端经IM推给在线用户的通知：接收人uid、typeu、内容；对方不在线时返回false. */
	public interface ImPush { boolean push(String to, int typeu, String content); }
	private volatile ImPush imPush = (to, typeu, content) -> false;

	public void setImPush(ImPush push) { imPush = push; }

	/** 某用户的好友uid（IM服务端发上下线通知用）. */
	public List<String> getFriends(String uid) { return new ArrayList<>(friendsOf(uid)); }

	/** 同意加好友：双方成为好友，申请被删除. 返回false表示没有这条申请. */
	public boolean acceptFriendRequest(String uid, String requesterUid)
	{
		Map<String, Long> reqs = friendRequests.get(uid);
		if (reqs == null || reqs.remove(requesterUid) == null) return false;
		friendsOf(uid).add(requesterUid);
		friendsOf(requesterUid).add(uid);
		return true;
	}

	/** uid 是否有一条 requesterUid 发来、还没处理的加好友请求. */
	public boolean hasFriendRequest(String uid, String requesterUid)
	{
		return friendRequests.getOrDefault(uid, Collections.emptyMap()).containsKey(requesterUid);
	}

	/** 拒绝加好友：申请被删除. */
	public boolean refuseFriendRequest(String uid, String requesterUid)
	{
		Map<String, Long> reqs = friendRequests.get(uid);
		return reqs != null && reqs.remove(requesterUid) != null;
	}

	/**
	 * IM 服务端转来的、发给服务端本身的指令：typeu=8 同意、9 拒绝好友请求（dataContent 为 CMDBody4ProcessFriendRequest）.
	 * 返回要推给申请人的包 {接收人uid, typeu, 内容}：10 新好友、12 被拒，内容是处理人的资料.
	 */
	public List<String[]> onImCommand(String uid, int typeu, String dataContent)
	{
		if (typeu == 5) return onAddFriendRequest(uid, JsonParser.parseString(dataContent).getAsJsonObject());
		if (typeu == 60) return onGroupForbid(uid, JsonParser.parseString(dataContent).getAsJsonObject());
		String requester = s(JsonParser.parseString(dataContent).getAsJsonObject(), "srcUserUid");
		boolean done = typeu == 8 ? acceptFriendRequest(uid, requester) : typeu == 9 && refuseFriendRequest(uid, requester);
		if (!done) return Collections.emptyList();
		return Collections.singletonList(new String[] { requester, typeu == 8 ? "10" : "12", GSON.toJson(roster(user(uid), false)) });
	}

	/**
	 * 加好友请求（IM 指令 typeu=5，dataContent 为 CMDBody4AddFriendRequest）：不能加自己、对方须存在且还不是好友.
	 * 记下请求（附言），推给被加方 typeu=7，内容是申请人的资料（ex10 请求时间、ex1 附言）.
	 */
	private List<String[]> onAddFriendRequest(String uid, JsonObject o)
	{
		String to = s(o, "friendUserUid");
		if (!uid.equals(s(o, "localUserUid")) || uid.equals(to) || !users.containsKey(to) || friendsOf(uid).contains(to))
			return Collections.emptyList();
		long time = System.currentTimeMillis();
		friendRequests.computeIfAbsent(to, k -> new ConcurrentHashMap<>()).put(uid, time);
		requestTexts.put(to + "|" + uid, s(o, "desc"));
		Map<String, Object> r = roster(user(uid), false);
		r.put("ex10", String.valueOf(time)); r.put("ex1", s(o, "desc"));
		return Collections.singletonList(new String[] { to, "7", GSON.toJson(r) });
	}

	/**
	 * 全群禁言（IM 指令 typeu=60，dataContent 为 {groupId, forbidStatus}：1 禁言、0 解除）：只有群主或管理员可以.
	 * 记下群的禁言状态，告诉每个成员他的发言状态（typeu=101 {groupId, forbidStatus}：2 不能发言、1 可以，群主与管理员总可以），
	 * 并在群里发一条系统消息（typeu=45，发送者 "0"）.
	 */
	private List<String[]> onGroupForbid(String uid, JsonObject o)
	{
		Group g = groups.get(s(o, "groupId"));
		String status = s(o, "forbidStatus");
		if (g == null || !g.members.containsKey(uid) || !isManager(g, uid) || !(status.equals("0") || status.equals("1")))
			return Collections.emptyList();
		g.forbid = status;
		Map<String, Object> sys = new LinkedHashMap<>();
		sys.put("ty", 90); sys.put("f", "0"); sys.put("t", g.gid); sys.put("m", status.equals("1") ? "群已被禁言" : "群禁言已解封");
		sys.put("sm", String.valueOf(System.currentTimeMillis()));
		List<String[]> out = new ArrayList<>();
		for (String m : getMembersOf(g))
		{
			Map<String, Object> say = new LinkedHashMap<>();
			say.put("groupId", g.gid); say.put("forbidStatus", status.equals("1") && !isManager(g, m) ? "2" : "1");
			out.add(new String[] { m, "101", GSON.toJson(say) });
			out.add(new String[] { m, "45", GSON.toJson(sys) });
		}
		return out;
	}

	/** 存一条离线消息（接收人不在线时由IM服务端调用）. groupId为null表示好友聊天. */
	public void addOfflineMessage(String toUid, String fromUid, int msgType, String content, String fp, String groupId)
	{
		Msg m = new Msg();
		User from = users.get(fromUid);
		m.fromUid = fromUid; m.nickname = from == null ? fromUid : from.nickname; m.type = msgType; m.content = content;
		m.fp = fp; m.content2 = fp; m.groupId = groupId; m.time = String.valueOf(System.currentTimeMillis());   // msg_content2 是客户端用作消息指纹的列
		Group g = groupId == null ? null : groups.get(groupId);
		m.groupName = g == null ? null : g.name;
		offline.computeIfAbsent(toUid, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
		if (fp != null) msgByFp.put(fp, m);
	}

	/**
	 * IM 服务端存下的离线聊天包（typeu=3 单聊、45 群聊，dataContent 为消息体 JSON：ty 类型、m 内容、t 群id），
	 * 放进离线消息，等接收人登录后用离线消息查询取走.
	 */
	public void addOfflinePacket(String toUid, String fromUid, int typeu, String dataContent, String fp)
	{
		JsonObject body = JsonParser.parseString(dataContent).getAsJsonObject();
		addOfflineMessage(toUid, fromUid, toInt(s(body, "ty"), 0), s(body, "m"), fp, typeu == 45 ? s(body, "t") : null);
	}

	/** 记下一条经过IM服务端的消息（置顶消息按指纹取它的类型与内容）. groupId为null表示好友聊天. */
	public void recordMessage(String fromUid, int msgType, String content, String fp, String groupId)
	{
		Msg m = new Msg();
		User from = users.get(fromUid);
		m.fromUid = fromUid; m.nickname = from == null ? fromUid : from.nickname; m.type = msgType; m.content = content;
		m.fp = fp; m.groupId = groupId; m.time = now();
		if (fp != null) msgByFp.put(fp, m);
	}

	/**
	 * 发红包（APP里由H5页面givRedEnv.html发起，没有REST接口）：从发送人积分中扣除amount，分成num份.
	 * 返回walletId；积分不足或参数不对时抛IllegalStateException.
	 */
	public String createRedPak(String uid, String gid, int amount, int num, String description, String walletType)
	{
		User u = user(uid);
		if (num < 1 || amount < num) throw new IllegalStateException("红包金额或个数不正确");
		if (gid != null) requireMember(group(gid), uid);
		synchronized (u)
		{
			if (u.score < amount) throw new IllegalStateException("积分不足");
			u.score -= amount;
		}
		RedPak r = new RedPak();
		r.id = String.valueOf(nextId.incrementAndGet()); r.uid = uid; r.nickname = u.nickname; r.gid = gid;
		r.amount = amount; r.num = num; r.desc = description; r.type = walletType; r.time = System.currentTimeMillis();
		redPaks.put(r.id, r);
		return r.id;
	}

	/** 积分充值到账（支付回调）：加积分并记一条充值记录. */
	public void recharge(String uid, int token, String amount)
	{
		User u = user(uid);
		synchronized (u) { u.score += token; }
		Map<String, String> h = new LinkedHashMap<>();
		h.put("create_time", now()); h.put("history_token", String.valueOf(token)); h.put("history_amount", amount);
		recharges.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).add(h);
	}

	/** 订单发货/完成（商城后台）："1"待发货、"2"已发货、"3"已完成；只能往前推进. */
	public boolean setOrderStatus(String orderId, String status)
	{
		JsonObject so = orders.get(orderId);
		if (so == null || toInt(status, -1) <= toInt(s(so, "order_status"), 0) || toInt(status, -1) > 3) return false;
		so.addProperty("order_status", status);
		return true;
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
			else if (path.startsWith("/h5/") && h5Page(ex, path.substring(4).replaceAll("^/+", "")))
				;
			else if (path.matches("/clause/(agreement|privacy)_(en|cn)\\.html"))
				send(ex, 200, "text/html; charset=utf-8", clausePage(path));
			else if (path.startsWith("/api/ymyl/"))
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(relay(ex, path.substring(10))).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			log("请求处理出错: " + e);
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 用户协议与隐私政策（UrlConfig 的 clause/agreement_*.html、privacy_*.html，_cn 中文、_en 英文）：一页纯文字. */
	private static byte[] clausePage(String path)
	{
		boolean cn = path.endsWith("_cn.html"), agreement = path.contains("agreement");
		String title = agreement ? (cn ? "用户协议" : "User Agreement") : (cn ? "隐私政策" : "Privacy Policy");
		String text = agreement ? (cn ? "使用本应用即表示你同意遵守本协议。" : "By using this app you agree to these terms.")
				: (cn ? "你的账号、好友与消息只用于提供聊天服务。" : "Your account, friends and messages are used only to provide the chat service.");
		return ("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8);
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
		// 个人语音：APP的个人语音上传走MsgVoiceUploader（聊天语音走MyVoiceUploader，见SendVoiceHelper.processVoiceUpload），
		// 没有另外登记资源的请求，所以在这里登记为该用户的个人语音
		if (servlet.equals("MsgVoiceUploader") && uid != null && users.containsKey(uid))
			addResource(uid + "_" + System.currentTimeMillis(), uid, name, 1, data.length);
		// 头像：UserAvatarUploader 另存入 head/（头像的下载地址），并记为该用户的头像
		if (servlet.equals("UserAvatarUploader") && uid != null && users.containsKey(uid))
		{
			files.put("head/" + name, data);
			users.get(uid).avatar = name;
		}
		log("上传 " + servlet + ": message/" + name + " (" + data.length + "字节)");
		send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 中转接口 /api/ymyl/*：send_code?phone=（回 {code,msg}，code 1 为成功）；real_name（multipart：user_id、name、phone、idnum、birthday，
	 * 回 {err,msg}，err 1 为成功）；sub_red?type=&user_id=（旧"更多"页领礼包：type 1 满勤、2 特权、3 圆梦，每种每人一次，
	 * 积分记入账户；回 {code,msg}，code 1 为成功，msg 显示给用户）.
	 */
	private Map<String, Object> relay(HttpExchange ex, String action) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (ct != null && ct.startsWith("multipart/")) q.putAll(Multipart.parse(ct, body).fields);
		Map<String, Object> r = new LinkedHashMap<>();
		switch (action)
		{
			case "send_code": {
				String phone = q.getOrDefault("phone", "").trim();
				User u = userByPhone(null, phone);
				boolean okPhone = phone.matches("\\d{5,15}");
				if (okPhone)
				{
					String code = System.getProperty("app.sms.code", String.format("%06d", random.nextInt(1000000)));
					smsCodes.put(phoneKey(u == null ? "86" : u.countryCode, phone), code);
					log("短信验证码 " + phone + " -> " + code);
				}
				r.put("code", okPhone ? 1 : 0);
				r.put("msg", okPhone ? "验证码已发送" : "手机号格式不正确");
				return r;
			}
			case "real_name": {
				User u = users.get(q.getOrDefault("user_id", ""));
				String name = q.getOrDefault("name", "").trim(), idnum = q.getOrDefault("idnum", "").trim();
				String why = u == null ? "用户不存在" : name.isEmpty() ? "真实姓名不能为空" : idnum.isEmpty() ? "身份证号码不能为空" : null;
				if (why == null) { u.realName = name; u.idNum = idnum; u.birthday = q.get("birthday"); }
				r.put("err", why == null ? 1 : 0);
				r.put("msg", why == null ? "认证成功" : why);
				return r;
			}
			case "sub_red": {
				User u = users.get(q.getOrDefault("user_id", ""));
				int type = toInt(q.get("type"), 0), bonus = 10 * type;
				String name = type >= 1 && type <= 3 ? new String[] { "满勤", "特权", "圆梦" }[type - 1] + "礼包" : null;
				String why = u == null ? "用户不存在" : name == null ? "没有这种礼包" : !claimedGifts.add(u.uid + "|" + type) ? "你已经领取过" + name + "了" : null;
				if (why == null) synchronized (u) { u.score += bonus; }
				r.put("code", why == null ? 1 : 0);
				r.put("msg", why == null ? "领取成功：" + name + "，积分+" + bonus : why);
				return r;
			}
			default:
				r.put("code", 0); r.put("err", 0); r.put("msg", "未知接口 " + action);
				return r;
		}
	}

	/**
	 * 红包与钱包的H5页面（APP的WebView打开）：givRedEnv.html 发红包（表单POST回本页，成功后页面调用
	 * android.openSelect({type:0,data:红包id,dbAmountPool:金额})交回APP，type 1 为关闭）；claimDetails-2.html 红包领取详情；
	 * wallet.html 钱包（积分余额）；redPacketRecord.html 发出与领到的红包；claimRecorderDetails.html 排行榜. 不是这几页时返回false.
	 */
	private boolean h5Page(HttpExchange ex, String page) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) raw = (raw == null ? "" : raw + "&") + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		User u = users.get(q.getOrDefault("userId", ""));
		StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'></head><body>");
		switch (page)
		{
			case "givRedEnv.html":
				if (ex.getRequestMethod().equals("POST"))
				{
					Map<String, Object> r = new LinkedHashMap<>();
					try
					{
						String id = createRedPak(q.getOrDefault("userId", ""), q.get("gid") == null || q.get("gid").isEmpty() ? null : q.get("gid"),
								toInt(q.get("amount"), 0), toInt(q.get("num"), 0), q.getOrDefault("description", ""), q.getOrDefault("walletType", "0"));
						r.put("type", 0); r.put("data", id); r.put("dbAmountPool", q.get("amount"));
					}
					catch (RuntimeException e) { r.put("type", -1); r.put("msg", e.getMessage()); }
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
					return true;
				}
				b.append("<form id='f'><input type='hidden' name='userId' value='").append(u == null ? "" : u.uid).append("'>")
						.append("金额<input name='amount' type='number'> 个数<input name='num' type='number' value='")
						.append(Math.max(1, toInt(q.get("numPeo"), 1))).append("'> 祝福<input name='description' value='恭喜发财'>")
						.append("<button type='button' onclick='give()'>塞钱进红包</button><button type='button' onclick='android.openSelect(JSON.stringify({type:1}))'>关闭</button></form>")
						.append("<script>function give(){fetch(location.pathname,{method:'POST',body:new URLSearchParams(new FormData(document.getElementById('f')))})")
						.append(".then(r=>r.json()).then(j=>{if(j.type==0)android.openSelect(JSON.stringify(j));else alert(j.msg);});}</script>");
				break;
			case "claimDetails-2.html": {
				RedPak r = redPaks.get(q.getOrDefault("walletId", ""));
				if (r == null) { b.append("红包不存在"); break; }
				b.append(r.nickname).append("的红包：").append(r.desc).append("<br>共").append(r.amount).append("积分，").append(r.num).append("个<ul>");
				synchronized (r) { for (Map.Entry<String, Integer> e : r.taken.entrySet()) b.append("<li>").append(users.get(e.getKey()).nickname).append(" ").append(e.getValue()).append("积分</li>"); }
				b.append("</ul>");
				break;
			}
			case "claimRecorderDetails.html": {   // 红包排行榜：领到积分最多的人在前
				Map<String, Integer> sum = new HashMap<>();
				synchronized (redPaks) { for (RedPak r : redPaks.values()) synchronized (r) { r.taken.forEach((k, v) -> sum.merge(k, v, Integer::sum)); } }
				List<Map.Entry<String, Integer>> rank = new ArrayList<>(sum.entrySet());
				rank.sort((x, y) -> y.getValue() - x.getValue());
				b.append("红包排行榜<ol>");
				for (Map.Entry<String, Integer> e : rank) b.append("<li>").append(users.get(e.getKey()).nickname).append(" ").append(e.getValue()).append("积分</li>");
				b.append("</ol>");
				break;
			}
			case "wallet.html":
				if (u == null) { b.append("用户不存在"); break; }
				b.append("我的钱包<br>积分余额：<b id='balance'>").append(u.score).append("</b>");
				break;
			case "redPacketRecord.html":
				if (u == null) { b.append("用户不存在"); break; }
				b.append("红包记录<ul>");
				synchronized (redPaks)
				{
					for (RedPak r : redPaks.values())
						synchronized (r)
						{
							if (r.uid.equals(u.uid)) b.append("<li>发出 ").append(r.amount).append("积分 ").append(r.desc).append("</li>");
							if (r.taken.containsKey(u.uid)) b.append("<li>领到 ").append(r.taken.get(u.uid)).append("积分 来自").append(r.nickname).append("</li>");
						}
				}
				b.append("</ul>");
				break;
			default: {   // 签到与积分页 sign/页名（1018-29-118 的 sign_url）；小程序页面 applet/ID.html 与备用地址 applet-bak/ID.html；停用的页面答404
				if (page.startsWith("sign/") && SIGN_PAGES.containsKey(page.substring(5))) { b.append(SIGN_PAGES.get(page.substring(5))); break; }
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("applet(-bak)?/(\\w+)\\.html").matcher(page);
				if (!m.matches() || !applets.containsKey(m.group(2)) || appletsDown.contains((m.group(1) == null ? "" : "bak/") + m.group(2))) return false;
				b.append(applets.get(m.group(2)).name).append(m.group(1) == null ? "" : "（备用）");
			}
		}
		send(ex, 200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/** 旧"更多"页打开的签到与积分页：sign_url 后的页名 → 页面文字. */
	private static final Map<String, String> SIGN_PAGES = Map.of("", "每日签到", "activity", "热门活动", "level", "会员等级", "cardIndex", "圆梦积分",
			"cardSpecial", "特权积分", "cardSecret", "我的密钥", "cardFeats", "我的功绩", "mycard", "我的卡包", "sleep", "睡眠模式", "share", "我的海报");

	/**
	 * BinaryDownloader?action=...&file_name=x：按文件名在 message/、head/、photo/ 下查找；
	 * 相册照片的上传也走这里：POST ?action=photo_u&user_uid=..&file_name=..，正文是图片的原始字节，存入 photo/.
	 */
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
		String name = q.get("file_name"), action = q.getOrDefault("action", "");
		if (name != null) name = name.substring(name.lastIndexOf('/') + 1);
		if (ex.getRequestMethod().equals("POST"))
		{
			byte[] body = readAll(ex.getRequestBody());
			if (!action.equals("photo_u") || name == null || name.isEmpty() || !users.containsKey(q.getOrDefault("user_uid", "")))
				send(ex, 400, "text/plain; charset=utf-8", "参数错误".getBytes(StandardCharsets.UTF_8));
			else { files.put("photo/" + name, body); send(ex, 200, "text/plain; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8)); }
			return;
		}
		byte[] data = name == null ? null : files.get("message/" + name);
		if (data == null && name != null) data = files.get("head/" + name);
		if (data == null && name != null) data = files.get("photo/" + name);
		if (data != null && (action.equals("photo_d") || action.equals("pvoice_d")))   // 相册照片、个人语音记下载次数
			for (Resource r : resources.values()) if (r.fileName.equals(name)) synchronized (r) { r.downloads++; }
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
			case "1010-_-_": return ok(updateInfo(raw.trim()));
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
				for (String f : friendsOf(user(raw).uid)) if (users.containsKey(f)) list.add(withRemark(user(raw).uid, roster(users.get(f), false)));
				return ok(list);
			}
			case "1008-2-8": {   // 修改好友备注、手机号、更多描述
				User me = user(s(o, "user_uid")), to = user(s(o, "friend_user_uid"));
				if (!friendsOf(me.uid).contains(to.uid)) return fail("对方不是你的好友");
				remarks.put(me.uid + "|" + to.uid, new String[] { s(o, "remark"), s(o, "mobile_num"), s(o, "more_desc") });
				return ok("1");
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
				return ok(found == null ? null : withRemark(s(o, "my_uid"), roster(found, false)));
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
					r.put("ex1", requestTexts.get(user(raw).uid + "|" + u.uid));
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
				Map<String, Object> n = new LinkedHashMap<>();
				n.put("gid", g.gid); n.put("nnewGroupName", g.name); n.put("notificationContent", "\"" + s(o, "modify_by_nickname") + "\"修改群名为\"" + g.name + "\"");
				for (String uid : getGroupMembers(g.gid)) if (!uid.equals(s(o, "modify_by_uid"))) notifier.push(uid, 51, GSON.toJson(n));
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
				if (!isManager(g, m.uid)) return ok("2");   // 客户端把 "2" 读作：只有群主或管理员可以修改群公告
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
					if (!uid.equals(opr)) notifyGroup(Collections.singleton(uid), 49, g, "你已被移出群聊");
				}
				return ok("1");
			}
			case "1016-24-24": {
				Group g = group(s(o, "invite_to_gid"));
				if ("0".equals(s(o, "src_from"))) requireMember(g, s(o, "invite_uid"));
				List<String> before = getGroupMembers(g.gid);
				if (!addMembers(g, JsonParser.parseString(s(o, "members")).getAsJsonArray())) return fail("2");
				for (String uid : getGroupMembers(g.gid)) if (!before.contains(uid)) invited(g, uid, s(o, "invite_nickname"));
				return ok("1");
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
				if (!g.owner.equals(s(o, "owner_uid"))) return ok("2");   // 客户端把 "2" 读作：只有群主才能解散群聊
				groups.remove(g.gid);
				List<String> others = getMembersOf(g); others.remove(g.owner);
				notifyGroup(others, 48, g, "本群已被群主解散");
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
				for (String uid : s(o, "user_id").split(",")) requireMember(g, uid);   // 逗号分隔的多个成员，都须在群里
				for (String uid : s(o, "user_id").split(",")) if (!uid.equals(g.owner)) g.members.get(uid).manageMark = s(o, "manage_mark");
				return ok("1");
			}
			case "1016-25-7": {
				String uid = user(raw).uid;
				List<Object> list = new ArrayList<>();
				for (Group g : groups.values()) if (g.members.containsKey(uid)) list.add(groupJson(g, uid));
				return ok(list);
			}
			case "1016-25-8": {   // 群不存在（或已解散）时答空：客户端据此提示"该群已解散"
				Group g = groups.get(s(o, "gid"));
				return ok(g == null ? null : groupJson(g, s(o, "my_user_id")));
			}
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
				return ok(!"1".equals(g.forbid) || isManager(g, m.uid) ? "1" : "2");   // 该成员的发言状态：2 被禁言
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
			case "1018-29-100": return ok(fileBaseUrl());
			case "1018-29-117": return ok(Collections.emptyList());
			case "1018-29-118": {   // APP配置（旧启动页、旧登录页存下）：旧"更多"页在 sign_url 后直接拼页名（见 h5Page 的 sign/）
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("sign_url", h5Base() + "/sign/"); c.put("news_url", h5Base() + "/sign/activity");
				c.put("white_domain", java.net.URI.create(h5Base()).getHost()); c.put("ymh5_url", h5Base() + "/");
				return ok(Collections.singletonMap("data", c));
			}
			// ---------------- 好友：关系查询、邮件邀请、免打扰/群禁言
			case "1008-5-7": {
				User me = user(s(o, "local_uid")), f = user(s(o, "friend_uid"));
				return ok(friendsOf(me.uid).contains(f.uid) ? "1" : "0");
			}
			case "1008-3-7": {
				User me = user(s(o, "local_uid"));
				String to = s(o, "receiver_mail").trim();
				if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱地址不正确");
				Map<String, Object> mail = new LinkedHashMap<>();
				mail.put("to", to); mail.put("from_uid", me.uid); mail.put("from_mail", s(o, "local_mail"));
				mail.put("subject", (s(o, "local_nickname").isEmpty() ? me.nickname : s(o, "local_nickname")) + " 邀请你一起聊天（ID：" + me.uid + "）");
				mail.put("time", now());
				mailOutbox.add(mail);
				log("邀请邮件 -> " + to + ": " + mail.get("subject"));
				return ok("1");
			}
			case "1008-10-52": return userOperation(o);
			// ---------------- 个人相册、个人语音
			case "1008-10-7": {
				String id = s(o, "resourceId"), fn = s(o, "fileName");
				User u = user(id.contains("_") ? id.substring(0, id.indexOf('_')) : "");   // 资源id为"uid_时间戳"
				int type = toInt(s(o, "resType"), -1);
				if (type != 0 && type != 1) return fail("资源类型不正确：" + s(o, "resType"));
				byte[] data = files.get((type == 0 ? "photo/" : "message/") + fn);
				if (data == null) return fail("文件尚未上传：" + fn);
				if (resources.containsKey(id)) return fail("资源已存在：" + id);
				addResource(id, u.uid, fn, type, data.length);
				return ok("1");
			}
			case "1008-10-8": case "1008-10-9": {
				String uid = user(s(o, "user_uid")).uid;
				int type = key.endsWith("-9") ? toInt(s(o, "res_type"), -1) : -1;
				List<Object> rows = new ArrayList<>();
				for (Resource r : sorted(resources.values(), r -> r.id))
					if (r.uid.equals(uid) && (type < 0 || r.type == type))
						rows.add(type < 0 ? Arrays.asList(r.id, r.fileName, humanSize(r.size), String.valueOf(r.downloads), String.valueOf(r.type))
								: Arrays.asList(r.id, r.fileName, humanSize(r.size), String.valueOf(r.downloads)));
				return ok(rows);
			}
			case "1008-10-10": {
				Resource r = resources.get(s(o, "resourceId"));
				if (r == null || !r.fileName.equals(s(o, "fileName"))) return fail("资源不存在：" + s(o, "resourceId"));
				resources.remove(r.id);
				files.remove((r.type == 0 ? "photo/" : "message/") + r.fileName);
				return ok("1");
			}
			// ---------------- 置顶消息（好友聊天的chatKey为"小uid_大uid"，群聊为群id）
			case "1008-4-96": return setTopMsg(o);
			case "1008-4-97": {
				String chatKey = s(o, "groupId");
				List<Object> rows = new ArrayList<>();
				synchronized (topMsgs)
				{
					for (TopMsg t : topMsgs.values())   // 每行：[消息内容JSON, 消息指纹, 置顶id]，后置顶的在前
						if (t.chatKey.equals(chatKey)) rows.add(0, Arrays.asList(topMsgContent(t), t.fp, t.id));
				}
				return ok(rows);
			}
			case "1008-4-98": return ok(topMsgs.remove(s(o, "topId")) != null ? "true" : "false");
			// ---------------- 礼物记录：某人收到的某种礼物
			case "1012-21-22": {
				User me = user(s(o, "local_uid"));
				GiftDef g = giftDefs.get(s(o, "gif_ident"));
				if (g == null) return fail("礼物不存在：" + s(o, "gif_ident"));
				List<Object> rows = new ArrayList<>();
				synchronized (giftLog)
				{
					for (GiftRec r : giftLog)
						if (r.toUid.equals(me.uid) && r.gift.equals(g.ident))
						{
							User from = users.get(r.fromUid);
							rows.add(0, Arrays.asList(r.id, r.toUid, r.fromUid, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time)),
									String.valueOf(r.time), r.consumeId, g.ident, from == null ? r.fromUid : from.nickname, String.valueOf(g.price), g.drawable));
						}
				}
				return ok(rows);
			}
			// ---------------- 小程序
			case "1018-28-34": case "1018-28-40": {
				List<Object> list = new ArrayList<>();
				for (Applet a : applets.values()) if (key.endsWith("34") || a.service) list.add(appletJson(a, null));
				return ok(list);
			}
			case "1018-28-35": {
				User u = user(s(o, "userId"));
				Applet a = applets.get(s(o, "appletId"));
				if (a == null) return fail("小程序不存在：" + s(o, "appletId"));
				appletsOf(u.uid).add(a.id);
				return ok("true");
			}
			case "1018-28-36": {
				List<Object> list = new ArrayList<>();
				int i = 0;
				for (String id : appletsOf(user(s(o, "userId")).uid)) if (applets.containsKey(id)) list.add(appletJson(applets.get(id), String.valueOf(++i)));
				return ok(list);
			}
			case "1018-28-37": return ok(appletsOf(user(s(o, "userId")).uid).remove(s(o, "appletId")) ? "true" : "false");
			case "1018-28-38": {
				User u = user(s(o, "userId"));
				return ok(h5Base() + applets.get("203").path + "?userId=" + u.uid + "&nickname=" + java.net.URLEncoder.encode(u.nickname == null ? "" : u.nickname, StandardCharsets.UTF_8));
			}
			case "1018-29-106": {   // 小程序的备用地址；没有这个小程序时为空（客户端退回原地址）
				Applet a = applets.get(s(o, "appId"));
				return ok(a == null ? "" : h5Base() + "/applet-bak/" + a.id + ".html");
			}
			case "1018-29-107": return ok(h5Base());
			case "1018-29-114": {
				if (!applets.containsKey(s(o, "appId"))) return fail("小程序不存在：" + s(o, "appId"));
				Map<String, Object> r = new LinkedHashMap<>();
				for (String k : new String[] { "appId", "state", "userId", "device", "type", "urlLink" }) r.put(k, s(o, k));
				r.put("time", now());
				appletReports.add(r);
				log("小程序打开失败上报: " + r);
				return ok("true");
			}
			// ---------------- 表情：收藏的表情、表情包分类
			case "1018-29-90": {
				User u = user(s(o, "userId"));
				String k = s(o, "key");
				if (k.isEmpty()) return fail("表情不能为空");
				synchronized (emotes)
				{
					for (Emote e : emotes.values()) if (e.uid.equals(u.uid) && e.key.equals(k)) return ok(e.id);   // 已收藏过
					Emote e = new Emote();
					e.id = String.valueOf(nextId.incrementAndGet()); e.uid = u.uid; e.key = k;
					emotes.put(e.id, e);
					return ok(e.id);
				}
			}
			case "1018-29-91": return ok(emotes.remove(s(o, "emoteId")) != null ? "true" : "false");
			case "1018-29-92": {
				String uid = user(s(o, "userId")).uid;
				List<Object> rows = new ArrayList<>();
				synchronized (emotes) { for (Emote e : emotes.values()) if (e.uid.equals(uid)) rows.add(0, Arrays.asList(e.id, e.key)); }
				return ok(rows);
			}
			case "1018-29-58": {
				List<Object> list = new ArrayList<>();
				for (EmojiCls c : emojiClasses.values()) list.add(idKey(c.id, fileBaseUrl() + "/emoji/cls_" + c.id + ".svg"));
				return ok(list);
			}
			case "1018-29-108": {
				EmojiCls c = emojiClasses.get(s(o, "id"));
				if (c == null) return fail("表情包不存在：" + s(o, "id"));
				List<Object> list = new ArrayList<>();
				for (String k : c.items) list.add(idKey(k.substring(k.lastIndexOf('/') + 1, k.lastIndexOf('.')), k));
				return ok(list);
			}
			// ---------------- 上传凭证（COS临时密钥，上传落到本服务的文件存储）
			case "1018-29-56": {
				Map<String, Object> cred = new LinkedHashMap<>();
				cred.put("sessionToken", UUID.randomUUID().toString()); cred.put("tmpSecretId", "TMP" + Long.toHexString(random.nextLong()));
				cred.put("tmpSecretKey", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
				long t = System.currentTimeMillis() / 1000;
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("credentials", cred); r.put("startTime", t); r.put("expiredTime", t + 1800);
				r.put("expiration", java.time.Instant.ofEpochSecond(t + 1800).toString());
				r.put("region", "local"); r.put("bucket", "message"); r.put("requestId", UUID.randomUUID().toString());
				return ok(r);
			}
			// ---------------- 红包（由H5页面发出，见createRedPak）
			case "1018-29-42": {
				RedPak r = redPaks.get(s(o, "walletId"));
				if (r == null) return fail("红包不存在：" + s(o, "walletId"));
				return ok(Collections.singletonMap("data", redPakJson(r)));
			}
			case "1018-29-43": return claimRedPak(o);
			case "1018-29-116": {   // 群红包喊话：最近5个红包；喊话在每个群里显示（gids，之后领完的红包经IM typeu 200 补进来）
				List<Object> list = new ArrayList<>();
				List<RedPak> all;
				synchronized (redPaks) { all = new ArrayList<>(redPaks.values()); }
				for (int i = all.size() - 1; i >= 0 && list.size() < 5; i--) list.add(redPakNotice(all.get(i)));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("list", list); m.put("gids", new ArrayList<>(groups.keySet()));
				return ok(m);
			}
			// ---------------- 图片的点赞与评论（key为图片文件名）
			case "1018-31-11": {
				PicStat p = picStat(s(o, "key"));
				Map<String, Object> m = new LinkedHashMap<>();
				synchronized (p) { m.put("commonNum", p.comments.size()); m.put("goodNum", p.good); }
				return ok(m);
			}
			case "1018-31-12": {
				PicStat p = picStat(s(o, "key"));
				int d = likeDelta(s(o, "type"));
				synchronized (p) { p.good = Math.max(0, p.good + d); }
				return ok("true");
			}
			case "1018-31-13": {
				PicStat p = picStat(s(o, "key"));
				synchronized (p) { return ok(new ArrayList<>(p.comments)); }
			}
			case "1018-31-14": {
				PicStat p = picStat(s(o, "key"));
				int d = likeDelta(s(o, "type"));
				synchronized (p)
				{
					Comment c = findComment(p.comments, s(o, "commonId"));
					if (c == null) return fail("评论不存在：" + s(o, "commonId"));
					c.goodNum = Math.max(0, c.goodNum + d);
				}
				return ok("true");
			}
			case "1018-31-15": case "1018-31-16": {
				PicStat p = picStat(s(o, "key"));
				Comment c = newComment(o);
				synchronized (p)
				{
					if (key.endsWith("15")) p.comments.add(c);
					else
					{
						Comment parent = findComment(p.comments, s(o, "commonId"));
						if (parent == null) return fail("评论不存在：" + s(o, "commonId"));
						if (parent.childList == null) parent.childList = new ArrayList<>();
						parent.childList.add(c);
					}
				}
				return ok("true");
			}
			case "1018-31-21": {
				User u = user(s(o, "userId"));
				if (s(o, "content").trim().isEmpty()) return fail("反馈内容不能为空");
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("userId", u.uid); f.put("content", s(o, "content")); f.put("pics", s(o, "pics")); f.put("versionNum", s(o, "versionNum")); f.put("time", now());
				feedbacks.add(f);
				log("意见反馈: " + f);
				return ok("true");
			}
			// ---------------- 商城
			case "0-22-_": return mallQuery(raw);
			case "8001-1-0": return fail("充值记录没有带用户信息（也没有token），无法入账");
			case "8001-1-5": case "8001-1-9": {
				List<Map<String, String>> h = new ArrayList<>(recharges.getOrDefault(user(raw).uid, Collections.emptyList()));
				Collections.reverse(h);   // 新的在前；充值页(1-9)只显示最近10条
				return ok(key.endsWith("-9") && h.size() > 10 ? h.subList(0, 10) : h);
			}
			case "8002-1-0": return submitOrder(o);
			case "8002-1-1": {   // 客户端补同步已支付的订单：只接受 待付款 -> 待发货
				JsonObject so = orders.get(s(o, "order_id"));
				if (so == null) return fail("订单不存在：" + s(o, "order_id"));
				if (!s(so, "for_user_uid").equals(s(o, "for_user_uid"))) return fail("不是你的订单");
				String st = s(o, "order_status");
				if (st.equals(s(so, "order_status"))) return ok("true");
				if (!st.equals("1") || !s(so, "order_status").equals("0")) return fail("订单状态不能由" + s(so, "order_status") + "改为" + st);
				so.addProperty("order_status", "1");
				return ok("true");
			}
			case "8002-1-8": {
				String uid = user(raw).uid;
				List<Object> list = new ArrayList<>();
				synchronized (orders) { for (JsonObject so : orders.values()) if (uid.equals(s(so, "for_user_uid"))) list.add(0, so); }
				return ok(list);
			}
			case "8002-1-22": {
				JsonObject so = orders.get(raw);
				if (so == null) return fail("订单不存在：" + raw);
				return ok(so.get("soDetails"));
			}
			case "8002-1-9": return commentOrder(o);
			case "8003-2-5": {
				List<Object> list = new ArrayList<>();
				for (Good g : goods.values()) list.add(goodJson(g));
				return ok(list);
			}
			case "8003-2-7": {
				Good g = goods.get(raw);
				if (g == null) return fail("商品不存在：" + raw);
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, String> c : g.colors.entrySet())
				{
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("color_id", c.getKey()); m.put("color_desc", c.getValue());
					List<Object> pics = new ArrayList<>();
					for (int i = 1; i <= 2; i++) pics.add(Collections.singletonMap("pic_path", fileBaseUrl() + "/mall/" + c.getKey() + "_" + i + ".jpg"));
					m.put("picsOfColor", pics);
					list.add(m);
				}
				return ok(list);
			}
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
		u.pushId = s(o, "registrationId").isEmpty() ? null : s(o, "registrationId");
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
				boolean match = g != null ? peer.equals(m.groupId) : m.groupId == null && (peer.isEmpty() || peer.equals(m.fromUid));   // 不带gid：全部单聊消息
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
		g.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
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
		for (String uid : getGroupMembers(g.gid)) if (!uid.equals(owner.uid)) invited(g, uid, owner.nickname);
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
			// 结果码按客户端GiftReceiveTask：0 送出（值为剩余积分），2 积分不足
			if (pkg.getOrDefault(gift.ident, 0) > 0) { pkg.merge(gift.ident, -1, Integer::sum); resultCode = 2; }  // 从礼物包里送出
			else if (src.score >= gift.price) { src.score -= gift.price; resultCode = 0; }                           // 用积分购买后送出
			else return ok(giftResult(2, String.valueOf(src.score)));
			packageOf(dest.uid).merge(gift.ident, 1, Integer::sum);
			GiftRec rec = new GiftRec();
			rec.id = String.valueOf(nextId.incrementAndGet()); rec.toUid = dest.uid; rec.fromUid = src.uid; rec.gift = gift.ident;
			rec.consumeId = resultCode == 2 ? "package" : "score"; rec.time = System.currentTimeMillis();
			giftLog.add(rec);
			return ok(giftResult(0, String.valueOf(src.score)));
		}
	}

	/** 1008-10-52：type 1 好友消息免打扰（ADD/CANCEL），type 2 群禁言（群主或管理员）. */
	private Object[] userOperation(JsonObject o)
	{
		User u = user(s(o, "userId"));
		String ope = s(o, "ope"), target = s(o, "targetId");
		if (!ope.equals("ADD") && !ope.equals("CANCEL")) return fail("不支持的操作：" + ope);
		switch (s(o, "type"))
		{
			case "1": {
				if (!friendsOf(u.uid).contains(target)) return fail("对方不是你的好友");
				Set<String> muted = mutedFriends.computeIfAbsent(u.uid, k -> ConcurrentHashMap.newKeySet());
				if (ope.equals("ADD")) muted.add(target); else muted.remove(target);
				return ok("1");
			}
			case "2": {
				Group g = group(target);
				requireMember(g, u.uid);
				if (!isManager(g, u.uid)) return fail("只有群主或管理员可以设置禁言");
				g.forbid = ope.equals("ADD") ? "1" : "0";
				return ok("1");
			}
			default: return fail("不支持的操作类型：" + s(o, "type"));
		}
	}

	private void addResource(String id, String uid, String fileName, int type, long size)
	{
		Resource r = new Resource();
		r.id = id; r.uid = uid; r.fileName = fileName; r.type = type; r.size = size;
		resources.put(id, r);
	}

	/** 1008-4-96：置顶一条消息. userId置顶人，groupId为chatKey，srcId消息发送人，fp消息指纹. */
	private Object[] setTopMsg(JsonObject o)
	{
		User u = user(s(o, "userId"));
		String chatKey = s(o, "groupId"), fp = s(o, "fp");
		if (fp.isEmpty()) return fail("缺少消息指纹");
		Group g = groups.get(chatKey);
		if (g != null) requireMember(g, u.uid);
		else if (!Arrays.asList(chatKey.split("_")).contains(u.uid) || chatKey.split("_").length != 2) return fail("不是你的会话：" + chatKey);
		else for (String p : chatKey.split("_")) user(p);
		synchronized (topMsgs)
		{
			for (TopMsg t : topMsgs.values()) if (t.chatKey.equals(chatKey) && t.fp.equals(fp)) return ok("false");   // 已置顶
			TopMsg t = new TopMsg();
			t.id = String.valueOf(nextId.incrementAndGet()); t.chatKey = chatKey; t.fp = fp; t.srcId = s(o, "srcId");
			t.destId = s(o, "destId"); t.byUid = u.uid; t.time = System.currentTimeMillis();
			topMsgs.put(t.id, t);
		}
		return ok("true");
	}

	/** 置顶消息的内容JSON；服务端没见过这条消息时没有msgType与msgContent. */
	private String topMsgContent(TopMsg t)
	{
		Msg m = msgByFp.get(t.fp);
		User sender = users.get(t.srcId);
		JsonObject c = new JsonObject();
		if (m != null) { c.addProperty("msgType", String.valueOf(m.type)); c.addProperty("msgContent", m.content); }
		c.addProperty("fingerprint", t.fp);
		c.addProperty("parent_fp", "");
		c.addProperty("userId", t.srcId);
		c.addProperty("nickname", sender == null ? t.srcId : sender.nickname);
		c.addProperty("msgTime", m != null ? toLong(m.time, t.time) : t.time);
		return c.toString();
	}

	private static <T> List<T> sorted(Collection<T> c, java.util.function.Function<T, String> by)
	{
		List<T> l = new ArrayList<>(c);
		l.sort(Comparator.comparing(by));
		return l;
	}

	private static String humanSize(long n)
	{
		return n < 1024 ? n + "B" : n < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fKB", n / 1024.0) : String.format(Locale.ROOT, "%.1fMB", n / 1048576.0);
	}

	private Set<String> appletsOf(String uid) { return userApplets.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<>())); }

	private Map<String, Object> appletJson(Applet a, String idNum)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("appletId", a.id); m.put("appletName", a.name); m.put("appletTitle", a.title);
		m.put("appletImage", fileBaseUrl() + "/" + a.image); m.put("appletUrl", h5Base() + a.path);
		if (idNum != null) m.put("idNum", idNum);
		return m;
	}

	/** 文件存储的访问地址（app.file.base），末尾不带"/". */
	private String fileBaseUrl() { return System.getProperty("app.file.base", "http://127.0.0.1:" + getPort() + fileBase.substring(0, fileBase.length() - 1)); }

	/** H5页面（小程序、优惠券、红包详情）的地址，末尾不带"/". */
	private String h5Base() { return System.getProperty("app.h5.base", "http://127.0.0.1:" + getPort() + "/h5"); }

	private static Map<String, Object> idKey(String id, String k)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id); m.put("key", k);
		return m;
	}

	private static byte[] svg(String text)
	{
		return ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\"><rect width=\"64\" height=\"64\" fill=\"none\"/>"
				+ "<text x=\"32\" y=\"44\" font-size=\"36\" text-anchor=\"middle\">" + text + "</text></svg>").getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, Object> redPakJson(RedPak r)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("walletId", r.id); m.put("userId", r.uid); m.put("amount", String.valueOf(r.amount)); m.put("walletType", r.type);
		m.put("num", String.valueOf(r.num)); m.put("description", r.desc); m.put("nickname", r.nickname);
		synchronized (r) { m.put("receivedNum", String.valueOf(r.taken.size())); }
		return m;
	}

	/** 群红包喊话的一条（客户端 GroupRedPakNoticeItem）. */
	private static Map<String, Object> redPakNotice(RedPak r)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", Integer.parseInt(r.id)); m.put("amount", r.amount); m.put("nickname", r.nickname);
		return m;
	}

	/**
	 * 1018-29-43 领红包：retCode 0成功（data.amount为领到的积分），1001已领完，1003已领过.
	 * 群红包的最后一份被领走时告诉在线的群成员：typeu 87 {walletId}（红包已领完）、typeu 200 喊话的一条.
	 */
	private Object[] claimRedPak(JsonObject o)
	{
		RedPak r = redPaks.get(s(o, "walletId"));
		if (r == null) return ok(ret(1002, "红包不存在"));
		User u = user(s(o, "userId"));
		if (r.gid != null) requireMember(group(r.gid), u.uid);
		int got;
		synchronized (r)
		{
			if (r.taken.containsKey(u.uid)) return ok(ret(1003, "你已经领过这个红包了"));
			if (r.taken.size() >= r.num) return ok(ret(1001, "红包已被领完"));
			int left = r.amount, n = r.num - r.taken.size();
			for (int v : r.taken.values()) left -= v;
			// 拼手气（walletType "1"）：随机，但给后面的人每人至少留1；普通红包：平分，余数给最后一个
			got = n == 1 ? left : "1".equals(r.type) ? 1 + random.nextInt(Math.max(1, 2 * (left - n) / n + 1)) : r.amount / r.num;
			got = Math.min(got, left - (n - 1));
			r.taken.put(u.uid, got);
			if (r.gid != null && r.taken.size() == r.num)
				for (String m : getGroupMembers(r.gid))
				{
					imPush.push(m, 87, GSON.toJson(Collections.singletonMap("walletId", r.id)));
					imPush.push(m, 200, GSON.toJson(redPakNotice(r)));
				}
		}
		synchronized (u) { u.score += got; }
		Map<String, Object> m = ret(0, "");
		m.put("data", Collections.singletonMap("amount", String.valueOf(got)));
		return ok(m);
	}

	private PicStat picStat(String k)
	{
		if (k.isEmpty()) throw new NoSuchElementException("缺少图片key");
		return picStats.computeIfAbsent(k, x -> new PicStat());
	}

	/** 点赞类型：1点赞，2取消点赞. */
	private static int likeDelta(String type)
	{
		if (type.equals("1")) return 1;
		if (type.equals("2")) return -1;
		throw new IllegalStateException("不支持的点赞类型：" + type);
	}

	private static Comment findComment(List<Comment> list, String id)
	{
		if (list == null) return null;
		for (Comment c : list)
		{
			if (c.commonId.equals(id)) return c;
			Comment x = findComment(c.childList, id);
			if (x != null) return x;
		}
		return null;
	}

	private Comment newComment(JsonObject o)
	{
		User u = user(s(o, "userId"));
		if (s(o, "content").trim().isEmpty()) throw new IllegalStateException("评论内容不能为空");
		Comment c = new Comment();
		c.commonId = String.valueOf(nextId.incrementAndGet()); c.content = s(o, "content"); c.createTime = now();
		c.nickname = s(o, "nickname").isEmpty() ? u.nickname : s(o, "nickname"); c.userId = u.uid;
		return c;
	}

	// ------------------------------------------------------------------ 商城

	/**
	 * 0-22：商城的SQL查询（MallHttpService.SqlQueryHelper拼的 SELECT 列,.. FROM 表 [WHERE 列 = '值' [AND ..]] [ORDER BY 列 [DESC]]），
	 * 只认这几张由内存数据给出的表：mall_country、token_user_token（积分余额）、mall_device（商品）、mall_so（订单）.
	 * 回复是行的数组（客户端转为Vector&lt;Vector&gt;）.
	 */
	private Object[] mallQuery(String sql)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?(?:\\s+order\\s+by\\s+(\\w+)(\\s+(?:asc|desc))?)?\\s*;?\\s*")
				.matcher(sql == null ? "" : sql);
		if (!m.matches()) return fail("不支持的查询：" + sql);
		List<Map<String, String>> rows = new ArrayList<>();
		switch (m.group(2).toLowerCase(Locale.ROOT))
		{
			case "mall_country":
				for (Map.Entry<String, String> e : countries.entrySet()) rows.add(row("country_id", e.getKey(), "country_name", e.getValue()));
				break;
			case "token_user_token":
				for (User u : users.values()) rows.add(row("user_uid", u.uid, "current_token_count", String.valueOf(u.score)));
				break;
			case "mall_device":
				for (Good g : goods.values()) rows.add(row("device_id", g.id, "device_short_name", g.name, "device_desc", g.desc, "sale_price", g.price,
						"reference_price", g.refPrice, "sale_currency_type", g.currency, "for_sex", g.forSex));
				break;
			case "mall_so":
				synchronized (orders)
				{
					for (JsonObject so : orders.values())
						rows.add(row("order_id", s(so, "order_id"), "order_status", s(so, "order_status"), "order_total", s(so, "order_total"),
								"for_user_uid", s(so, "for_user_uid"), "create_time", s(so, "create_time")));
				}
				break;
			default: return fail("表不存在：" + m.group(2));
		}
		if (m.group(3) != null)
			for (String cond : m.group(3).trim().split("(?i)\\s+and\\s+"))
			{
				java.util.regex.Matcher c = java.util.regex.Pattern.compile("(?s)\\s*(\\w+)\\s*(=|!=|<>)\\s*(?:'([^']*)'|(\\S+))\\s*").matcher(cond);
				if (!c.matches()) return fail("不支持的查询条件：" + cond);
				String col = c.group(1).toLowerCase(Locale.ROOT), v = c.group(3) != null ? c.group(3) : c.group(4);
				boolean eq = c.group(2).equals("=");
				if (!rows.isEmpty() && !rows.get(0).containsKey(col)) return fail("列不存在：" + col);
				rows.removeIf(r -> v.equals(r.get(col)) != eq);
			}
		if (m.group(4) != null)
		{
			String col = m.group(4).toLowerCase(Locale.ROOT);
			if (!rows.isEmpty() && !rows.get(0).containsKey(col)) return fail("列不存在：" + col);
			Comparator<Map<String, String>> cmp = Comparator.comparing(r -> r.get(col), Comparator.nullsFirst((a, b) ->
					a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?") ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b)));
			rows.sort(m.group(5) != null && m.group(5).trim().equalsIgnoreCase("desc") ? cmp.reversed() : cmp);
		}
		List<List<String>> out = new ArrayList<>();
		String[] cols = m.group(1).split(",");
		for (Map<String, String> r : rows)
		{
			List<String> line = new ArrayList<>();
			for (String col : cols)
			{
				String k = col.trim().toLowerCase(Locale.ROOT);
				if (!r.containsKey(k)) return fail("列不存在：" + col.trim());
				line.add(r.get(k));
			}
			out.add(line);
		}
		return new Object[] { true, out };   // 行数组原样作为returnValue（不是JSON文本）
	}

	private static Map<String, String> row(String... kv)
	{
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** 8002-1-0 下单：按商品目录的价格重新计算各项金额，订单号、明细号、下单时间由服务端给出，状态为待付款. */
	private Object[] submitOrder(JsonObject so)
	{
		User u = user(s(so, "for_user_uid"));
		JsonArray details = so.has("soDetails") && so.get("soDetails").isJsonArray() ? so.getAsJsonArray("soDetails") : new JsonArray();
		if (details.size() == 0) return fail("订单中没有商品");
		if (!so.has("soConsigneeInfo") || !so.get("soConsigneeInfo").isJsonObject() || s(so.getAsJsonObject("soConsigneeInfo"), "addr_of_consignee").trim().isEmpty())
			return fail("请填写收货地址");
		double amount = 0, fare = Math.max(0, toDouble(s(so, "fare_amount")));
		String orderId = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId.incrementAndGet();
		int n = 0;
		for (JsonElement e : details)
		{
			JsonObject d = e.getAsJsonObject();
			Good g = goods.get(s(d, "device_id"));
			if (g == null) return fail("商品不存在：" + s(d, "device_id"));
			if (!s(d, "color_id").isEmpty() && !g.colors.containsKey(s(d, "color_id"))) return fail("商品" + g.name + "没有这个颜色：" + s(d, "color_id"));
			int qty = toInt(s(d, "purchase_quantity"), 0);
			if (qty < 1) return fail("购买数量不正确：" + g.name);
			double price = toDouble(g.price);
			d.addProperty("so_detail_id", orderId + "-" + (++n));
			if (!s(d, "color_id").isEmpty()) d.addProperty("color_desc", g.colors.get(s(d, "color_id")));
			d.addProperty("purchase_price", g.price);
			d.addProperty("purchase_amount", money(price * qty));
			d.addProperty("is_evaluate", "0");
			amount += price * qty;
		}
		so.addProperty("order_id", orderId);
		so.addProperty("order_status", "0");
		so.addProperty("order_currency", goods.values().iterator().next().currency);
		so.addProperty("order_amount", money(amount));
		so.addProperty("fare_amount", money(fare));
		so.addProperty("order_total", money(amount + fare));
		so.addProperty("for_user_uid", u.uid);
		so.addProperty("create_time", now());
		orders.put(orderId, so);
		return ok(so);
	}

	/** 8002-1-9 评价订单中的一件商品：订单须已完成、明细未评价过. 回复"true". */
	private Object[] commentOrder(JsonObject c)
	{
		User u = user(s(c, "for_user_uid"));
		int score = toInt(s(c, "eva_score"), 0);
		if (score < 1 || score > 5) return fail("评分应为1到5");
		synchronized (orders)
		{
			for (JsonObject so : orders.values())
				for (JsonElement e : so.getAsJsonArray("soDetails"))
				{
					JsonObject d = e.getAsJsonObject();
					if (!s(d, "so_detail_id").equals(s(c, "so_detail_id"))) continue;
					if (!u.uid.equals(s(so, "for_user_uid"))) return fail("不是你的订单");
					if (!"3".equals(s(so, "order_status"))) return fail("订单完成后才能评价");
					if ("1".equals(s(d, "is_evaluate"))) return fail("这件商品已经评价过了");
					d.addProperty("is_evaluate", "1");
					c.addProperty("device_id", s(d, "device_id"));
					mallComments.add(c);
					return ok("true");
				}
		}
		return fail("订单明细不存在：" + s(c, "so_detail_id"));
	}

	private Map<String, Object> goodJson(Good g)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("device_id", g.id); m.put("device_short_name", g.name); m.put("device_desc", g.desc); m.put("sale_price", g.price);
		m.put("reference_price", g.refPrice); m.put("sale_currency_type", g.currency); m.put("for_sex", g.forSex);
		m.put("device_basic_info", g.basic); m.put("device_sale_info", g.sale);
		m.put("feature", Collections.singletonMap("pic_path", fileBaseUrl() + "/mall/" + g.id + ".jpg"));
		return m;
	}

	private static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
	private static double toDouble(String s) { try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; } }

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

	private List<String> getMembersOf(Group g) { synchronized (g) { return new ArrayList<>(g.members.keySet()); } }

	/** typeu 46：告诉新成员他被邀请入群（群信息加邀请人昵称）. */
	private void invited(Group g, String uid, String inviterNick)
	{
		Map<String, Object> r = groupJson(g, uid);
		r.put("initveBeNickName", inviterNick);
		notifier.push(uid, 46, GSON.toJson(r));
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
		r.put("online", String.valueOf(getMembersOf(g).stream().filter(onlineChecker).count()));   // 登录在IM服务端的成员数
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

	/** 加上 uid 给这位好友设的备注、手机号、更多描述. */
	private Map<String, Object> withRemark(String uid, Map<String, Object> r)
	{
		String[] m = remarks.get(uid + "|" + r.get("user_uid"));
		if (m != null) { r.put("friendRemark", m[0]); r.put("friendMobileNum", m[1]); r.put("friendMoreDesc", m[2]); }
		return r;
	}

	/** 已发出的邀请邮件（收件人 to、主题 subject...）. */
	public List<Map<String, Object>> sentMails() { return new ArrayList<>(mailOutbox); }

	/** RosterElementEntity2 的键；token只在登录回复里给本人. */
	private Map<String, Object> roster(User u, boolean self)
	{
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("user_uid", u.uid); r.put("nickname", u.nickname); r.put("userAvatarFileName", u.avatar);
		r.put("whatsUp", u.whatsUp == null ? "" : u.whatsUp); r.put("userDesc", u.desc == null ? "" : u.desc); r.put("user_mail", u.mail); r.put("user_sex", u.sex);
		r.put("register_time", u.registerTime); r.put("latest_login_time", u.lastLogin);
		r.put("sign_score", String.valueOf(u.score)); r.put("uedUsername", u.phone); r.put("is_realname", u.realName == null ? 0 : 1);
		r.put("isOnline", onlineChecker.test(u.uid) ? 1 : 0);
		if (self) { r.put("token", u.token); r.put("friendMobileNum", u.phone); }
		return r;
	}

	private Map<String, Object> updateInfo(String clientVersion)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		String[] r = release;
		boolean newer = r != null && toInt(r[0], 0) > toInt(clientVersion, Integer.MAX_VALUE);
		m.put("needUpdate", newer);
		m.put("latestClientAPKVercionCode", newer ? r[0] : clientVersion);
		m.put("latestClientAPKFileSize", newer ? files.get(r[1]).length : 0);
		m.put("latestClientAPKURL", newer ? fileBaseUrl() + "/" + r[1] : null);
		return m;
	}

	/** uid 是否对好友 friendUid 设了消息免打扰（1008-10-52 类型1）. */
	public boolean isMuted(String uid, String friendUid) { return mutedFriends.getOrDefault(uid, Collections.emptySet()).contains(friendUid); }

	/** 收到的意见反馈（用户、内容、图片地址、版本、时间），按收到的先后. */
	/** 一个小程序的页面与其备用地址是否打不开（答404），模拟其站点故障与恢复. */
	public void setAppletDown(String appletId, boolean down, boolean bakDown)
	{
		if (down) appletsDown.add(appletId); else appletsDown.remove(appletId);
		if (bakDown) appletsDown.add("bak/" + appletId); else appletsDown.remove("bak/" + appletId);
	}

	/** 收到的小程序打开失败上报. */
	public List<Map<String, Object>> getAppletReports() { synchronized (appletReports) { return new ArrayList<>(appletReports); } }

	public List<Map<String, Object>> getFeedbacks() { synchronized (feedbacks) { return new ArrayList<>(feedbacks); } }

	/** 已发布的最新客户端：[版本号, 安装包在文件存储里的路径]；没有发布过时为null. */
	private volatile String[] release;

	/** 发布新版客户端：安装包放进文件存储，版本检查（1010）对更老的客户端给出它的大小和下载地址；apk为null时撤回. */
	public void publishRelease(int versionCode, byte[] apk)
	{
		if (apk == null) { release = null; return; }
		String key = "apk/client_" + versionCode + ".apk";
		files.put(key, apk);
		release = new String[] { String.valueOf(versionCode), key };
	}

	/** 礼物一行（客户端GiftsMeta/GiftInPackageMeta按位置取）：标识、名称、价格、图片名，第五列是台词（礼物清单）或数量（礼物包）. */
	private static List<String> giftJson(GiftDef g, int quantity)
	{
		return Arrays.asList(g.ident, g.name, String.valueOf(g.price), g.drawable, quantity >= 0 ? String.valueOf(quantity) : g.dialogue);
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
