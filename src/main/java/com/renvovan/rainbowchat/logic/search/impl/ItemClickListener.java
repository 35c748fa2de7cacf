/*
 * Handles taps on search result rows by resolving the tapped row to its ItemWrapper and owning
 * SearchModule in the adapter, then letting that module handle the tap. A "see more" row finds its
 * module through the view type stored in the wrapper's count, while an ordinary row uses the
 * wrapper's own type. Invalid positions, null wrappers and unknown modules are logged and the tap
 * is ignored.
 */
package com.renvovan.rainbowchat.logic.search.impl;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.logic.search.model.ItemWrapper;
import com.renvovan.rainbowchat.logic.search.viewholder.SeeMoreViewHolder;

import app.util.AppLog;

import searchmodules.SearchModule;

/**
 * 列表item点击监听器。
 * 
 */
class ItemClickListener implements View.OnClickListener
{
	final SearchResultListAdapter adapter;
	final RecyclerView.ViewHolder holder;
	
	ItemClickListener(SearchResultListAdapter adapter, RecyclerView.ViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v)
	{
		// The position is read at click time, so rows inserted or cleared since binding still map
		// to the current item; a holder no longer in the list gives -1 and fails the range check.
		int position = holder.getAdapterPosition();
		
		if(!adapter.isValidPosition(position))
		{
			AppLog.logError(SearchResultListAdapter.TAG, "processOnClick时，无效的position="+position);
			return;
		}

		// 被点中position对应的数据的封装数据项
		final ItemWrapper dataItem = adapter.items.get(position);  
		if(dataItem == null)
		{
			AppLog.logError(SearchResultListAdapter.TAG, "processOnClick时，无效的dataItem="+dataItem);
		    return;
		}
		
		// The holder class decides the branch; onCreateViewHolder creates a SeeMoreViewHolder only
		// for view type 1.
		if (holder instanceof SeeMoreViewHolder)
        {
			// 搜索结果中所有的“显示更多”按钮的点击事件响应均在这里！
			
    		// “显示更多”按钮所属搜索模块的ViewType
			int parentViewType = dataItem.getCount();
			// 通过ViewType获取到搜索模块
    		SearchModule module = adapter.getModule(parentViewType);
    		if(module == null)
    		{
    			AppLog.logError(SearchResultListAdapter.TAG, "processOnClick时，无效的parentViewType="+parentViewType+"，通过它获取到的module=null!");
    			
    			return;
    		}
    		
    		// 让搜索模块来处理自己的点击事件
    		module.onSeeMoreClick(adapter.fragment, v);
        }
		else
		{
			// 搜索结果中所有的列表条目的点击事件响应均在这里！
			
    		// 通过ViewType获取到搜索模块
			int viewType = dataItem.getType();
    		SearchModule module = adapter.getModule(viewType);
    		if(module == null)
    		{
    			AppLog.logError(SearchResultListAdapter.TAG, "processOnClick时，无效的viewType="+viewType+"，通过它获取到的module=null!");
    			
    			return;
    		}
    		
    		// 让搜索模块来处理自己的点击事件
    		module.onItemClick(adapter.fragment, holder, v, dataItem.getPayload());
		}
		
	}

}
