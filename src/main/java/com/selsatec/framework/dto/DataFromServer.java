/*
 * Mutable result holder made of a success flag and an untyped returnValue. Its setters return
 * this, so a result can be built in a single chain, as createDefaultFailed does.
 */
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * 服务端返回给客户端的数据封装对象。
 * <p>
 * success表示服务端是否处理成功；returnValue为处理结果（成功时通常是JSON字符串，
 * 失败时是服务端给出的出错信息），也可能是客户端本地组装好的数据集合。
 */
public class DataFromServer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 服务端是否处理成功 */
	private boolean success = false;

	/** 服务端的处理结果 */
	private Object returnValue = null;

	/**
	 * 创建一个默认的“处理失败”对象（returnValue为null）。
	 */
	public static DataFromServer createDefaultFailed()
	{
		// success is already false by default, so this call only states it explicitly; returnValue
		// stays null.
		return new DataFromServer().setSuccess(false);
	}

	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * 设置是否成功，返回本对象以便链式调用。
	 */
	public DataFromServer setSuccess(boolean success)
	{
		this.success = success;
		return this;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public DataFromServer setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
		return this;
	}

	@Override
	public String toString()
	{
		// returnValue appears through its own toString, so the full payload is included in this
		// text.
		return "DataFromServer[success=" + success + ", returnValue=" + returnValue + "]";
	}
}
