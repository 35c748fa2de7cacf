package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

/**
 * 位置列表（周边POI、搜索结果）的item点击监听器。
 */
public interface LocationOnItemClickLisenter
{
	/**
	 * @param position 被点击的item在列表中的位置
	 */
	void onItemClick(int position);
}
