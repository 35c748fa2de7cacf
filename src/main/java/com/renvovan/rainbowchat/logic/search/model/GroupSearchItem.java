/*
 * Pairs a group entity with an int match code, both set only by the constructor since there are no
 * setters; GroupViewHolder reads the code to choose its second-line text.
 */
package com.renvovan.rainbowchat.logic.search.model;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

/**
 * 群搜索结果的包装类。
 */
public class GroupSearchItem {
	/**
	 * 群信息。
	 */
	private GroupEntity groupEntity = null;
	/**
	 * 本条记录命中的匹配情况。
	 */
	private int matchType = 0;

	/**
	 * 唯一构造方法。
	 *
	 * @param matchType 本条记录命中的匹配情况
	 */
	public GroupSearchItem(GroupEntity g, int matchType) {
		this.groupEntity = g;
		this.matchType = matchType;
	}

	public GroupEntity getGroupEntity() {
		return groupEntity;
	}

	/**
	 * 本条记录命中的匹配情况。
	 */
	public int getMatchType() {
		return matchType;
	}
}
