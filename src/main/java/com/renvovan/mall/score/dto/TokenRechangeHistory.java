/*
 * Read-only record of one points top-up, with its time, points and amount all kept as the strings
 * received.
 */
package com.renvovan.mall.score.dto;

import java.io.Serializable;

/**
 * 积分充值记录（服务端数据按字段名转换，键名即字段名）。
 */
public class TokenRechangeHistory implements Serializable
{
	/**
	 * A fixed serial version keeps serialized instances readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 充值时间 */
	private String create_time;
	/** 充值得到的积分 */
	private String history_token;
	/** 充值金额 */
	private String history_amount;

	public String getCreate_time()
	{
		return create_time;
	}

	public String getHistory_token()
	{
		return history_token;
	}

	public String getHistory_amount()
	{
		return history_amount;
	}
}
