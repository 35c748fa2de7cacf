/*
 * Bean for one row of the received-gift history list, filled and read only through getters and
 * setters. Every value is held as a String exactly as delivered, including the uids, the price and
 * both times. No parsing happens here, so callers must convert price or time themselves, and any
 * field may be null when the source left it out.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

/**
 * 礼品收取历史记录实体类（礼品历史列表的一行）.
 */
public class GiftHistory
{
	/** 收礼记录id */
	private String my_gift_rec_id;
	/** 收礼人uid */
	private String user_uid;
	/** 送礼人uid */
	private String from_user_uid;
	/** 收取时间 */
	private String get_time;
	/** 收取时间（时间戳，列表显示用） */
	private String get_time2;
	/** 来源消费记录id */
	private String src_consume_id;
	/** 礼品的唯一标识码 */
	private String gift_ident;
	/** 送礼人昵称 */
	private String friendNickName;
	/** 礼品价格 */
	private String price;
	/** 礼品的Android版本的资源图片名称 */
	private String res_drawable_id;

	public String getMy_gift_rec_id() { return my_gift_rec_id; }
	public void setMy_gift_rec_id(String my_gift_rec_id) { this.my_gift_rec_id = my_gift_rec_id; }
	public String getUser_uid() { return user_uid; }
	public void setUser_uid(String user_uid) { this.user_uid = user_uid; }
	public String getFrom_user_uid() { return from_user_uid; }
	public void setFrom_user_uid(String from_user_uid) { this.from_user_uid = from_user_uid; }
	public String getGet_time() { return get_time; }
	public void setGet_time(String get_time) { this.get_time = get_time; }
	/**
	 * get_time2 holds the receive moment as a timestamp string for list display, separate from
	 * get_time, so callers format it themselves.
	 */
	public String getGet_time2() { return get_time2; }
	public void setGet_time2(String get_time2) { this.get_time2 = get_time2; }
	public String getSrc_consume_id() { return src_consume_id; }
	public void setSrc_consume_id(String src_consume_id) { this.src_consume_id = src_consume_id; }
	public String getGift_ident() { return gift_ident; }
	public void setGift_ident(String gift_ident) { this.gift_ident = gift_ident; }
	public String getFriendNickName() { return friendNickName; }
	public void setFriendNickName(String friendNickName) { this.friendNickName = friendNickName; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	/**
	 * res_drawable_id is a resource name, not a numeric id, so the image has to be looked up by
	 * that name.
	 */
	public String getRes_drawable_id() { return res_drawable_id; }
	public void setRes_drawable_id(String res_drawable_id) { this.res_drawable_id = res_drawable_id; }
}
