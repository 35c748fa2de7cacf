/*
 * Holds one order as strings (status, currency, amounts, delivery choice, creation time), plus a
 * consignee object and a list of line details. Amounts are text, so totals can be compared or
 * summed only after parsing. Some fields have only a setter here and some only a getter. A value
 * written through a setter that has no matching getter cannot be read back from this class.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单（服务端数据按字段名转换，键名即字段名）。
 */
public class SO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 订单号 */
	private String order_id;
	/** 订单状态（"0"待付款，"3"已完成等） */
	private String order_status;
	/** 订单类型 */
	private String order_type;
	/** 币种："0"美元，"1"人民币 */
	private String order_currency;
	/** 商品金额 */
	private String order_amount;
	/** 运费 */
	private String fare_amount;
	/** 订单总额 */
	private String order_total;
	/** 支付方式 */
	private String pay_type;
	/** 物流方式："1"为UPS */
	private String transfer_id;
	/** 下单用户uid */
	private String for_user_uid;
	/** 下单时间 */
	private String create_time;
	/** 收货人信息 */
	private SOConsigneeInfo soConsigneeInfo;
	/** 订单明细 */
	private ArrayList<SODetail> soDetails;

	public String getOrder_id()
	{
		return order_id;
	}

	/** 待同步交易的本地缓存（MainFragment）以JSON读回订单时按属性设置 */
	public void setOrder_id(String order_id)
	{
		this.order_id = order_id;
	}

	public String getOrder_status()
	{
		return order_status;
	}

	/**
	 * Lets local code change the status string, for example to "3" once the order is done.
	 */
	public void setOrder_status(String order_status)
	{
		this.order_status = order_status;
	}

	public void setOrder_type(String order_type)
	{
		this.order_type = order_type;
	}

	public String getOrder_currency()
	{
		return order_currency;
	}

	public void setOrder_currency(String order_currency)
	{
		this.order_currency = order_currency;
	}

	public void setOrder_amount(String order_amount)
	{
		this.order_amount = order_amount;
	}

	public void setFare_amount(String fare_amount)
	{
		this.fare_amount = fare_amount;
	}

	public String getOrder_total()
	{
		return order_total;
	}

	public void setOrder_total(String order_total)
	{
		this.order_total = order_total;
	}

	public void setPay_type(String pay_type)
	{
		this.pay_type = pay_type;
	}

	public String getTransfer_id()
	{
		return transfer_id;
	}

	public void setTransfer_id(String transfer_id)
	{
		this.transfer_id = transfer_id;
	}

	public void setFor_user_uid(String for_user_uid)
	{
		this.for_user_uid = for_user_uid;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	public SOConsigneeInfo getSoConsigneeInfo()
	{
		return soConsigneeInfo;
	}

	/**
	 * Stores the given object itself, so later edits to that object show up in this order.
	 */
	public void setSoConsigneeInfo(SOConsigneeInfo soConsigneeInfo)
	{
		this.soConsigneeInfo = soConsigneeInfo;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing details changes this
	 * order. It is null until it is set or converted.
	 */
	public ArrayList<SODetail> getSoDetails()
	{
		return soDetails;
	}

	public void setSoDetails(ArrayList<SODetail> soDetails)
	{
		this.soDetails = soDetails;
	}
}
