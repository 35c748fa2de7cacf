/*
 * Business-card payload: the constructor builds one from a uid and nickname, and fromJSON rebuilds
 * it from message text with Gson, returning null when parsing fails. Both fields are set only at
 * construction or parsing and are read through getters.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 名片消息（msgType=7）的附加数据：被发送的用户的uid和昵称。
 * <p>以JSON文本形式作为消息内容传输，JSON的key与字段名一致（uid、nickName）。</p>
 */
public class ContactMeta implements Serializable {
	/** 名片对应用户的uid */
	private String uid;
	/** 名片对应用户的昵称 */
	private String nickName;

	public ContactMeta(String uid, String nickName) {
		this.uid = uid;
		this.nickName = nickName;
	}

	/**
	 * 从消息内容的JSON文本解析出名片数据，内容不是合法JSON时返回null。
	 */
	public static ContactMeta fromJSON(String jsonOfContactMeta) {
		try {
			// Gson returns null for null input and ignores keys other than uid and nickName;
			// malformed text throws and is mapped to null below.
			return new Gson().fromJson(jsonOfContactMeta, ContactMeta.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}
}
