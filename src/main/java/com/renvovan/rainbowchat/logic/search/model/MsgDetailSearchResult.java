/*
 * Extends the summary result with the sender's id and display name for a single hit message;
 * MsgDetailViewHolder may replace that display name with self, friend or guest data when binding.
 */
package com.renvovan.rainbowchat.logic.search.model;

/**
 * 显示消息结果时的数据定义。
 */
public class MsgDetailSearchResult
		extends MsgSummarySearchResult
{
	/**
	 * 消息的sender id.
	 */
	private String senderId = null;
	/**
	 * 消息的sender显示名.
	 */
	private String senderDisplayName = null;

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	@Override
	public String toString() {
		// Unlike the parent's toString, this one leaves out fp.
		return "[chatType="+chatType+", resultCount="+resultCount+", dataId="+dataId+", senderId="+senderId+", senderDisplayName="+senderDisplayName+", date="+date+", text="+text+"]";
	}
}
