/*
 * Request body shared by registration and password reset, with field names used as json keys. Some
 * fields have only setters, so they are filled purely for serialization. user_uid has a getter and
 * a setter, and Serializable lets the whole object travel in an Intent.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

/**
 * 注册/找回密码的请求数据（以Gson序列化为请求json，json键名即字段名），
 * 注册成功后也经Intent传给注册成功界面。
 */
public class UserRegisterDTO_New implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 注册成功后服务端分配的uid */
	private String user_uid;
	/** 手机号 */
	private String phone;
	/** 国家/地区区号 */
	private String countryCode;
	/** 短信验证码 */
	private String code;
	/** 注册密码 */
	private String user_psw;
	/** 性别："1"男 */
	private String user_sex;
	/** 设备id */
	private String deviceID;
	/** 界面语言标识："1"表示越南语 */
	private String lua;
	/** 找回密码时的新密码 */
	private String password;
	/** 找回密码时再次输入的新密码 */
	private String repassword;

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getUser_psw()
	{
		return user_psw;
	}

	public void setUser_psw(String user_psw)
	{
		this.user_psw = user_psw;
	}

	public void setUser_sex(String user_sex)
	{
		this.user_sex = user_sex;
	}

	public void setDeviceID(String deviceID)
	{
		this.deviceID = deviceID;
	}

	public void setLua(String lua)
	{
		this.lua = lua;
	}

	/**
	 * password and repassword are separate from user_psw. Fields that are never set stay null, and
	 * with Gson's default settings null fields are left out of the json, so one class can build
	 * either request.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setRepassword(String repassword)
	{
		this.repassword = repassword;
	}
}
