/*
 * Static string helpers: emptiness and file-name checks, truncation, number parsing that falls
 * back to a default instead of throwing, and number and file-size formatting. The many parse
 * aliases all reach toInt(String, int) or toLongOrDefault, and the emptiness checks reach
 * isEmpty(String, boolean), so a change there changes every alias. formatFileSize and formatNumber
 * both format through formatDecimal.
 */
package text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 字符串工具类：判空、数字解析（解析失败时返回默认值而不抛异常）、文件大小与金额的格式化。
 */
public class StringUtils
{
	/** 文件大小的单位 */
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	// ------------------------------------------------------------------ 判空

	/**
	 * null或长度为0时返回true（不去首尾空格）。
	 */
	public static boolean isEmpty(String str)
	{
		return isEmpty(str, false);
	}

	/**
	 * null或长度为0时返回true。
	 *
	 * @param trim true表示先去掉首尾空格再判断，即只有空格的字符串也算空
	 */
	public static boolean isEmpty(String str, boolean trim)
	{
		if(str == null)
			return true;
		// Example: "  " counts as empty only when trim is true.
		return (trim ? str.trim() : str).length() == 0;
	}

	/**
	 * null、长度为0或只有空白字符时返回true。
	 */
	public static boolean isBlank(String str)
	{
		return isBlank(str, true);
	}

	/**
	 * @param trim true表示只有空白字符的字符串也算空；false时等同于 {@link #isEmpty(String)}
	 */
	public static boolean isBlank(String str, boolean trim)
	{
		return isEmpty(str, trim);
	}

	/**
	 * 内容是否为空：null、长度为0，trim为true时只有空白字符也算空；
	 * 另外把字符串"null"（拼接null对象时产生的内容）也当成空内容。
	 */
	public static boolean isEmptyContent(String str, boolean trim)
	{
		if(isEmpty(str, trim))
			return true;
		// Example: " NULL " counts as empty content with trim true, but not with trim false,
		// because the spaces remain.
		return "null".equalsIgnoreCase(trim ? str.trim() : str);
	}

	/**
	 * 文件名是否无效：为空，或是"."/".."，或含有路径分隔符及文件系统不允许的字符。
	 *
	 * @param trim true表示先去掉首尾空格再判断
	 */
	public static boolean isInvalidName(String name, boolean trim)
	{
		if(isEmpty(name, trim))
			return true;
		String n = trim ? name.trim() : name;
		if(".".equals(n) || "..".equals(n))
			return true;
		for(int i = 0; i < n.length(); i++)
		{
			char c = n.charAt(i);
			// Control characters below 0x20, and the listed separator and reserved characters,
			// make a name invalid. Example: "a:b" fails and "a.b" passes.
			if(c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * 截取字符串：超过maxLength个字符时只保留前maxLength个字符，null返回空串。
	 */
	public static String truncate(String str, int maxLength)
	{
		if(str == null)
			return "";
		// A negative maxLength means no limit, so the whole string is returned.
		if(maxLength < 0 || str.length() <= maxLength)
			return str;
		return str.substring(0, maxLength);
	}

	// ------------------------------------------------------------------ 数字解析

	/**
	 * 解析整数，null、空串或非数字时返回defaultValue（首尾空格会被忽略，"12.0"这样的小数取整数部分）。
	 */
	public static int toInt(String str, int defaultValue)
	{
		if(isEmpty(str, true))
			return defaultValue;
		String s = str.trim();
		try
		{
			// This is the fast path for plain integers, and BigDecimal handles decimal and
			// exponent forms. Example: "12.0" fails here and BigDecimal then gives 12; "3e2" gives
			// 300; "1.9" gives 1, since toBigInteger drops the fraction.
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			try
			{
				// intValueExact throws ArithmeticException when the whole part is outside int
				// range, so "3000000000" returns the default rather than a wrapped value.
				return new BigDecimal(s).toBigInteger().intValueExact();
			}
			catch (NumberFormatException | ArithmeticException e2)
			{
				return defaultValue;
			}
		}
	}

	/** 解析整数，失败时返回0 */
	public static int toInt(String str)
	{
		return toInt(str, 0);
	}

	/** 同 {@link #toInt(String, int)} */
	public static int toIntOrDefault(String str, int defaultValue)
	{
		return toInt(str, defaultValue);
	}

	/** 同 {@link #toInt(String, int)} */
	public static int parseIntOrDefault(String str, int defaultValue)
	{
		return toInt(str, defaultValue);
	}

	/** 解析整数，失败时返回0 */
	public static int parseInt(String str)
	{
		return toInt(str, 0);
	}

	/** 同 {@link #toInt(String, int)} */
	public static int getIntValue(String str, int defaultValue)
	{
		return toInt(str, defaultValue);
	}

	/** 解析整数，失败时返回0 */
	public static int getIntValue(String str)
	{
		return toInt(str, 0);
	}

	/**
	 * 解析长整数，null、空串或非数字时返回defaultValue（首尾空格会被忽略）。
	 */
	public static long toLongOrDefault(String str, long defaultValue)
	{
		if(isEmpty(str, true))
			return defaultValue;
		String s = str.trim();
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
			try
			{
				// Same fallback as toInt but with long range; "9.99" becomes 9.
				return new BigDecimal(s).toBigInteger().longValueExact();
			}
			catch (NumberFormatException | ArithmeticException e2)
			{
				return defaultValue;
			}
		}
	}

	/** 解析长整数，失败时返回0 */
	public static long toLongOrZero(String str)
	{
		return toLongOrDefault(str, 0L);
	}

	/** 解析长整数，失败时返回0 */
	public static long toLong(String str)
	{
		return toLongOrDefault(str, 0L);
	}

	/** 解析长整数，失败时返回0 */
	public static long parseLong(String str)
	{
		return toLongOrDefault(str, 0L);
	}

	/**
	 * 解析数量（如输入框中的积分数），忽略首尾空格和千分位逗号，失败时返回0。
	 */
	public static long parseNumber(String str)
	{
		if(str == null)
			return 0L;
		// Example: " 1,234 " loses its comma to become " 1234 ", and toLongOrDefault then trims it
		// and returns 1234.
		return toLongOrDefault(str.replace(",", ""), 0L);
	}

	/**
	 * 解析浮点数（如金额文本），null、空串或非数字时返回0。
	 */
	public static double toDouble(String str)
	{
		if(isEmpty(str, true))
			return 0d;
		try
		{
			// Commas are removed after trimming, so "1,234.5" parses to 1234.5; anything that
			// cannot be parsed gives 0.
			return Double.parseDouble(str.trim().replace(",", ""));
		}
		catch (NumberFormatException e)
		{
			return 0d;
		}
	}

	// ------------------------------------------------------------------ 格式化

	/**
	 * 按四舍五入保留decimals位小数格式化数字，例如 15.5 保留2位为 "15.50"。
	 *
	 * @param grouping true表示整数部分带千分位逗号（如"1,234.00"）
	 */
	public static String formatDecimal(double value, int decimals, boolean grouping)
	{
		// Negative decimals are treated as 0.
		int d = Math.max(decimals, 0);
		// BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounded to 2
		// decimals gives 2.68 rather than following the binary value.
		BigDecimal bd = BigDecimal.valueOf(value).setScale(d, RoundingMode.HALF_UP);
		StringBuilder pattern = new StringBuilder(grouping ? "#,##0" : "0");
		if(d > 0)
		{
			pattern.append('.');
			for(int i = 0; i < d; i++)
				pattern.append('0');
		}
		// US symbols keep '.' and ',' as the separators whatever the device locale.
		DecimalFormat df = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(bd);
	}

	/** 同 {@link #formatDecimal(double, int, boolean)} */
	public static String formatNumber(double value, int decimals, boolean grouping)
	{
		return formatDecimal(value, decimals, grouping);
	}

	/**
	 * 把字节数格式化成便于阅读的大小，例如 3.145728E08 保留0位为 "300MB"，1536 保留2位为 "1.50KB"。
	 */
	public static String formatFileSize(double size, int decimals)
	{
		if(size < 0)
			size = 0;
		int unit = 0;
		// Example: 1536 is divided once to 1.5 with unit KB, so 2 decimals give "1.50KB"; division
		// stops at TB however large the size is.
		while(size >= 1024 && unit < SIZE_UNITS.length - 1)
		{
			size /= 1024;
			unit++;
		}
		// 字节数没有小数
		return formatDecimal(size, unit == 0 ? 0 : decimals, false) + SIZE_UNITS[unit];
	}

	/**
	 * 分页总页数：itemCount个条目每页最多perPage个时需要的页数，例如 17个每页8个为3页。
	 */
	public static int getPageCount(int itemCount, int perPage)
	{
		if(itemCount <= 0 || perPage <= 0)
			return 0;
		// Ceiling division: (17 + 8 - 1) / 8 = 24 / 8 = 3.
		return (itemCount + perPage - 1) / perPage;
	}
}
