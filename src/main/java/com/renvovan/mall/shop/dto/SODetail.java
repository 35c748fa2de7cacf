/*
 * Holds one order line as strings and works out its amount when the server gave none.
 * getPurchase_amount() prefers the stored amount and otherwise multiplies price by quantity
 * exactly with BigDecimal. isEvaludated() turns the evaluation flag into a boolean.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单明细（购物车中的一条商品）（服务端数据按字段名转换，键名即字段名）。
 */
public class SODetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 订单明细id */
	private String so_detail_id;
	/** 商品id */
	private String device_id;
	/** 颜色id */
	private String color_id;
	/** 颜色描述 */
	private String color_desc;
	/** 购买数量 */
	private String purchase_quantity;
	/** 购买单价 */
	private String purchase_price;
	/** 金额 */
	private String purchase_amount;
	/** 是否已评价："1"是 */
	private String is_evaluate;

	public String getSo_detail_id()
	{
		return so_detail_id;
	}

	public String getDevice_id()
	{
		return device_id;
	}

	public void setDevice_id(String device_id)
	{
		this.device_id = device_id;
	}

	public String getColor_id()
	{
		return color_id;
	}

	public void setColor_id(String color_id)
	{
		this.color_id = color_id;
	}

	public String getColor_desc()
	{
		return color_desc;
	}

	public void setColor_desc(String color_desc)
	{
		this.color_desc = color_desc;
	}

	public String getPurchase_quantity()
	{
		return purchase_quantity;
	}

	public void setPurchase_quantity(String purchase_quantity)
	{
		this.purchase_quantity = purchase_quantity;
	}

	public String getPurchase_price()
	{
		return purchase_price;
	}

	public void setPurchase_price(String purchase_price)
	{
		this.purchase_price = purchase_price;
	}

	/**
	 * 金额：服务端给出时直接返回，否则按“单价×数量”计算（如购物车中本地新建的明细）。
	 */
	public String getPurchase_amount()
	{
		// A blank or whitespace-only stored amount counts as missing, so lines built locally fall
		// through to the calculation.
		if (purchase_amount != null && purchase_amount.trim().length() > 0)
			return purchase_amount;
		try
		{
			// Both strings are trimmed first. For example, price "12.50" and quantity "3" give
			// "37.50", because the product keeps two decimal places, and toPlainString() avoids
			// exponent notation.
			BigDecimal price = new BigDecimal(purchase_price.trim());
			BigDecimal quantity = new BigDecimal(purchase_quantity.trim());
			return price.multiply(quantity).toPlainString();
		}
		catch (Exception e)
		{
			// 单价或数量为空、不是数字
			return "0";
		}
	}

	/**
	 * 本条明细是否已评价。
	 */
	public boolean isEvaludated()
	{
		// Comparing from the literal makes a null flag return false, and so does any value other
		// than "1".
		return "1".equals(is_evaluate);
	}

	public void setIs_evaluate(String is_evaluate)
	{
		this.is_evaluate = is_evaluate;
	}
}
