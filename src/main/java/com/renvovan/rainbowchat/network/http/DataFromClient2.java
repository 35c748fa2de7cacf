/*
 * Serializable request envelope for HTTP calls. It carries processor, job dispatch and action ids,
 * a token, old and new payloads, an input flag, a device type and a client version string. Setters
 * for the ids and payloads return this for chaining, while the token, device, version and
 * input-flag setters return void. createWithVersion, and its alias n, fill the version from
 * AppInfo.
 */
package com.renvovan.rainbowchat.network.http;

import android.text.TextUtils;

import app.login.AppInfo;

import java.io.Serializable;

public class DataFromClient2 implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 336408924788567851L;
	
	protected boolean doInput = true;

	/**
	 * The three ids all start at -9999999, so a request that never sets one carries that value.
	 */
	protected int processorId = -9999999;

	protected int jobDispatchId = -9999999;

	protected int actionId = -9999999;

	protected String token = null;

	protected Object oldData;

	protected Object newData;

	/**
	 * 客户端版本号
	 */
	private String v;
	/**
	 * 设备类型
	 */
	protected int device = -1;


	public int getActionId() {
		return actionId;
	}

	public int getDevice() {
		return device;
	}

	public int getJobDispatchId() {
		return jobDispatchId;
	}

	public Object getNewData() {
		return newData;
	}

	public Object getOldData() {
		return oldData;
	}

	public int getProcessorId() {
		return processorId;
	}

	public String getToken() {
		return token;
	}

	public String getV() {
		return v;
	}

	public boolean isDoInput() {
		return doInput;
	}

	public DataFromClient2 setActionId(int controlId) {
		this.actionId = controlId;
		return this;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setDoInput(boolean doInput) {
		this.doInput = doInput;
	}

	public DataFromClient2 setJobDispatchId(int jobId) {
		this.jobDispatchId = jobId;
		return this;
	}

	public DataFromClient2 setNewData(Object newData) {
		this.newData = newData;
		return this;
	}

	public DataFromClient2 setOldData(Object oldData) {
		this.oldData = oldData;
		return this;
	}

	public DataFromClient2 setProcessorId(int processorId) {
		this.processorId = processorId;
		return this;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setV(String v) {
		this.v = v;
	}

	/**
	 * 同{@link #createWithVersion()}：创建一个携带版本号的DataFromClient。
	 */
	public static DataFromClient2 n(){
		return createWithVersion();
	}

	/**
	 * 创建一个携带版本号的DataFromClient
	 */
	public static DataFromClient2 createWithVersion(){
		// Worked example: versionName "2.3.1" with versionCode 45 gives "23145". The dots are
		// removed and the code is appended unpadded. A null versionName skips the replace and
		// concatenates as "null45".
		DataFromClient2 dfc2 = new DataFromClient2();
		String versionName = AppInfo.getVersionName();
		if (!TextUtils.isEmpty(versionName)) {
			versionName = versionName.replace(".", "");
		}

		dfc2.setV(versionName + AppInfo.getVersionCode());
		return dfc2;
	}
}
