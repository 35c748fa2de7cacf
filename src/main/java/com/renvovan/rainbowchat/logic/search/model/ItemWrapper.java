/*
 * Holds one search result payload as an untyped Object with an int type tag, an expanded flag and
 * a count; only the count can change after construction, through setCount.
 */
package com.renvovan.rainbowchat.logic.search.model;

/**
 * 搜索结果的包装类。
 */
public class ItemWrapper {
	private Object payload;

	private int count = 0;

	private int type = 0;

	private boolean expanded = false;

	public ItemWrapper(int type, boolean expanded, Object payload) {
		this.type = type;
		this.expanded = expanded;

		this.payload = payload;
	}
	public Object getPayload() {
		return payload;
	}
	public int getCount() {
		return count;
	}
	public int getType() {
		return type;
	}

	public boolean isExpanded() {
		return expanded;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
