/*
 * Read-only data for one product color: its id, its description and the list of pictures shown for
 * it.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品的一种颜色（款式）及其图片（服务端数据按字段名转换，键名即字段名）。
 */
public class Color implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 颜色id */
	private String color_id;
	/** 颜色描述 */
	private String color_desc;
	/** 本颜色的商品图片 */
	private ArrayList<Pic> picsOfColor;

	public String getColor_id()
	{
		return color_id;
	}

	public String getColor_desc()
	{
		return color_desc;
	}

	public ArrayList<Pic> getPicsOfColor()
	{
		// Returns the stored list itself, so changes made by a caller are seen by this object.
		return picsOfColor;
	}
}
