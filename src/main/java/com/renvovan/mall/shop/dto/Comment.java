/*
 * Write-only evaluation of one order line: callers fill in the product id, order detail id, score,
 * text and reviewer uid through setters, and no getters are defined.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;

/**
 * 商品评价（服务端数据按字段名转换，键名即字段名）。
 */
public class Comment implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 商品id */
	private String device_id;
	/** 订单明细id */
	private String so_detail_id;
	/** 评分 */
	private String eva_score;
	/** 评价内容 */
	private String eva_content;
	/** 评价人uid */
	private String for_user_uid;

	public void setDevice_id(String device_id)
	{
		this.device_id = device_id;
	}

	public void setSo_detail_id(String so_detail_id)
	{
		this.so_detail_id = so_detail_id;
	}

	public void setEva_score(String eva_score)
	{
		// The score is kept as a string, so no numeric range is enforced here.
		this.eva_score = eva_score;
	}

	public void setEva_content(String eva_content)
	{
		this.eva_content = eva_content;
	}

	public void setFor_user_uid(String for_user_uid)
	{
		this.for_user_uid = for_user_uid;
	}
}
