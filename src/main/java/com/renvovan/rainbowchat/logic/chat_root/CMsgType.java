/*
 * Extra message type codes on top of MsgType. ChattingListItemTypeManager gives each of them its
 * own list view type, in its own listing order rather than by numeric value.
 */
package com.renvovan.rainbowchat.logic.chat_root;

public interface CMsgType {
    public final static int TYPE_APPLET = 9;//小程序
    public final static int TYPE_RED_PAK = 10;//红包
    public final static int TYPE_REPLY_MSG=11;//回复消息
    public final static int TYPE_AT_MSG=12;//@消息
    public final static int TYPE_SYSTEM_INFO_RED_PAK_JL =92;//领取红包(待领取红包发送者会收到这条消息)
    public final static int TYPE_SYSTEM_INFO_RED_PAK_GET =93;//领取红包(领取红包接收者会收到这条消息)
    public final static int TYPE_IMG_VIDEO_TEXT_MSG=13;//图片/覆盖文字消息
    public final static int TYPE_MOVIE_MSG=14;
}
