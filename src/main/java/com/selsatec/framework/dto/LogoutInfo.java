/*
 * Plain bean holding the uid, device info and client type sent on logout. All fields start null,
 * and nothing validates them.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 客户端注销时提交给服务端的信息（由fastjson按getter序列化为JSON发送）。
 */
public class LogoutInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 注销的用户uid */
	private String uid;
	/** 设备信息 */
	private String deviceInfo;
	/** 客户端类型："0"表示Android */
	private String osType;

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getDeviceInfo()
	{
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public String getOsType()
	{
		return osType;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}
}
