/*
 * Stand-in for the IM client SDK: the client core (connection, login, sending, receiving, QoS) and the
 * client-side state the app reads. One class for the names the app imports as settings.AppSettings,
 * imcore.AppSettings, app.settings.AppSettings and im.AppSettings.
 * It talks to the IM server over a real TCP socket; the wire format is described in
 * net.x52im.mobileimsdk.server.protocal.Protocal.
 */
package settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import imcallback.ConnectionEventListener;
import imcallback.MessageEventListener;
import imcallback.QosEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.x52im.mobileimsdk.android.conf.ConfigEntity;
import net.x52im.mobileimsdk.server.protocal.Protocal;
import net.x52im.mobileimsdk.server.protocal.c.PLoginInfo;
import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

/**
 * IM 客户端核心.
 * <p>
 * 所有回调都在主线程执行. 返回码：0 成功；{@link #ERR_NOT_CONNECTED} 尚未连接/登录；
 * {@link #ERR_WRITE_FAILED} 写 socket 失败；{@link #ERR_CONNECT_FAILED} 连不上服务器.
 */
public class AppSettings {

	private static final String TAG = "IMCore";

	public static final int ERR_NOT_CONNECTED = 201;
	public static final int ERR_WRITE_FAILED = 202;
	public static final int ERR_CONNECT_FAILED = 203;
	/** onDisconnected 的错误码：连接被对端关闭或读出错. */
	public static final int ERR_CONNECTION_LOST = 204;

	/** QoS：等待应答的毫秒数、最多重发次数. */
	private static final long QOS_TIMEOUT_MS = 3000;
	private static final int QOS_MAX_RETRIES = 2;

	/** 为 true 时把收发的每一行都打到日志里（调试用）. */
	public static volatile boolean configured = false;

	private static final AppSettings INSTANCE = new AppSettings();

	private final Gson gson = new Gson();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;
	private volatile ConnectionEventListener connectionListener;
	private volatile MessageEventListener dataReceiver;
	private volatile QosEventListener qosListener;

	/** 当前连接，未连接时为 null. */
	private volatile Connection connection;
	/** 最近一次登录所用的信息，release 后为 null. */
	private volatile PLoginInfo user;
	/** 服务端已应答登录成功. */
	private volatile boolean loggedIn;
	/** App 层的“已连上”标志（登录成功时置 true，断开时置 false，App 也可自行设置）. */
	private volatile boolean connected;

	/** 等待应答的 QoS 包：fp → 待决项. */
	private final Map<String, Pending> pending = new LinkedHashMap<>();
	/** 最近收到的 QoS 包指纹（去重用）. */
	private final Map<String, Boolean> recentFps = new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > 1000;
		}
	};

	private ScheduledExecutorService timer;

	public static AppSettings getInstance() {
		return INSTANCE;
	}

	/** 初始化：记住 App 的上下文. */
	public void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		this.context = app != null ? app : ctx;
	}

	/** 释放：关闭连接（不发注销包、不回调），清空待决 QoS 包和登录信息. */
	public void release() {
		closeConnection();
		synchronized (pending) {
			pending.clear();
		}
		user = null;
		loggedIn = false;
		connected = false;
	}

	public void setConnectionListener(ConnectionEventListener listener) {
		this.connectionListener = listener;
	}

	public void setDataReceiver(MessageEventListener receiver) {
		this.dataReceiver = receiver;
	}

	/** 设置 QoS 回调（应答到达、丢包）. */
	public void setQosListener(QosEventListener listener) {
		this.qosListener = listener;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** 与 IM 服务器的 TCP 连接是否在线. */
	public boolean isConnectedToServer() {
		return connection != null;
	}

	/** 是否已登录 IM 服务器（在线模式）. */
	public boolean isOnlineMode() {
		return connection != null && loggedIn;
	}

	/** 设备当前是否有可用网络. */
	public boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** 非 Wi-Fi 网络下图片需要缩小加载（省流量）. */
	public boolean isNeedZoomOut() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	/** 当前（最近一次）登录信息，未登录过或已释放时为 null. */
	public PLoginInfo getUser() {
		return user;
	}

	/** 当前登录用户 uid，未登录时为 null. */
	public String getUid() {
		PLoginInfo u = user;
		return u == null ? null : u.getLoginUserId();
	}

	private NetworkInfo activeNetwork() {
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// ------------------------------------------------------------------ 收发

	/**
	 * 连接服务器（已有连接时先关闭）并发出登录包. 在后台线程调用. 登录结果由服务端的 type=6 包经
	 * {@link ConnectionEventListener#onLoginResult(int)} 通知.
	 *
	 * @return 0 表示登录包已发出
	 */
	public int login(PLoginInfo info) {
		closeConnection();
		loggedIn = false;
		user = info;
		Connection c;
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ConfigEntity.getServerHost(), ConfigEntity.serverPort), 5000);
			s.setTcpNoDelay(true);
			c = new Connection(s);
		} catch (IOException e) {
			Log.w(TAG, "连接IM服务器" + ConfigEntity.getServerHost() + ":" + ConfigEntity.serverPort + "失败：" + e.getMessage());
			return ERR_CONNECT_FAILED;
		}
		connection = c;
		startTimer();
		Thread reader = new Thread(() -> readLoop(c), "IMCore-reader");
		reader.setDaemon(true);
		reader.start();
		return write(c, new Protocal(Protocal.TYPE_LOGIN, info.getLoginUserId(), "0", gson.toJson(info), Protocal.genFingerPrint(), false, 0));
	}

	/** 发出一个数据包；QoS 包放入待决列表等待应答. */
	public int send(Protocal p) {
		Connection c = connection;
		if (c == null || !loggedIn)
			return ERR_NOT_CONNECTED;
		if (p.isQoS()) {
			synchronized (pending) {
				pending.put(p.getFp(), new Pending(p));
			}
		}
		return write(c, p);
	}

	/** 发出注销包并关闭连接. */
	public int logout() {
		Connection c = connection;
		if (c == null)
			return ERR_NOT_CONNECTED;
		c.closing = true; // 服务端收到注销包即关闭连接：这是自己结束的，不当作断线（不回调、不重连）
		int code = write(c, new Protocal(Protocal.TYPE_LOGOUT, getUid(), "0", null, Protocal.genFingerPrint(), false, 0));
		closeConnection();
		loggedIn = false;
		connected = false;
		return code;
	}

	private int write(Connection c, Protocal p) {
		String line = p.toLine();
		if (configured)
			Log.d(TAG, ">> " + line);
		try {
			synchronized (c) {
				c.out.write(line);
				c.out.write('\n');
				c.out.flush();
			}
			c.lastWrite = System.currentTimeMillis();
			return 0;
		} catch (IOException e) {
			Log.w(TAG, "发送失败：" + e.getMessage());
			return ERR_WRITE_FAILED;
		}
	}

	private void closeConnection() {
		Connection c = connection;
		connection = null;
		if (c != null) {
			c.closing = true;
			try {
				c.socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void readLoop(Connection c) {
		try {
			String line;
			while ((line = c.in.readLine()) != null) {
				if (configured)
					Log.d(TAG, "<< " + line);
				if (line.trim().isEmpty())
					continue;
				Protocal p;
				try {
					p = Protocal.fromLine(line);
				} catch (RuntimeException e) {
					Log.w(TAG, "无法解析的数据包：" + line);
					continue;
				}
				if (p != null)
					dispatch(c, p);
			}
		} catch (IOException e) {
			if (!c.closing)
				Log.w(TAG, "读取出错：" + e.getMessage());
		}
		onConnectionEnded(c);
	}

	private void dispatch(Connection c, Protocal p) {
		switch (p.getType()) {
			case Protocal.TYPE_LOGIN_RESULT: {
				int code = jsonInt(p.getDataContent(), "code", -1);
				loggedIn = code == 0;
				if (loggedIn)
					connected = true;
				postToMain(() -> {
					ConnectionEventListener l = connectionListener;
					if (l != null)
						l.onLoginResult(code);
				});
				break;
			}
			case Protocal.TYPE_DATA: {
				if (p.isQoS()) {
					write(c, new Protocal(Protocal.TYPE_ACK, getUid(), p.getFrom(), p.getFp(), Protocal.genFingerPrint(), false, 0));
					synchronized (recentFps) {
						if (recentFps.put(p.getFp(), Boolean.TRUE) != null)
							break; // 重复包：已应答，不再交给 App
					}
				}
				postToMain(() -> {
					MessageEventListener l = dataReceiver;
					if (l != null)
						l.onMessageReceived(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu());
				});
				break;
			}
			case Protocal.TYPE_ACK: {
				String fp = p.getDataContent();
				Pending removed;
				synchronized (pending) {
					removed = pending.remove(fp);
				}
				if (removed != null) {
					postToMain(() -> {
						QosEventListener l = qosListener;
						if (l != null)
							l.onMessageAcked(fp);
					});
				}
				break;
			}
			case Protocal.TYPE_KICKOUT: {
				PKickoutInfo info = parse(p.getDataContent(), PKickoutInfo.class);
				closeConnection();
				loggedIn = false;
				connected = false;
				postToMain(() -> {
					ConnectionEventListener l = connectionListener;
					if (l != null)
						l.onKickout(info);
				});
				break;
			}
			case Protocal.TYPE_ERROR: {
				int errorCode = jsonInt(p.getDataContent(), "errorCode", -1);
				JsonObject o = parse(p.getDataContent(), JsonObject.class);
				String errorMsg = (o.has("errorMsg") && !o.get("errorMsg").isJsonNull()) ? o.get("errorMsg").getAsString() : null;
				postToMain(() -> {
					MessageEventListener l = dataReceiver;
					if (l != null)
						l.onError(errorCode, errorMsg);
				});
				break;
			}
			default:
				Log.w(TAG, "未知的数据包类型 type=" + p.getType());
		}
	}

	/** 连接结束：非主动关闭且已登录时通知断开，并把待决 QoS 包作为丢包报告. */
	private void onConnectionEnded(Connection c) {
		if (c.closing)
			return;
		c.closing = true;
		try {
			c.socket.close();
		} catch (IOException ignored) {
		}
		if (connection != c)
			return;
		connection = null;
		boolean wasLoggedIn = loggedIn;
		loggedIn = false;
		connected = false;
		ArrayList<Protocal> lost = new ArrayList<>();
		synchronized (pending) {
			for (Pending pe : pending.values())
				lost.add(pe.packet);
			pending.clear();
		}
		reportLost(lost);
		if (wasLoggedIn) {
			postToMain(() -> {
				ConnectionEventListener l = connectionListener;
				if (l != null)
					l.onDisconnected(ERR_CONNECTION_LOST);
			});
		}
	}

	// ------------------------------------------------------------------ QoS 与心跳

	private synchronized void startTimer() {
		if (timer != null)
			return;
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "IMCore-timer");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	private void tick() {
		try {
			long now = System.currentTimeMillis();
			Connection c = connection;
			ArrayList<Protocal> lost = new ArrayList<>();
			ArrayList<Protocal> resend = new ArrayList<>();
			synchronized (pending) {
				Iterator<Pending> it = pending.values().iterator();
				while (it.hasNext()) {
					Pending pe = it.next();
					if (now - pe.sentAt < QOS_TIMEOUT_MS)
						continue;
					if (pe.retries < QOS_MAX_RETRIES && c != null) {
						pe.retries++;
						pe.sentAt = now;
						resend.add(pe.packet);
					} else {
						it.remove();
						lost.add(pe.packet);
					}
				}
			}
			for (Protocal p : resend)
				write(c, p);
			reportLost(lost);
			if (c != null && loggedIn && now - c.lastWrite >= ConfigEntity.getKeepAliveSeconds() * 1000L)
				write(c, new Protocal(Protocal.TYPE_KEEP_ALIVE, getUid(), "0", null, Protocal.genFingerPrint(), false, 0));
		} catch (RuntimeException e) {
			Log.w(TAG, "QoS检查出错：" + e);
		}
	}

	private void reportLost(ArrayList<Protocal> lost) {
		if (lost.isEmpty())
			return;
		Log.w(TAG, "【QoS】" + lost.size() + "个数据包未收到应答，报告为丢包");
		postToMain(() -> {
			QosEventListener l = qosListener;
			if (l != null)
				l.onMessagesLost(lost);
		});
	}

	// ------------------------------------------------------------------ 工具

	private void postToMain(Runnable r) {
		mainHandler.post(r);
	}

	private <T> T parse(String json, Class<T> cls) {
		try {
			T t = json == null ? null : gson.fromJson(json, cls);
			return t != null ? t : gson.fromJson("{}", cls);
		} catch (RuntimeException e) {
			return gson.fromJson("{}", cls);
		}
	}

	private int jsonInt(String json, String key, int def) {
		JsonObject o = parse(json, JsonObject.class);
		try {
			return o.has(key) ? o.get(key).getAsInt() : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** 一条 TCP 连接. */
	private static final class Connection {
		final Socket socket;
		final BufferedReader in;
		final BufferedWriter out;
		volatile boolean closing;
		volatile long lastWrite = System.currentTimeMillis();

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}
	}

	/** 等待应答的 QoS 包. */
	private static final class Pending {
		final Protocal packet;
		long sentAt = System.currentTimeMillis();
		int retries;

		Pending(Protocal packet) {
			this.packet = packet;
		}
	}
}
