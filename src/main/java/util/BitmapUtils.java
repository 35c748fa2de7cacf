/*
 * Request helpers: a null-or-blank string check and a DataFromServer marked unsuccessful;
 * emptyDataFromServer returns the same kind of result as createErrorResult.
 */
package util;

import com.selsatec.framework.dto.DataFromServer;

/**
 * 商城请求的辅助方法：输入判空、没有发出请求时的失败结果。
 */
public class BitmapUtils
{
	/**
	 * null、长度为0或只有空白字符时返回true。
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 没有发出请求时（如尚未登陆、请求无法构造）返回给调用者的失败结果。
	 */
	public static DataFromServer createErrorResult()
	{
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(false);
		return dfs;
	}

	/** 同 {@link #createErrorResult()}：失败且没有返回值的结果 */
	public static DataFromServer emptyDataFromServer()
	{
		return createErrorResult();
	}
}
