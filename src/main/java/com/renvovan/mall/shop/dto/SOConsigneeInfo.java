/*
 * Holds the receiver's name, address, contact details and note for one order as plain strings.
 * Each field has a getter and a setter that store and return the value unchanged. Nothing is
 * trimmed or checked here, so null and empty values pass straight through to whatever shows or
 * sends them.
 */
package com.renvovan.mall.shop.dto;

import java.io.Serializable;

/**
 * 订单的收货人信息（服务端数据按字段名转换，键名即字段名）。
 */
public class SOConsigneeInfo implements Serializable
{
	/**
	 * Fixed at 1L so that serialized instances keep matching this class's recorded version.
	 */
	private static final long serialVersionUID = 1L;

	/** 收货人姓 */
	private String consignee_surname;
	/** 收货人名 */
	private String consignee_name;
	/** 国家 */
	private String country_of_consignee;
	/** 城市 */
	private String city_of_consignee;
	/** 地址 */
	private String addr_of_consignee;
	/** 邮箱 */
	private String mail_of_consignee;
	/** 邮编 */
	private String code_of_consignee;
	/** 电话 */
	private String phone_of_consignee;
	/** 备注 */
	private String appender;

	/**
	 * Surname and given name are kept apart, so any display that needs a full name must join them
	 * itself.
	 */
	public String getConsignee_surname()
	{
		return consignee_surname;
	}

	public void setConsignee_surname(String consignee_surname)
	{
		this.consignee_surname = consignee_surname;
	}

	public String getConsignee_name()
	{
		return consignee_name;
	}

	public void setConsignee_name(String consignee_name)
	{
		this.consignee_name = consignee_name;
	}

	public String getCountry_of_consignee()
	{
		return country_of_consignee;
	}

	public void setCountry_of_consignee(String country_of_consignee)
	{
		this.country_of_consignee = country_of_consignee;
	}

	public String getCity_of_consignee()
	{
		return city_of_consignee;
	}

	public void setCity_of_consignee(String city_of_consignee)
	{
		this.city_of_consignee = city_of_consignee;
	}

	public String getAddr_of_consignee()
	{
		return addr_of_consignee;
	}

	public void setAddr_of_consignee(String addr_of_consignee)
	{
		this.addr_of_consignee = addr_of_consignee;
	}

	public String getMail_of_consignee()
	{
		return mail_of_consignee;
	}

	public void setMail_of_consignee(String mail_of_consignee)
	{
		this.mail_of_consignee = mail_of_consignee;
	}

	public String getCode_of_consignee()
	{
		return code_of_consignee;
	}

	/**
	 * The postal code stays a string, so leading zeros and letters are kept as entered.
	 */
	public void setCode_of_consignee(String code_of_consignee)
	{
		this.code_of_consignee = code_of_consignee;
	}

	public String getPhone_of_consignee()
	{
		return phone_of_consignee;
	}

	public void setPhone_of_consignee(String phone_of_consignee)
	{
		this.phone_of_consignee = phone_of_consignee;
	}

	public String getAppender()
	{
		return appender;
	}

	/**
	 * The note travels under the key appender, which is the field name used by the name-based
	 * conversion.
	 */
	public void setAppender(String appender)
	{
		this.appender = appender;
	}
}
