/*
 * Stand-in for the IM client SDK: the client's connection settings (server address, port, keep-alive mode).
 * The field names are the ones the app's code assigns.
 */
package net.x52im.mobileimsdk.android.conf;

/**
 * IM 客户端配置.
 */
public class ConfigEntity {

	/** IM 服务器地址：主机名/IP，也可以是 URL（此时取其中的主机名）. */
	public static String serverAddress = "127.0.0.1";

	/** IM 服务器端口. */
	public static int serverPort = 9903;

	/** 心跳间隔（秒）. */
	static volatile int keepAliveSeconds = SenseMode.MODE_10S.seconds;

	/** 与服务器通信的敏感度模式：决定心跳间隔. */
	public enum SenseMode {
		MODE_10S(10);

		final int seconds;

		SenseMode(int seconds) {
			this.seconds = seconds;
		}
	}

	/** 设置通信敏感度模式（心跳间隔）. */
	public static void setSenseMode(SenseMode mode) {
		keepAliveSeconds = mode.seconds;
	}

	/** 当前心跳间隔（秒）. */
	public static int getKeepAliveSeconds() {
		return keepAliveSeconds;
	}

	/** 从 serverAddress 取出主机名：serverAddress 为 URL（如 http://127.0.0.1:8080/api）时取其主机部分. */
	public static String getServerHost() {
		String s = serverAddress == null ? "127.0.0.1" : serverAddress.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0)
			s = s.substring(scheme + 3);
		int end = s.length();
		for (char c : new char[]{'/', ':', '?'}) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end)
				end = i;
		}
		s = s.substring(0, end);
		return s.isEmpty() ? "127.0.0.1" : s;
	}
}
