/*
 * The chat-record detail search screen, whose single MsgDetailSearchModule is built with a
 * MsgSummarySearchResult read from the launching Intent.
 */
package com.renvovan.rainbowchat.logic.search;

import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult;

import java.util.Arrays;
import java.util.List;

import searchmodules.MsgDetailSearchModule;
import searchmodules.SearchModule;

/**
 * 聊天记录详细信息搜索入口Activity。
 * 
 */
public class SearchMsgsDetailActivity extends AbstractSearchActivity
{
	/** 进行聊天记录摘要信息搜索时的摘要结果数据（用于在聊天记录的详细搜索中缩小搜索范围时用） */
	private MsgSummarySearchResult msgSummaryResult = null;
	
	/**
	 * super runs first so the common extras are read too. msgSummaryResult has to be set before
	 * addModules runs, because that method hands it to the module; a missing "msgSummarySS" extra
	 * passes null.
	 */
	@Override
	protected void initDataFromIntent()
	{
		super.initDataFromIntent();
		
		this.msgSummaryResult = (MsgSummarySearchResult)this.getIntent().getSerializableExtra("msgSummarySS");
	}
	
	@Override
	protected void addModules(List<SearchModule> modules)
	{
		// 添加搜索模块
	    modules.addAll(Arrays.asList(
				    			new MsgDetailSearchModule(this.msgSummaryResult))
				    	);
	}
}
