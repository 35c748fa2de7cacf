/*
 * Stand-in for the IM client SDK: the login packet body (dataContent of a type 1 packet, see Protocal).
 */
package net.x52im.mobileimsdk.server.protocal.c;

/**
 * 登录信息：用户 uid、登录 token 和额外信息（App 传入的是设备 id）.
 * JSON 键：loginUserId、loginToken、extra.
 */
public class PLoginInfo {

	private String loginUserId;
	private String loginToken;
	private String extra;

	public PLoginInfo(String loginUserId, String loginToken, String extra) {
		this.loginUserId = loginUserId;
		this.loginToken = loginToken;
		this.extra = extra;
	}

	public String getLoginUserId() {
		return loginUserId;
	}
}
