/*
 * Holds the login details kept on the device (login name, password, auto-login flag, login type,
 * phone country code and number) and converts them to and from a JSON string with Gson. fromJSON
 * logs a parse failure and returns null instead of throwing, so callers must check for null.
 * autoLogin is not a constructor argument; it keeps its default of true until setAutoLogin changes
 * it.
 */
package com.renvovan.rainbowchat.logic.main.loginimpl;

import com.google.gson.Gson;

import app.util.AppLog;

import java.io.Serializable;

/**
 * 本地保存的登陆信息（以JSON形式存取）。
 */
public class LoginInfoToSave implements Serializable 
{
	public final static String TAG = LoginInfoToSave.class.getSimpleName();

	/** 本地保存的【用户登陆ID】 */
	private String loginName = null;
	/** 本地保存的【用户登陆密码】 */
	private String loginPsw = null;
	/** 本地保存的【是否自动登陆】（默认值为：true）*/
	private boolean autoLogin = true;
	
	/** 本地保存的【用户登录类型】 */
	private int loginType = 0;
	/** 本地保存的【用户手机号码国家区号】 */
	private String countryCode = "";
	/** 本地保存的【用户手机号码】 */
	private String phone;

	/**
	 * autoLogin is not set here and keeps its field default of true; countryCode takes whatever is
	 * passed, which replaces its "" default even when the argument is null.
	 */
	public LoginInfoToSave(String loginName, String loginPsw, int loginType, String countryCode, String phone) {
		super();
		this.loginName = loginName;
		this.loginPsw = loginPsw;
		this.loginType = loginType;
		this.countryCode = countryCode;
		this.phone = phone;
	}

	public static LoginInfoToSave fromJSON(String jsonStr) 
	{
		LoginInfoToSave dto = null;
		try
		{
			// Gson returns null for a null or empty jsonStr without throwing, so a null result can
			// come from either this line or the catch below.
			dto = new Gson().fromJson(jsonStr, LoginInfoToSave.class);
		}
		catch (Exception e)
		{
			// Malformed JSON ends up here: the message is logged and null is returned in place of
			// an exception.
			AppLog.logError(TAG, e.getMessage());
			dto = null;
		}
		
		return dto;
	}
	
	public static String toJSON(LoginInfoToSave dto) 
	{
		// A null dto serializes to the JSON text "null" rather than throwing.
		return new Gson().toJson(dto);
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPsw() {
		return loginPsw;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getPhone() {
		return phone;
	}
	

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
