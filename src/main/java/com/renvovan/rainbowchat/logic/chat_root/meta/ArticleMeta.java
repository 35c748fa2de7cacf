/*
 * Carries article or web-share data for a chat message: fromJSON turns JSON text into an instance
 * with Gson, and getters and setters expose the five string fields. Keys other than the field
 * names are ignored, and missing keys leave their fields null.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 文章/图文分享消息（msgType=9）的附加数据，也是H5页面分享时传来的JSON数据。
 * <p>JSON的key与字段名一致：title、content、cover、url、type。</p>
 */
public class ArticleMeta implements Serializable {
	/** 标题 */
	private String title;
	/** 摘要内容 */
	private String content;
	/** 封面图URL */
	private String cover;
	/** 文章链接 */
	private String url;
	/** 分享类型（如"2"网页、"3"文章） */
	private String type;

	/**
	 * 从JSON文本解析出文章数据，内容不是合法JSON时返回null。
	 */
	public static ArticleMeta fromJSON(String jsonOfArticleMeta) {
		try {
			// Gson fills the fields by reflection; a null input yields null, and malformed JSON
			// throws, which is turned into null below.
			return new Gson().fromJson(jsonOfArticleMeta, ArticleMeta.class);
		} catch (Exception e) {
			// Every parse failure maps to null, so callers must check for null before reading
			// fields.
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCover() {
		return cover;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	// fastjson（JSON.parseObject）通过以下setter填充字段

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}
}
