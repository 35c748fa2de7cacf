/*
 * Plain login bean with getters and setters only. Every field is null until set, and nothing here
 * validates or transforms the values. The fields are protected, so subclasses can read and write
 * them directly.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 客户端登陆时提交给服务端的登陆信息（以JSON形式发送，键名即字段名）。
 */
public class LoginInfo2 implements Serializable
{
	/**
	 * Java serialization accepts a stored stream only while this value matches the class that
	 * reads it.
	 */
	private static final long serialVersionUID = 1L;

	/** 登陆名（uid、邮箱或手机号） */
	protected String loginName;
	/** 登陆密码 */
	protected String loginPsw;
	/** 设备基本信息（JSON） */
	protected String deviceInfo;
	/** 客户端类型："0"表示Android */
	protected String osType;
	/** 客户端版本号 */
	protected String clientVersion;
	/** 设备id */
	protected String deviceID;

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public String getLoginPsw()
	{
		return loginPsw;
	}

	public void setLoginPsw(String loginPsw)
	{
		// The password is stored exactly as given; no hashing or encoding happens in this class.
		this.loginPsw = loginPsw;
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

	public String getClientVersion()
	{
		return clientVersion;
	}

	public void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public String getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(String deviceID)
	{
		this.deviceID = deviceID;
	}
}
