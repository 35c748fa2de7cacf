package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

/**
 * 背包中的礼品对象实体类（在{@link Gift}的基础上多了持有数量）。
 */
public class GiftInPackage extends Gift
{
	/** 背包中该礼品的数量（新创建的都为0） */
	private int quantity = 0;

	/**
	 * 将Gift转成GiftInPackage.
	 *
	 * @param gift 要转换的礼品
	 * @return 转换后的GiftInPackage，注意它的数量quantity默认为0，由调用者累加
	 */
	public static GiftInPackage cloneFromGift(Gift gift)
	{
		GiftInPackage gip = new GiftInPackage();
		gip.setGift_ident(gift.getGift_ident());
		gip.setGift_name(gift.getGift_name());
		gip.setIs_valid(gift.getIs_valid());
		gip.setPrice(String.valueOf(gift.getPrice()));
		gip.setQuantity(0);
		gip.setRes_drawable_id(gift.getRes_drawable_id());
		return gip;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
}
