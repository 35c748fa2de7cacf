/*
 * Carries a single product image path as a serializable value, read back through one getter.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;

/**
 * 商品图片（服务端数据按字段名转换，键名即字段名）。
 */
public class Pic implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 图片路径 */
	private String pic_path;

	public String getPic_path()
	{
		return pic_path;
	}
}
