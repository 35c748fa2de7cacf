/*
 * Mutable bean for one conversation that matched a local message search: its chat type, hit count,
 * data id, and the time and text of a hit, plus message type and fp. MsgSummaryViewHolder shows
 * the date and text only when the count is 1. It reads the data id as a user uid for single chat
 * and as a group id otherwise.
 */
package com.renvovan.rainbowchat.logic.search.model;

import java.io.Serializable;

/**
 * 显示消息结果概要类的数据定义。
 */
public class MsgSummarySearchResult
		implements Serializable
{
	/** 本地搜索命中消息类别的 单聊回话. */
	public static final int SEARCH_RESULT_CHAT_TYPE_SINGLE = 0;
	/** 本地搜索命中消息类别的 群聊回话. */
	public static final int SEARCH_RESULT_CHAT_TYPE_SGROUP = 1;

	/**
	 * 命中消息所在聊天回话类型（单聊、群聊）.
	 *
	 * @see #SEARCH_RESULT_CHAT_TYPE_SINGLE
	 * @see #SEARCH_RESULT_CHAT_TYPE_SGROUP
	 */
	protected int chatType = -1;
	/**
	 * 搜索结果的条目数，默认为0。
	 */
	protected int resultCount = 0;
	/**
	 * 搜索结果数据id。
	 */
	protected String dataId = null;
	/**
	 * 搜索结果的消息时间。
	 */
	protected long date;
	/**
	 * 搜索结果的消息内容。
	 */
	protected String text;

	/**
	 * 消息的指纹特征码。
	 */
	private String fp = null;

	/**
	 * 消息类型。
	 */
	private int msgType = 0;

	/**
	 * Returns -1 until set. That value matches neither constant, so MsgSummaryViewHolder's else
	 * branch treats an unset type as group chat.
	 */
	public int getChatType() {
		return chatType;
	}

	public String getDataId() {
		return dataId;
	}

	public long getDate() {
		return date;
	}

	public String getFp() {
		return fp;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getResultCount() {
		return resultCount;
	}

	public String getText() {
		return text;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setFp(String fp) {
		this.fp = fp;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "[chatType="+ chatType+", resultCount="+resultCount+", dataId="+dataId+", date="+date+", text="+text+", fp="+fp+"]";
	}
}
