/*
 * Stand-in for the IM client SDK: the packet sent between the app and the IM server.
 * Written from the app's call sites only.
 */
package net.x52im.mobileimsdk.server.protocal;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * IM 通信数据包.
 * <p>
 * 线路格式（客户端与 stubs/ 中的 IM 服务端共用）：TCP 长连接，UTF-8，每个数据包是一行 JSON，以 '\n' 结尾
 * （JSON 内不含换行）。字段（缺省字段按默认值处理）：
 * <pre>
 *   "type"        int     包类型，见下表
 *   "from"        String  发送者 uid（服务端发出的系统包为 "0"）
 *   "to"          String  接收者 uid；"0" 表示发给服务端本身（各种指令/群消息由服务端转发）
 *   "dataContent" String  内容（普通数据包为 App 自已的 JSON/文本；其它包见下表）
 *   "fp"          String  指纹码（包的唯一 id，UUID），QoS 和应答包用它对应
 *   "QoS"         boolean true 表示发送方等待对方的应答包（type=3）
 *   "typeu"       int     App 层的业务类型（仅 type=2 有意义，如 0 文本、45 群消息、777 异地登录…）
 * </pre>
 * 包类型 type：
 * <pre>
 *   1 登录      客户端→服务端  dataContent = {"loginUserId":"..","loginToken":"..","extra":".."}（PLoginInfo）
 *   6 登录结果  服务端→客户端  dataContent = {"code":0}，0 表示成功，其它为失败码；失败后服务端关闭连接
 *   2 普通数据  双向          from/to/dataContent/fp/QoS/typeu；服务端把它转给 to（离线则保存，上线后再发）
 *   3 应答      双向          dataContent = 被应答包的 fp；收到 QoS=true 的 type=2 包的一方必须回此包
 *                             （服务端收下客户端的 QoS 包后即回应答，客户端收到服务端投递的 QoS 包后也回应答）
 *   4 注销      客户端→服务端  from = 当前 uid；发完后客户端关闭连接
 *   5 心跳      客户端→服务端  每隔 SenseMode 规定的秒数发一次，服务端可不回
 *   7 被踢      服务端→客户端  dataContent = {"code":1}（PKickoutInfo），之后服务端关闭连接
 *   8 错误      服务端→客户端  dataContent = {"errorCode":n,"errorMsg":".."}
 * </pre>
 * QoS：客户端发出 QoS=true 的包后 3 秒内未收到应答则重发（同一 fp），最多重发 2 次，仍无应答则作为丢包报告给 App。
 * 收到重复 fp 的 QoS 包时仍回应答，但不再交给 App.
 */
public class Protocal {

	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_DATA = 2;
	public static final int TYPE_ACK = 3;
	public static final int TYPE_LOGOUT = 4;
	public static final int TYPE_KEEP_ALIVE = 5;
	public static final int TYPE_LOGIN_RESULT = 6;
	public static final int TYPE_KICKOUT = 7;
	public static final int TYPE_ERROR = 8;

	private static final Gson GSON = new Gson();

	private int type;
	private String from = "0";
	private String to = "0";
	private String dataContent;
	private String fp;
	private boolean QoS;
	private int typeu;

	public Protocal(int type, String from, String to, String dataContent, String fp, boolean qos, int typeu) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.dataContent = dataContent;
		this.fp = fp;
		this.QoS = qos;
		this.typeu = typeu;
	}

	/** 生成一个新的数据包指纹码（全局唯一）. */
	public static String genFingerPrint() {
		return UUID.randomUUID().toString();
	}

	/** 编码为一行（不含结尾换行）. */
	public String toLine() {
		return GSON.toJson(this);
	}

	/** 从一行解码. */
	public static Protocal fromLine(String line) {
		return GSON.fromJson(line, Protocal.class);
	}

	public int getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getDataContent() {
		return dataContent;
	}

	public String getFp() {
		return fp;
	}

	public boolean isQoS() {
		return QoS;
	}

	public int getTypeu() {
		return typeu;
	}
}
