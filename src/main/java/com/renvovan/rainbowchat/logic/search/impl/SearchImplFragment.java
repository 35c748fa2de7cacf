/*
 * Shows search results. It owns a DataSourceViewModel scoped to itself, observes its results on
 * the main thread, and appends each non-empty SearchSection to an adapter created on first use.
 * search clears the shown results, hides the description and hands the keyword to the ViewModel,
 * while showEmptyState returns to the description view. A null section from the ViewModel shows
 * the no-data layout. The hosting activity sets the description text through setDescription.
 */
package com.renvovan.rainbowchat.logic.search.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.android.widget.BaseFragment;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.search.model.SearchSection;

import java.util.List;

import text.StringUtils;

import searchmodules.SearchModule;

/**
 * 聊天信息搜索过程中的搜索结果显示Fragment。
 * 
 */
public class SearchImplFragment extends BaseFragment
{
	private LinearLayout descLayout;
	private TextView descText;
	private DataSourceViewModel viewModel;
	private RecyclerView recyclerView;
	private LinearLayout noDataLayout;
	private SearchResultListAdapter adapter;

	@Override
	protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
	{
		View contentView = inflater.inflate(R.layout.search_result_fragment, container, false);
		
		// 视图模型初始化，下面的代码主要实现异步线程中执行查询的结果回调到UI更新代码中的回调能力
		viewModel = new ViewModelProvider(this).get(DataSourceViewModel.class);
		// 用于接收查询结果的观察者
		viewModel.getResults().observe(getViewLifecycleOwner(), (results)->{
			// 主线程
			this.showResults(results);
		});
		
		recyclerView = contentView.findViewById(R.id.search_result_fragment_recyclerView);
		noDataLayout = contentView.findViewById(R.id.search_result_fragment_nodataLL);
		descLayout = contentView.findViewById(R.id.search_result_fragment_descLL);
		descText = contentView.findViewById(R.id.search_result_fragment_descTextView);
		
		return contentView;
	}

	@Override
	protected void initViews()
	{
		// 监听滚动，自动隐藏软键盘
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
			{
				// Every scroll state change, including settling back to idle, hides the keyboard.
				WidgetUtils.hideKeyboard(SearchImplFragment.this.getActivity(), SearchImplFragment.this.getView());
			}
		});
	}
	
	private void showResults(SearchSection section)
	{
		// A null section means no module had results for the current keyword; a section with no
		// items is handled the same way.
		if(section != null && section.getItems().size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			
			// The adapter and layout manager are created on the first non-empty result and reused
			// afterwards; later searches only clear the adapter.
			if (this.adapter == null)
            {
				this.adapter = new SearchResultListAdapter(this);
				// 加载列表数据源
				recyclerView.setAdapter(adapter);
				// 设置布局（必须）
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            // Sections are appended in arrival order, which follows module order because runSearch
            // works through the modules one by one and posts to the main thread in sequence.
            adapter.addResults(section);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void showEmptyState()
	{
		if(this.adapter != null)
			this.adapter.clearResults();
		
		// 显示搜索说明，隐藏空数据提示和结果列表
		descLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
	}
	
	public void search(String keyword, final List<SearchModule> modules)
	{
		// 清掉之前的结果显示
		if(this.adapter != null)
			this.adapter.clearResults();
		
		// 隐藏顶部的简介（[搜索结果展示界面中]说明）
		descLayout.setVisibility(View.GONE);
		
		// 执行搜索
		this.viewModel.search(keyword, modules);
	}

	/**
	 * Blank text hides the description; any other text is shown as given.
	 */
	public void setDescription(String description)
	{
		if (StringUtils.isBlank(description))
		{
			descLayout.setVisibility(View.GONE);
		}
		else
		{
			descLayout.setVisibility(View.VISIBLE);
			descText.setText(description);
		}
	}
}
