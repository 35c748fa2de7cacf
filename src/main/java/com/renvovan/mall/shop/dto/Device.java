/*
 * Holds one product from the server as strings, plus one nested Feature for its home-page image,
 * and exposes them through getters only. Prices and the sex flag stay text, so any arithmetic or
 * comparison needs parsing first, and a field that is never set stays null.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;

/**
 * 商品信息（服务端数据按字段名转换，键名即字段名）。
 */
public class Device implements Serializable
{
	/**
	 * Stays at 1L, because Java serialization rejects a stored object whose recorded version
	 * differs from this value.
	 */
	private static final long serialVersionUID = 1L;

	/** 商品id */
	private String device_id;
	/** 商品简称 */
	private String device_short_name;
	/** 商品描述 */
	private String device_desc;
	/** 售价 */
	private String sale_price;
	/** 参考价 */
	private String reference_price;
	/** 售价币种 */
	private String sale_currency_type;
	/** 适用性别："1"男，"0"女 */
	private String for_sex;
	/** 基本信息（多条以"|"分隔） */
	private String device_basic_info;
	/** 销售信息（多条以"|"分隔） */
	private String device_sale_info;
	/** 首页展示的特色图片 */
	private Feature feature;

	public String getDevice_id()
	{
		return device_id;
	}

	public String getDevice_short_name()
	{
		return device_short_name;
	}

	public String getDevice_desc()
	{
		return device_desc;
	}

	public String getSale_price()
	{
		return sale_price;
	}

	public String getReference_price()
	{
		return reference_price;
	}

	public String getSale_currency_type()
	{
		return sale_currency_type;
	}

	public String getFor_sex()
	{
		return for_sex;
	}

	public String getDevice_basic_info()
	{
		return device_basic_info;
	}

	public String getDevice_sale_info()
	{
		return device_sale_info;
	}

	public Feature getFeature()
	{
		return feature;
	}
}
