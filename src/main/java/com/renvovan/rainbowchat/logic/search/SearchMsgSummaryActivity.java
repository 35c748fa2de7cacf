/*
 * The message summary search screen: the shared search activity with exactly one module, a
 * MsgSummarySearchModule, so the summary names only that module.
 */
package com.renvovan.rainbowchat.logic.search;

import java.util.Arrays;
import java.util.List;

import searchmodules.MsgSummarySearchModule;
import searchmodules.SearchModule;

/**
 * 消息摘要信息搜索入口Activity。
 * 
 */
public class SearchMsgSummaryActivity extends AbstractSearchActivity
{
	@Override
	protected void addModules(List<SearchModule> modules)
	{
		// 添加搜索模块
	    modules.addAll(Arrays.asList(
				    			new MsgSummarySearchModule())
				    	);
	}
}
