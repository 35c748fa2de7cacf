/*
 * Pairs a search module header with its result list of untyped objects; getItemCount treats a null
 * list as empty and returns 0.
 */
package com.renvovan.rainbowchat.logic.search.model;

import java.util.List;

import searchmodules.SearchModule;

/**
 * 可搜索的数据集所属的模块。
 */
public class SearchSection {
	private SearchModule header;
	private List<Object> items;

	public SearchSection(SearchModule sm, List<Object> items) {
		this.header = sm;
		this.items = items;
	}

	public SearchModule getHeader() {
		return header;
	}
	public List<Object> getItems() {
		return items;
	}

	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
}
