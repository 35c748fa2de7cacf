/*
 * Adds a held count to the gift fields so a backpack entry can record how many of one gift the
 * user owns. cloneFromGift builds an entry from a catalogue gift with the count at zero, ready for
 * callers to increment.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

/**
 * 背包中的礼物Entity类。
 *
 * 继承自Gift
 * 
 */
public class GiftInPackage extends Gift
{
	/**
	 * 背包中礼物的数量（新创建的都为 0）. 
	 */
	private int quantity = 0;
	
	/**
	 * 将Gift转成GiftInPackage.
	 * @param gift 要转成的Gift
	 * @return 转换后的GiftInPackage，注意它的数量quantity属性默认为0。
	 */
	public static GiftInPackage cloneFromGift(Gift gift)
	{
		GiftInPackage gip = new GiftInPackage();
		gip.setGift_ident(gift.getGift_ident());
		gip.setGift_name(gift.getGift_name());
		gip.setIs_valid(gift.getIs_valid());
		// Price passes through getPrice's int conversion and back to text, so the copy holds the
		// numeric form. res_dialogue is not carried over.
		gip.setPrice(String.valueOf(gift.getPrice()));
		gip.setQuantity(0);
		gip.setRes_drawable_id(gift.getRes_drawable_id());
		return gip;
	}
	
	/**
	 * New object. 
	 */
	public GiftInPackage(){}


	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
