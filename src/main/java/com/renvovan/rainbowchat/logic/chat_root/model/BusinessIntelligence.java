/*
 * Snapshot of device and environment data taken once in the constructor: model, manufacturer, OS
 * release and SDK level from Build, screen size and density from the context's display metrics,
 * and the default locale. Every field is final and exposed only by getters, so an instance never
 * changes after it is built.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * BI帮助类：登录时随登录信息一起提交的手机硬件设备和运行环境基本信息。
 * <p>以JSON（fastjson按getter序列化）存入登录信息的deviceInfo字段。</p>
 */
public class BusinessIntelligence {
	/** 手机型号 */
	private final String model;
	/** 手机厂商 */
	private final String manufacturer;
	/** Android系统版本 */
	private final String osVersion;
	/** Android SDK版本号 */
	private final int sdkInt;
	/** 屏幕宽高（像素） */
	private final int screenWidth;
	private final int screenHeight;
	/** 屏幕密度 */
	private final float density;
	/** 系统语言，如zh-CN */
	private final String language;

	public BusinessIntelligence(Context context) {
		this.model = Build.MODEL;
		this.manufacturer = Build.MANUFACTURER;
		this.osVersion = Build.VERSION.RELEASE;
		this.sdkInt = Build.VERSION.SDK_INT;
		// The pixel sizes follow the current configuration, so width and height are swapped when
		// the object is built in landscape.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.density = dm.density;
		Locale locale = Locale.getDefault();
		// Example: language zh with country CN gives "zh-CN"; a locale with no country gives
		// "zh-", keeping the trailing dash.
		this.language = locale.getLanguage() + "-" + locale.getCountry();
	}

	// 以下getter由fastjson序列化时调用

	public String getModel() {
		return model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public int getSdkInt() {
		return sdkInt;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getDensity() {
		return density;
	}

	public String getLanguage() {
		return language;
	}
}
