/*
 * Read-only result holder filled from JSON; only getters are declared.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 礼品处理（如礼品兑换积分）的服务端结果。
 * resultCode为0表示成功；resultValue为结果值（如处理后的积分数）。
 */
public class GiftProcessResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String resultValue;

	public int getResultCode()
	{
		return resultCode;
	}

	public String getResultValue()
	{
		return resultValue;
	}
}
