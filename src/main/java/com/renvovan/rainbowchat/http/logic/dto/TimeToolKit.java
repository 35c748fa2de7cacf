/*
 * Stateless time helpers. One wraps a millisecond timestamp in a Date. One formats a timestamp
 * string with the device's default zone and locale, returning "" for blank input and the input
 * itself for non-numeric input. One passes relative formatting on to TimeFormatUtils. One renders
 * seconds as minutes:seconds.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util.TimeFormatUtils;

/**
 * 时间转换与显示工具。
 */
public class TimeToolKit
{
	/**
	 * 毫秒时间戳转为Date对象。
	 */
	public static Date getDateTime(long timestamp)
	{
		return new Date(timestamp);
	}

	/**
	 * 将毫秒时间戳（字符串形式）按本机默认时区格式化。
	 *
	 * @param timestamp 毫秒时间戳，如"1497587000000"
	 * @param pattern 格式，如"yyyy-MM-dd HH:mm"
	 * @return 格式化后的时间；时间戳为空时返回""，不是数字时原样返回
	 */
	public static String convertTimstampToDefaultTimeZone(String timestamp, String pattern)
	{
		if (timestamp == null || timestamp.trim().length() == 0)
			return "";
		try
		{
			// The trimmed text is parsed, so " 1000 " is accepted; a value beyond the long range
			// also throws NumberFormatException.
			long t = Long.parseLong(timestamp.trim());
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.format(new Date(t));
		}
		catch (NumberFormatException e)
		{
			// Non-numeric input is returned as it was given, untrimmed.
			return timestamp;
		}
	}

	/**
	 * 按与当前时间的远近自动选择显示格式（今天只显示时间，昨天显示“昨天”等）。
	 *
	 * @param isShowTime 是否在日期后附加时间
	 * @param isShowSegment 附加时间时是否显示时间段名称（上午、下午等）
	 */
	public static String getTimeStringAutoShort(Date date, boolean isShowTime, boolean isShowSegment)
	{
		return TimeFormatUtils.formatDateAuto(date, isShowTime, isShowSegment);
	}

	/**
	 * 秒数转为“分:秒”形式，如 75 → "01:15"。
	 */
	public static String getMMSSFromSS(int seconds)
	{
		if (seconds < 0)
			seconds = 0;
		// Minutes are not wrapped into hours: 75 gives "01:15" and 3725 gives "62:05". Negative
		// input is clamped to "00:00". Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
