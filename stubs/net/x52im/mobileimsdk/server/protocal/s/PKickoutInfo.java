/*
 * Stand-in for the IM client SDK: the kickout packet body (dataContent of a type 7 packet, see Protocal).
 */
package net.x52im.mobileimsdk.server.protocal.s;

/**
 * 被踢信息，JSON 键：code（如 1 表示同一账号在别处登录）.
 */
public class PKickoutInfo {

	private int code;

	public int getCode() {
		return code;
	}
}
