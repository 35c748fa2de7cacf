/*
 * Static builders and a parser for QR code text. parse matches only the path marker, so any prefix
 * before "://" is accepted. The result carries this class's canonical scheme constant plus
 * everything after the marker.
 */
package helper;

/**
 * 二维码内容（scheme + 内容）的生成与解析。
 * 支持两种：加好友（内容为uid）、加群（内容为"群id_分享人uid"）。
 * 识别时只看scheme中"://"之后的路径，解析结果统一返回本类的标准scheme。
 */
public class SchemeParser
{
	/** 加好友二维码的scheme */
	public final static String SCHEME_ADD_USER = "example_rainbowchat://add_user/";
	/** 加群二维码的scheme */
	public final static String SCHEME_JOIN_GROUP = "example_rainbowchat://join_group/";

	private final static String PATH_ADD_USER = "://add_user/";
	private final static String PATH_JOIN_GROUP = "://join_group/";

	/** 解析结果：标准scheme及其后的内容 */
	public static class SchemeResult
	{
		private final String scheme;
		private final String content;

		public SchemeResult(String scheme, String content)
		{
			this.scheme = scheme;
			this.content = content;
		}

		public String getScheme()
		{
			return scheme;
		}

		public String getContent()
		{
			return content;
		}
	}

	public static boolean isAddUserScheme(String scheme)
	{
		// This is a substring test, so any text containing "://add_user/" counts, whatever comes
		// before it.
		return scheme != null && scheme.contains(PATH_ADD_USER);
	}

	public static boolean isJoinGroupScheme(String scheme)
	{
		return scheme != null && scheme.contains(PATH_JOIN_GROUP);
	}

	/** 二维码内容 = scheme + id */
	public static String buildQrContent(String scheme, String id)
	{
		return scheme + id;
	}

	/** 加群二维码内容：群id和分享人uid以最后一个"_"分隔（加群界面按此拆分） */
	public static String buildJoinGroupQrContent(String groupId, String sharedByUid)
	{
		return SCHEME_JOIN_GROUP + groupId + "_" + sharedByUid;
	}

	/**
	 * 解析扫码得到的文本；不是本App支持的二维码时，scheme和内容均为null。
	 */
	public static SchemeResult parse(String text)
	{
		if (text != null)
		{
			String t = text.trim();
			int i = t.indexOf(PATH_ADD_USER);
			if (i > 0)
				return new SchemeResult(SCHEME_ADD_USER, t.substring(i + PATH_ADD_USER.length()));
			i = t.indexOf(PATH_JOIN_GROUP);
			if (i > 0)
				return new SchemeResult(SCHEME_JOIN_GROUP, t.substring(i + PATH_JOIN_GROUP.length()));
		}
		// The result object is never null; callers must check getScheme() for null.
		return new SchemeResult(null, null);
	}
}
