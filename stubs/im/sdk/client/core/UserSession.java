/*
 * Stand-in for the IM client SDK: the current IM login session, read from settings.AppSettings.
 */
package im.sdk.client.core;

import settings.AppSettings;

/**
 * 当前 IM 登录会话.
 */
public class UserSession {

	private static final UserSession INSTANCE = new UserSession();

	public static UserSession getInstance() {
		return INSTANCE;
	}

	/** 当前登录 IM 的用户 uid，未登录时为 null. */
	public String getUserId() {
		return AppSettings.getInstance().getUid();
	}
}
