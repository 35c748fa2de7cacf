/*
 * Stand-in for the audio/video call SDK (device SDK, not served): the local call account.
 * Plain stand-in that lets the app's code run.
 */
package net.x52im.rainbowav.sdk;

/**
 * 音视频通话账号.
 */
public class AccountManager {

	/** 本机在通话 SDK 中的账号（即本人的 uid）. */
	public static long myAccount;
}
