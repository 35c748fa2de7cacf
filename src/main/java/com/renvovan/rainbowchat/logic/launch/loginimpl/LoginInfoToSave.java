/*
 * Holds the login name, password and auto-login flag that are saved locally, and converts them to
 * and from a JSON string with Gson; a bean built through the constructor starts with auto-login
 * on.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 本地登录信息序列化保存的对像实体。
 * 
 *
 */
// 以json方式序列化和反序化（bean中的属性不能被混淆，否则json反序化时解析不到属性）。
public class LoginInfoToSave implements Serializable {
	/** 日志对象 */
	public static final String TAG = LoginInfoToSave.class.getSimpleName();
	/** 登录用户名 */
	private String loginName = null;
	/** 登录密码 */
	private String loginPsw = null; 
	/** 是否自动登录（true表示自动登录，否则不自动登录） */
	private boolean autoLogin = true;
	
	/** 构造器 */
	public LoginInfoToSave(String loginName, String loginPsw) {
		this.loginName = loginName;
		this.loginPsw = loginPsw;
	}
	
	/** json->bean映射防护方法 */
	public static LoginInfoToSave fromJSON(String jsonObj) {
		try {
			// A parse failure is logged and turned into a null result, so callers must check for
			// null rather than catch an exception.
			return new Gson().fromJson(jsonObj, LoginInfoToSave.class);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		return null;
	}
	
	/** bean->json映射方法 */
	public static String toJSON(LoginInfoToSave bean) {
		// Field names become the JSON keys, so renaming a field stops earlier saved strings from
		// filling that field.
		return new Gson().toJson(bean);
	}
	
	public String getLoginName() {
		return loginName;
	}

	public String getLoginPsw() {
		return loginPsw;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}
}
