/*
 * Holds one gift's catalogue data as plain strings filled through setters, typically from a server
 * row; the price stays text until getPrice converts it, and the validity flag starts as "1".
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

import text.StringUtils;

/**
 * 礼品对象实体类.
 *
 */
public class Gift
{
	/** 礼品的唯一标识码 */
	private String gift_ident;

	/** 礼品名称 */
	private String gift_name;

	/** 礼品的Android版本的资源图片名称 */
	private String res_drawable_id;

	/** 礼品的Android版本的资源提示文本名称 */
	private String res_dialogue;

	/** 礼品价格 */
	private String price;

	/** 是否有效 */
	private String is_valid = "1";


	public String getGift_ident() {
		return gift_ident;
	}

	public String getGift_name() {
		return gift_name;
	}

	public String getIs_valid() {
		return is_valid;
	}

	/**
	 * Converts the stored text on every call with StringUtils.parseInt; the result for a missing
	 * or non-numeric price is whatever that helper returns.
	 */
	public int getPrice() {
		return StringUtils.parseInt(price);
	}

	public String getRes_dialogue() {
		return res_dialogue;
	}

	public String getRes_drawable_id() {
		return res_drawable_id;
	}

	public void setGift_ident(String gift_ident) {
		this.gift_ident = gift_ident;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRes_dialogue(String res_dialogue) {
		this.res_dialogue = res_dialogue;
	}

	public void setRes_drawable_id(String res_drawable_id) {
		this.res_drawable_id = res_drawable_id;
	}
	
}
