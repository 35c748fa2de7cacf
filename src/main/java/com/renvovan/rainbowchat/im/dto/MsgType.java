package com.renvovan.rainbowchat.im.dto;

/**
 * 聊天消息的基本类型常量（扩展类型见CMsgType）。
 * <p>
 * 注意：聊天列表的itemViewType由本接口中常量的声明顺序自动推算，只在这里定义消息类型常量。
 */
public interface MsgType
{
	/** 文本消息 */
	int TYPE_TEXT = 0;
	/** 图片消息 */
	int TYPE_IMAGE = 1;
	/** 语音消息 */
	int TYPE_VOICE = 2;
	/** 赠送礼品消息 */
	int TYPE_GIFT_SEND = 3;
	/** 索取礼品消息 */
	int TYPE_GIFT_GET = 4;
	/** 文件消息 */
	int TYPE_FILE = 5;
	/** 短视频消息 */
	int TYPE_SHORTVIDEO = 6;
	/** 名片消息 */
	int TYPE_CONTACT = 7;
	/** 位置消息 */
	int TYPE_LOCATION = 8;
	/** 系统通知消息 */
	int TYPE_SYSTEM_INFO = 90;
	/** 撤回消息 */
	int TYPE_REVOKE = 91;
}
