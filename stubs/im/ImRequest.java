/*
 * Stand-in for the IM client SDK: the requests the app sends to the IM server (login, logout, data).
 * One class for the names the app imports as im.ImRequest and imrequest.ImRequest.
 * The work is done by settings.AppSettings; the wire format is in
 * net.x52im.mobileimsdk.server.protocal.Protocal.
 */
package im;

import android.os.Handler;
import android.os.Looper;

import net.x52im.mobileimsdk.server.protocal.Protocal;
import net.x52im.mobileimsdk.server.protocal.c.PLoginInfo;

import settings.AppSettings;

/**
 * IM 请求.
 */
public class ImRequest {

	private static final ImRequest INSTANCE = new ImRequest();

	public static ImRequest getInstance() {
		return INSTANCE;
	}

	/** 发出注销包并断开连接（在后台线程调用）. @return 0 表示已发出 */
	public int sendLogout() {
		return AppSettings.getInstance().logout();
	}

	/**
	 * 发送一个普通数据包（type=2），from 为当前登录用户（在后台线程调用）.
	 *
	 * @param toId        接收者 uid，"0" 表示发给服务端
	 * @param dataContent 内容
	 * @param qos         是否要求应答（无应答则重发，最后作为丢包报告）
	 * @param fingerPrint 指纹码，null 时新生成
	 * @param typeu       App 层业务类型
	 * @return 0 表示已写入 socket
	 */
	public int sendData(String toId, String dataContent, boolean qos, String fingerPrint, int typeu) {
		AppSettings core = AppSettings.getInstance();
		String fp = fingerPrint != null ? fingerPrint : Protocal.genFingerPrint();
		return core.send(new Protocal(Protocal.TYPE_DATA, core.getUid(), toId, dataContent, fp, qos, typeu));
	}

	/**
	 * 登录请求：在后台线程连接服务器并发出登录包，然后在主线程以结果码回调 {@link #onResult(int)}
	 * （0 表示登录包已发出；服务端的登录应答另经 ConnectionEventListener#onLoginResult 通知）.
	 */
	public abstract static class LoginRequest {

		private final PLoginInfo loginInfo;

		public LoginRequest(PLoginInfo loginInfo) {
			this.loginInfo = loginInfo;
		}

		protected abstract void onResult(int requestCode);

		public void execute() {
			Handler main = new Handler(Looper.getMainLooper());
			Thread t = new Thread(() -> {
				int code = AppSettings.getInstance().login(loginInfo);
				main.post(() -> onResult(code));
			}, "IMCore-login");
			t.setDaemon(true);
			t.start();
		}
	}
}
