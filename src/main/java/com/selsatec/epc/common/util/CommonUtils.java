/*
 * Static, null-tolerant string checks and number parsing. Both parse methods call isEmpty with
 * trimming first, so blank input returns the default before any parse is attempted.
 */
package com.selsatec.epc.common.util;

/**
 * 通用的字符串/数值转换工具。
 */
public class CommonUtils
{
	/**
	 * 字符串是否为空。
	 *
	 * @param str 字符串
	 * @param trim true表示先去掉首尾空白再判断
	 * @return null或长度为0时返回true
	 */
	public static boolean isEmpty(String str, boolean trim)
	{
		if (str == null)
			return true;
		// With trim set, "  " counts as empty; without it, the same string does not.
		return (trim ? str.trim() : str).length() == 0;
	}

	/**
	 * 字符串是否为空（不去空白）。
	 */
	public static boolean isStringEmpty(String str)
	{
		return isEmpty(str, false);
	}

	/**
	 * 字符串是否为空。
	 *
	 * @param trim true表示先去掉首尾空白再判断
	 */
	public static boolean isStringEmpty(String str, boolean trim)
	{
		return isEmpty(str, trim);
	}

	/**
	 * 将字符串转为int，无法转换时返回0。
	 */
	public static int getIntValue(String str)
	{
		return getIntValue(str, 0);
	}

	/**
	 * 将字符串转为int。
	 *
	 * @param defaultValue 为空或无法转换时返回此值
	 */
	public static int getIntValue(String str, int defaultValue)
	{
		if (isEmpty(str, true))
			return defaultValue;
		try
		{
			// Trimming first means " 42 " gives 42. Out-of-range text such as "3000000000" throws
			// NumberFormatException and returns defaultValue.
			return Integer.parseInt(str.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * 将字符串转为long，为空或无法转换时返回0。
	 */
	public static long getLongValue(String str)
	{
		if (isEmpty(str, true))
			return 0L;
		try
		{
			// Non-numeric or out-of-range input returns 0, which cannot be told apart from a real
			// "0".
			return Long.parseLong(str.trim());
		}
		catch (NumberFormatException e)
		{
			return 0L;
		}
	}
}
