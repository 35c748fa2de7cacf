/*
 * Stand-in for the IM server the app connects to (host ServerUrls.imHost, port ServerUrls.imPort,
 * default 9903): logs users in, relays data packets (one-to-one and group), acknowledges QoS packets,
 * keeps packets for offline users and kicks out the older connection when a user logs in twice.
 * Plain Java, no Android. The wire format is described in
 * net.x52im.mobileimsdk.server.protocal.Protocal.
 */
package imserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * IM 服务端.
 * <p>
 * 单聊：type=2 的包按 to 转给对方. 群聊：App 把群消息以 typeu=44 发给服务端（to="0"），dataContent 的
 * "t" 是群 id，服务端按群成员逐个转发（typeu=45，发送者本人除外）. 对方不在线时包先存起来，对方登录后
 * 投递（或由 HTTP 离线消息查询经 {@link #takeOffline(String)} 取走）. 投递给客户端的 QoS 包在收到客户端
 * 应答前若连接断开，放回离线存储.
 */
public class ImServer {

	private static final String TAG = "ImServer";

	/** 登录结果码：成功 / token 无效. */
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_BAD_TOKEN = 1;
	/** 错误包的错误码：未登录就发数据. */
	public static final int ERR_NOT_LOGGED_IN = 301;
	/** 被踢码：同一账号在别处登录. */
	public static final int KICKOUT_DUPLICATE_LOGIN = 1;

	/** App 发出的群消息 typeu、服务端转给群成员的群消息 typeu. */
	public static final int TYPEU_GROUP_SEND = 44;
	/** 好友聊天的已读回执（App 发给服务端，服务端转给消息的发送人）. */
	public static final int TYPEU_READ_RECEIPT = 84;
	public static final int TYPEU_GROUP_DELIVER = 45;
	/** App 发出的临时聊天（陌生人）消息 typeu（to="0"，dataContent 的 "t" 是对方 uid）、服务端转给对方的 typeu. */
	public static final int TYPEU_GUEST_SEND = 42;
	public static final int TYPEU_GUEST_DELIVER = 43;

	/** 读超时（毫秒）：客户端每 10 秒内至少有一个心跳，超过这个时间没有任何数据就断开. */
	private static final int READ_TIMEOUT_MS = 60_000;

	private final Gson gson = new Gson();

	private volatile BiPredicate<String, String> tokenChecker = (uid, token) -> token != null && !token.isEmpty();
	private volatile Function<String, List<String>> groupMembers = gid -> Collections.emptyList();
	/** 好友查询：参数为 uid，返回其好友 uid 列表（上下线通知发给在线的好友）. 默认：空列表. */
	private volatile Function<String, List<String>> friends = uid -> Collections.emptyList();
	private volatile BiFunction<String, Protocal, List<String[]>> commandHandler = null;
	/** 不在线用户的聊天包（typeu 3 单聊、45 群聊）交给它保存（HTTP 离线消息查询），为 null 时自已存、登录时投递. */
	private volatile BiConsumer<String, Protocal> offlineStore = null;

	/** 在线用户：uid → 连接. */
	private final Map<String, Client> online = new ConcurrentHashMap<>();
	/** 离线包：uid → 按到达顺序. */
	private final Map<String, List<Protocal>> offline = new HashMap<>();
	/** 最近收到的 QoS 包指纹（客户端重发时去重）. */
	private final Map<String, Boolean> recentFps = new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > 10_000;
		}
	};

	private ServerSocket serverSocket;
	private Thread acceptThread;

	/** 登录校验：参数为 uid 和 token，返回 true 表示允许登录. 默认：token 非空即可. */
	public void setTokenChecker(BiPredicate<String, String> checker) {
		this.tokenChecker = checker;
	}

	/** 群成员查询：参数为群 id，返回成员 uid 列表. 默认：空列表. */
	public void setOfflineStore(BiConsumer<String, Protocal> store) {
		offlineStore = store;
	}

	/** 经服务端转发的好友聊天包（typeu 3）与群聊包（typeu 45，群 id 是 dataContent 的 "t"）交给它记下（置顶消息按指纹取内容），为 null 时不记. */
	private volatile java.util.function.Consumer<Protocal> relayRecorder = null;

	public void setRelayRecorder(java.util.function.Consumer<Protocal> recorder) {
		relayRecorder = recorder;
	}

	/** 发给服务端本身的指令（如同意好友请求）交给它处理，返回要推送的包 {接收人uid, typeu, 内容}. */
	public void setCommandHandler(BiFunction<String, Protocal, List<String[]>> handler) {
		commandHandler = handler;
	}

	public void setGroupMembers(Function<String, List<String>> members) {
		this.groupMembers = members;
	}

	public void setFriends(Function<String, List<String>> friends) {
		this.friends = friends;
	}

	/** 服务端推给在线用户的通知（QoS）；对方不在线时不推（他登录后自己查询），返回是否已推出. */
	public boolean pushIfOnline(String to, int typeu, String content) {
		if (!online.containsKey(to))
			return false;
		deliver(to, new Protocal(Protocal.TYPE_DATA, "0", to, content, Protocal.genFingerPrint(), true, typeu));
		return true;
	}

	/** 告诉在线的好友：uid 上线（typeu 1）或下线（typeu 2），内容是 uid；再发 typeu 82，内容是 {"userId","isOnline" 1/0}. */
	private void notifyPresence(String uid, int typeu) {
		JsonObject status = new JsonObject();
		status.addProperty("userId", uid);
		status.addProperty("isOnline", typeu == 1 ? 1 : 0);
		for (String f : friends.apply(uid)) {
			Client fc = online.get(f);
			if (fc != null) {
				fc.write(new Protocal(Protocal.TYPE_DATA, "0", f, uid, Protocal.genFingerPrint(), false, typeu));
				fc.write(new Protocal(Protocal.TYPE_DATA, "0", f, status.toString(), Protocal.genFingerPrint(), false, 82));
			}
		}
	}

	/** 服务端主动发给用户的通知（如群变动：typeu 46 被邀请入群、48 群解散、49 被移出群、51 群改名），不在线时先存起来. */
	public void push(String toUid, int typeu, String content) {
		deliver(toUid, new Protocal(Protocal.TYPE_DATA, "0", toUid, content, Protocal.genFingerPrint(), true, typeu));
	}

	/**
	 * 在后台（守护）线程开始监听.
	 *
	 * @param port 端口，0 表示由系统分配
	 * @return 实际监听的端口
	 */
	public synchronized int start(int port) throws IOException {
		if (serverSocket != null)
			throw new IllegalStateException("已经启动");
		ServerSocket ss = new ServerSocket(port);
		serverSocket = ss;
		Thread t = new Thread(() -> acceptLoop(ss), TAG + "-accept");
		t.setDaemon(true);
		t.start();
		acceptThread = t;
		log("在端口 " + ss.getLocalPort() + " 上启动");
		return ss.getLocalPort();
	}

	/** 停止监听并断开所有连接（离线存储保留）. */
	public synchronized void stop() {
		ServerSocket ss = serverSocket;
		serverSocket = null;
		if (ss != null) {
			try {
				ss.close();
				// the port is let go only once the thread blocked in accept has left it
				acceptThread.join(5000);
			} catch (IOException ignored) {
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (Client c : new ArrayList<>(online.values()))
			c.close();
	}

	/** 用户当前是否已登录（在线）. */
	public boolean isOnline(String uid) {
		return online.containsKey(uid);
	}

	/** 取走（并清空）某用户的离线包，按到达顺序. */
	public List<Protocal> takeOffline(String uid) {
		synchronized (offline) {
			List<Protocal> list = offline.remove(uid);
			return list != null ? list : new ArrayList<>();
		}
	}

	/** 单独运行：参数为端口，缺省 9903. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9903;
		new ImServer().start(port);
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ 连接

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				s.setTcpNoDelay(true);
				s.setSoTimeout(READ_TIMEOUT_MS);
				Client c = new Client(s);
				Thread t = new Thread(() -> readLoop(c), TAG + "-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!ss.isClosed())
					log("accept 出错：" + e.getMessage());
			}
		}
	}

	private void readLoop(Client c) {
		try {
			String line;
			while ((line = c.in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				JsonObject o;
				try {
					o = gson.fromJson(line, JsonObject.class);
				} catch (RuntimeException e) {
					log("无法解析的数据包：" + line);
					continue;
				}
				if (o != null)
					dispatch(c, o, gson.fromJson(o, Protocal.class));
			}
		} catch (IOException e) {
			if (!c.closed)
				log("连接读取结束：" + e.getMessage());
		}
		onClosed(c);
	}

	private void dispatch(Client c, JsonObject o, Protocal p) {
		if (p.getType() == Protocal.TYPE_LOGIN) {
			login(c, p);
			return;
		}
		if (c.uid == null) {
			JsonObject err = new JsonObject();
			err.addProperty("errorCode", ERR_NOT_LOGGED_IN);
			err.addProperty("errorMsg", "尚未登录");
			c.write(new Protocal(Protocal.TYPE_ERROR, "0", "0", err.toString(), Protocal.genFingerPrint(), false, 0));
			return;
		}
		switch (p.getType()) {
			case Protocal.TYPE_DATA:
				onData(c, str(o, "to"), p);
				break;
			case Protocal.TYPE_ACK:
				synchronized (c.unacked) {
					c.unacked.remove(p.getDataContent());
				}
				break;
			case Protocal.TYPE_LOGOUT:
				c.close();
				onClosed(c);
				break;
			case Protocal.TYPE_KEEP_ALIVE:
				// 心跳只用来保持连接（读超时按最后一次收到数据计），不回包
				break;
			default:
				log("未知的数据包类型 type=" + p.getType() + "，来自 " + c.uid);
		}
	}

	private void login(Client c, Protocal p) {
		JsonObject info = parseObject(p.getDataContent());
		String uid = str(info, "loginUserId");
		String token = str(info, "loginToken");
		JsonObject result = new JsonObject();
		if (uid == null || uid.isEmpty() || !tokenChecker.test(uid, token)) {
			result.addProperty("code", LOGIN_BAD_TOKEN);
			c.write(new Protocal(Protocal.TYPE_LOGIN_RESULT, "0", uid, result.toString(), Protocal.genFingerPrint(), false, 0));
			log("用户 " + uid + " 登录失败：token 无效");
			c.close();
			return;
		}
		c.uid = uid;
		Client old = online.remove(uid);
		if (old != null && old != c) {
			// 先告诉旧连接：账号已在另一台设备登录（typeu 777，内容是新设备的 id，客户端与自己的设备 id 比较）
			String device = str(info, "extra");
			old.write(new Protocal(Protocal.TYPE_DATA, "0", uid, device == null ? "" : device, Protocal.genFingerPrint(), false, 777));
			JsonObject kick = new JsonObject();
			kick.addProperty("code", KICKOUT_DUPLICATE_LOGIN);
			old.write(new Protocal(Protocal.TYPE_KICKOUT, "0", uid, kick.toString(), Protocal.genFingerPrint(), false, 0));
			old.close();
			onClosed(old);
			log("用户 " + uid + " 在别处登录，旧连接已踢出");
		}
		result.addProperty("code", LOGIN_OK);
		c.write(new Protocal(Protocal.TYPE_LOGIN_RESULT, "0", uid, result.toString(), Protocal.genFingerPrint(), false, 0));
		online.put(uid, c);
		log("用户 " + uid + " 登录成功");
		notifyPresence(uid, 1);
		for (Protocal q : takeOffline(uid))
			deliver(uid, q);
	}

	private void onData(Client c, String to, Protocal p) {
		if (p.isQoS()) {
			c.write(new Protocal(Protocal.TYPE_ACK, "0", c.uid, p.getFp(), Protocal.genFingerPrint(), false, 0));
			synchronized (recentFps) {
				if (recentFps.put(c.uid + "|" + p.getFp(), Boolean.TRUE) != null)
					return; // 客户端重发的包：已应答，不再转发
			}
		}
		if (to == null || to.isEmpty() || "0".equals(to)) {
			if (p.getTypeu() == TYPEU_GROUP_SEND) {
				String gid = str(parseObject(p.getDataContent()), "t");
				// 世界频道（群 id 为 -1）：发给所有在线用户
				List<String> members = gid == null ? null : "-1".equals(gid) ? new ArrayList<>(online.keySet()) : groupMembers.apply(gid);
				if (members == null || members.isEmpty()) {
					log("群 " + gid + " 没有成员，群消息丢弃");
					return;
				}
				record(new Protocal(Protocal.TYPE_DATA, c.uid, gid, p.getDataContent(), p.getFp(), p.isQoS(), TYPEU_GROUP_DELIVER));
				for (String m : members) {
					if (!c.uid.equals(m))
						deliver(m, new Protocal(Protocal.TYPE_DATA, c.uid, m, p.getDataContent(), p.getFp(), p.isQoS(), TYPEU_GROUP_DELIVER));
				}
			} else if (p.getTypeu() == TYPEU_GUEST_SEND) {
				String peer = str(parseObject(p.getDataContent()), "t");
				if (peer == null || peer.isEmpty() || peer.equals(c.uid))
					log("临时聊天消息没有有效的接收人，丢弃");
				else
					deliver(peer, new Protocal(Protocal.TYPE_DATA, c.uid, peer, p.getDataContent(), p.getFp(), p.isQoS(), TYPEU_GUEST_DELIVER));
			} else if (p.getTypeu() == TYPEU_READ_RECEIPT) {
				// 已读回执：userId 是已读的人（只能是发送者本人），targetId 是被回执消息的发送人，转给他
				JsonObject r = parseObject(p.getDataContent());
				String target = str(r, "targetId");
				if (target == null || !c.uid.equals(str(r, "userId"))) {
					log("已读回执的 userId 不是发送者 " + c.uid + "，丢弃");
					return;
				}
				deliver(target, new Protocal(Protocal.TYPE_DATA, c.uid, target, p.getDataContent(), p.getFp(), p.isQoS(), TYPEU_READ_RECEIPT));
			} else {
				List<String[]> out = commandHandler == null ? Collections.emptyList() : commandHandler.apply(c.uid, p);
				for (String[] m : out) {
					// 加好友请求（typeu 7）只推给在线的人：不在线的人登录后由 HTTP 的待处理请求查询取得
					if ("7".equals(m[1]))
						pushIfOnline(m[0], 7, m[2]);
					else
						deliver(m[0], new Protocal(Protocal.TYPE_DATA, "0", m[0], m[2], Protocal.genFingerPrint(), true, Integer.parseInt(m[1])));
				}
				if (out.isEmpty())
					log("发给服务端的指令 typeu=" + p.getTypeu() + "，来自 " + c.uid + "，未处理");
			}
			return;
		}
		if (p.getTypeu() == 3)
			record(new Protocal(Protocal.TYPE_DATA, c.uid, to, p.getDataContent(), p.getFp(), p.isQoS(), 3));
		deliver(to, new Protocal(Protocal.TYPE_DATA, c.uid, to, p.getDataContent(), p.getFp(), p.isQoS(), p.getTypeu()));
	}

	/** 把转发的聊天包交给 relayRecorder 记下. */
	private void record(Protocal p) {
		if (relayRecorder == null)
			return;
		try {
			relayRecorder.accept(p);
		} catch (RuntimeException e) {
			log("记录转发的包出错（照常转发）：" + e);
		}
	}

	/** 把包投递给在线用户；不在线或写失败时存为离线包. */
	private void deliver(String uid, Protocal p) {
		Client target = online.get(uid);
		if (target != null) {
			if (p.isQoS()) {
				synchronized (target.unacked) {
					target.unacked.put(p.getFp(), p);
				}
			}
			if (target.write(p))
				return;
			synchronized (target.unacked) {
				target.unacked.remove(p.getFp());
			}
		}
		if (toOfflineStore(uid, p))
			return;
		synchronized (offline) {
			offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(p);
		}
	}

	/** 聊天包（typeu 3 单聊、45 群聊）在设了 offlineStore 时交给它保存，返回是否已交出. */
	private boolean toOfflineStore(String uid, Protocal p) {
		if (offlineStore == null || (p.getTypeu() != 3 && p.getTypeu() != TYPEU_GROUP_DELIVER))
			return false;
		offlineStore.accept(uid, p);
		return true;
	}

	/** 连接结束：移出在线表，未应答的 QoS 包放回离线存储. */
	private void onClosed(Client c) {
		c.close();
		if (c.uid == null)
			return;
		if (online.remove(c.uid, c))
			notifyPresence(c.uid, 2);
		List<Protocal> back;
		synchronized (c.unacked) {
			back = new ArrayList<>(c.unacked.values());
			c.unacked.clear();
		}
		// 聊天包与 deliver 一样交给 offlineStore（HTTP 离线消息查询），其余放回自己的离线存储
		back.removeIf(q -> toOfflineStore(c.uid, q));
		if (!back.isEmpty()) {
			synchronized (offline) {
				offline.computeIfAbsent(c.uid, k -> new ArrayList<>()).addAll(0, back);
			}
		}
	}

	// ------------------------------------------------------------------ 工具

	private JsonObject parseObject(String json) {
		try {
			JsonObject o = json == null ? null : gson.fromJson(json, JsonObject.class);
			return o != null ? o : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static void log(String msg) {
		System.out.println("[" + TAG + "] " + msg);
	}

	/** 一条客户端连接. */
	private static final class Client {
		final Socket socket;
		final BufferedReader in;
		final BufferedWriter out;
		/** 登录成功后的 uid. */
		volatile String uid;
		volatile boolean closed;
		/** 已投递、等待客户端应答的 QoS 包：fp → 包. */
		final Map<String, Protocal> unacked = new LinkedHashMap<>();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		synchronized boolean write(Protocal p) {
			if (closed)
				return false;
			try {
				out.write(p.toLine());
				out.write('\n');
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
