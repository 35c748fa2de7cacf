/*
 * Holds one gift's configuration as plain text fields: identifier, display name, validity flag
 * (default "1"), price, dialogue text and drawable resource name. Getters and setters move these
 * values in and out, and only the price is converted when it is read.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import com.selsatec.epc.common.util.CommonUtils;

/**
 * 礼物Entity类。
 *
 */
public class Gift
{
	/**
	 * 礼物的唯一标识. 
	 */
    private String gift_ident;
    /**
     * 礼物名称，用于在界面上显示给用户. 
     */
    private String gift_name;
    /**
     * 礼物是否生效的标识。1表示生效，0为失效。默认为1生效. 
     */
    private String is_valid = "1";
    /**
     * 当向好友发送该礼物时将需支付的价格. 
     */
    private String price;
    /**
     *  该礼物的文本配音（实质是好友收到该礼物时在消息列表中所显示的文本信息）. 
     */
    private String res_dialogue;
    /**
     * 该礼物将显示出的图片的资源id（本质是个String，用它的字符名称匹配资源）.
     */
    private String res_drawable_id;
    
    /**
     * New object. 
     */
    public Gift(){}
    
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
	 * Price is kept as the raw text it was set with and is converted to an int by
	 * CommonUtils.getIntValue on every call, so setPrice stores the server string unchanged.
	 */
	public int getPrice() {
		return CommonUtils.getIntValue(price);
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
