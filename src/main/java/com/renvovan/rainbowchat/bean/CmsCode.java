/*
 * Request holder for sending or verifying an SMS code. The caller sets country code, phone and
 * business type, plus the code when verifying, and Gson writes the fields under their own names.
 * Only setters are declared.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

/**
 * 短信验证码请求数据：发送验证码（businessType为"REGISTER"注册、"REPASSWORD"找回密码）或校验验证码（带code）。
 * 以Gson序列化为请求json，json键名即字段名。
 */
public class CmsCode implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 国家/地区区号 */
	private String countryCode;
	/** 手机号 */
	private String phone;
	/** 业务类型 */
	private String businessType;
	/** 用户输入的验证码 */
	private String code;

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setBusinessType(String businessType)
	{
		this.businessType = businessType;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
