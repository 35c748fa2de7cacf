/*
 * Read-only update result filled by JSON parsing, with fields matched by name. needUpdate starts
 * as false, and the other fields stay null or 0 when their key is missing.
 */
package com.renvovan.rainbowchat.common.dto;

import java.io.Serializable;

/**
 * 服务端返回的客户端版本更新信息（JSON按字段名解析，键名即字段名）。
 */
public class AutoUpdateInfoFromServer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 是否需要更新 */
	private boolean needUpdate = false;
	/** 最新版APK的版本号 */
	private String latestClientAPKVercionCode;
	/** 最新版APK的文件大小（字节） */
	private long latestClientAPKFileSize;
	/** 最新版APK的下载地址 */
	private String latestClientAPKURL;

	public boolean isNeedUpdate()
	{
		return needUpdate;
	}

	public String getLatestClientAPKVercionCode()
	{
		return latestClientAPKVercionCode;
	}

	/**
	 * Size in bytes, as sent by the server.
	 */
	public long getLatestClientAPKFileSize()
	{
		return latestClientAPKFileSize;
	}

	public String getLatestClientAPKURL()
	{
		return latestClientAPKURL;
	}
}
