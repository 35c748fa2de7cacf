/*
 * Reply snapshot: a Message extended with the replied-to sender's uid and display name, both plain
 * fields set by callers.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import java.io.Serializable;

/**
 * 消息回复功能中被回复消息（或回复内容）的快照。
 * <p>在 {@link Message} 的基础上多保存了被回复消息发送者的uid和显示名，随 {@link ReplyMeta}
 * 以JSON形式在回复消息中传输。</p>
 */
public class CMessage extends Message implements Serializable {
	/** 被回复消息的发送者uid */
	private String uid;
	/** 被回复消息发送者的显示名 */
	private String name;

	/**
	 * The no-argument constructor allows an empty instance to be created before its fields are
	 * set.
	 */
	public CMessage() {
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
