/*
 * The group search screen: the shared search activity with exactly one module, a
 * GroupsSearchModule, so the summary names only that module.
 */
package com.renvovan.rainbowchat.logic.search;

import java.util.Arrays;
import java.util.List;

import searchmodules.GroupsSearchModule;
import searchmodules.SearchModule;

/**
 * 群信息搜索入口类。
 * 
 */
public class SearchGroupsActivity extends AbstractSearchActivity
{
	@Override
	protected void addModules(List<SearchModule> modules)
	{
		// 添加搜索模块
	    modules.addAll(Arrays.asList(
				    			new GroupsSearchModule())
				    	);
	}
}
