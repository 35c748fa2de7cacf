/*
 * Carries the extra data of a location message: a readable title, a longer description, the file
 * name of a preview image, and latitude and longitude. It is Serializable, so instances can pass
 * through Java serialization, and fromJSON rebuilds one from JSON.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 位置/地图消息的附加数据.
 */
public class LocationMeta implements Serializable {
	// 位置信息的标题（给人看的）
	private String locationTitle;
	// 位置信息复杂描述内容
	private String locationContent;
	// 预览图的文件名
	private String prewviewImgFileName;
	// 经纬度
	private double latitude;
	private double longitude;

	/**
	 * No-argument constructor, so instances can be built empty and filled through the setters.
	 */
	public LocationMeta() {
	}

	/**
	 * Gson maps JSON keys onto field names; for example, {"latitude":1.5} sets only latitude,
	 * leaving the strings null and longitude 0.
	 */
	public static LocationMeta fromJSON(String jsonObject) {
		return new Gson().fromJson(jsonObject, LocationMeta.class);
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLocationContent() {
		return locationContent;
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPrewviewImgFileName() {
		return prewviewImgFileName;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocationContent(String locationContent) {
		this.locationContent = locationContent;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPrewviewImgFileName(String prewviewImgFileName) {
		this.prewviewImgFileName = prewviewImgFileName;
	}
}
