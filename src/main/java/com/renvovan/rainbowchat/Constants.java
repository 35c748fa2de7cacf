package com.renvovan.rainbowchat;

/**
 * 全局常量定义。
 */
public class Constants {
	/** 聊天类型（usedFor）：一对一好友聊天 */
	public static final String ZERO = "0";
	/** 聊天类型（usedFor）：临时聊天（陌生人/游客） */
	public static final String ONE = "1";
	/** 聊天类型（usedFor）：群聊 */
	public static final String TWO = "2";

	/**
	 * 临时聊天界面使用的聊天类型值；发送处理器按 {@link #ONE} 把消息交给临时聊天的存储和发送。
	 */
	public static final String CHAT_TYPE_NORMAL_CHAT_VALUE = ONE;
	/** 群聊界面使用的聊天类型值，与 {@link #TWO} 相同 */
	public static final String CHAT_TYPE_GROUP = TWO;

	/**
	 * 注册、登录、找回密码可选的国家/地区区号（以"+"开头，直接拼在手机号前面）。
	 * 与 {@link #COUNTRY_NAMES} 按下标一一对应，两个数组的长度和顺序必须一致。
	 */
	public static final String[] COUNTRY_CODES = {
			"+86", "+852", "+853", "+886", "+1", "+44", "+81", "+82", "+65", "+60", "+66", "+84", "+62", "+63", "+61", "+49", "+33", "+7"
	};

	/** 国家/地区名称（给人看的），与 {@link #COUNTRY_CODES} 一一对应 */
	public static final String[] COUNTRY_NAMES = {
			"中国 +86", "中国香港 +852", "中国澳门 +853", "中国台湾 +886", "美国/加拿大 +1", "英国 +44", "日本 +81", "韩国 +82",
			"新加坡 +65", "马来西亚 +60", "泰国 +66", "越南 +84", "印度尼西亚 +62", "菲律宾 +63", "澳大利亚 +61", "德国 +49", "法国 +33", "俄罗斯 +7"
	};
}
