/*
 * Flattens per-module search results into one RecyclerView list. Each module's rows carry that
 * module's view type, and moduleMap maps the type back to the module, so view creation, binding
 * and clicks are all delegated to it. View type 1 is reserved for "see more" rows, whose wrapper
 * count holds the owning module's type. Sections are only appended, and clearResults empties both
 * the rows and the map; module view types therefore need to be distinct from each other and from
 * 1.
 */
package com.renvovan.rainbowchat.logic.search.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.search.model.ItemWrapper;
import com.renvovan.rainbowchat.logic.search.model.SearchSection;
import com.renvovan.rainbowchat.logic.search.viewholder.SeeMoreViewHolder;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import searchmodules.SearchModule;

/**
 * 搜索结果列表数据适配器。
 * 
 */
public class SearchResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public static final String TAG = SearchResultListAdapter.class.getSimpleName();

	/**
	 * 这个map主要用于实现根据不同的搜索数据所选用的ViewHolder来显示搜索结果界面。
	 */
	final private HashMap<Integer, SearchModule> moduleMap = new HashMap<>();
	/** 列表中各条目的包装数据（搜索结果条目及“更多结果”条目） */
    final List<ItemWrapper> items = new ArrayList<>();
    
    final Fragment fragment;
    
    public SearchResultListAdapter(Fragment fragment)
    {
    	this.fragment = fragment;
    }
    
    /**
     * 校验position的有效性。
     * 
     * @param position 要校验的position
     * @return true表示position有效，否则无效
     */
    final boolean isValidPosition(int position)
    {
    	// Valid positions run from 0 to size-1, so an empty list rejects every position, including
    	// 0.
    	if(position < 0 || position > items.size() -1)
    		return false;
    	return true;
    }
    
    final SearchModule getModule(int viewType)
    {
    	return moduleMap.get(viewType);
    }
    
    /**
	 * 为给定的ViewHolder的view绑定点击监听器。
	 * 
	 * @param holder 要设置点击监听器的View的持有者
	 */
    private void bindClickListener(RecyclerView.ViewHolder holder, final View view)
    {
        // 设置ITEM点击事件
        view.setOnClickListener(new ItemClickListener(this, holder));
    }
    
    /**
     * 追加一个搜索模块的搜索结果。
     * 
     * @param section 包含ITEM的搜索结果List
     */
    public void addResults(SearchSection section)
    {
    	// A section without items is skipped entirely, so its module is not registered in
    	// moduleMap.
    	if(section.getItems() == null || section.getItems().isEmpty())
    	{
    		AppLog.logVerbose(TAG, "submitSearResult时，查询结果是空的，result.result=" + section.getItems());
    		return;
    	}

    	// 原先的条目数
        int oldPos = items.size();
        // cur是本次插入的条目数
        int cur = 0;
        
        // 类型值
        int type = section.getHeader().getViewType();
        // 添加本模块的结果条目（未显示全部时最多3条）
		for (int i = 0; i < section.getItemCount(); i++)
		{
			// Without show-all, only items 0 to 2 are added. For example, five items without
			// show-all add three rows plus one "see more" row, so cur is 4 and the inserted range
			// starts at the old size; with show-all, all five rows are added and there is no
			// footer.
			if (section.getHeader().isShowAll() || i < 3)
			{
				// The second wrapper argument is true only for the section's first row.
				items.add(new ItemWrapper(type, i == 0, section.getItems().get(i)));
				cur++;
			}
		}
		
		// 有未显示的结果时需要显示“更多结果”按钮
        if (!section.getHeader().isShowAll() && section.getItemCount() > 3)
        {
        	// 添加于此搜索结果有关的“更多结果”按钮（类型1），并记下其所属模块的类型
            ItemWrapper footer  = new ItemWrapper(1, false, null);
                // The footer reuses the count field to carry the owning module's view type, which
                // onBindViewHolder and ItemClickListener read back.
                footer.setCount(type);
            
            items.add(footer);
            // 条目数多了一个“更多结果”按钮
            cur++;
        }

        // 存储到摘果与模块的Map中，本Map会作为ViewHolder选用的依据！
        moduleMap.put(section.getHeader().getViewType(), section.getHeader());
        
        // 重新加载到Adapter中
        this.notifyItemRangeInserted(oldPos, cur);
    }
    
    /**
     * 初始化数据数据源。
     */
    public void clearResults()
    {
        // Because moduleMap is cleared together with the rows, each later section registers its
        // module again in addResults.
        items.clear();
        moduleMap.clear();
        notifyDataSetChanged();
    }
    
	@Override
	public int getItemCount()
	{
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Out-of-range positions and null wrappers yield view type -1.
		int result = -1;
		if(isValidPosition(position))
		{
			ItemWrapper data = items.get(position);
			if(data != null)
				result = data.getType();
		}
		else
		{
			AppLog.logError(TAG, "getItemViewType时，无效的position="+position);
		}
        return result;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		final ItemWrapper data = this.items.get(position);
		if(data == null)
		{
			AppLog.logError(TAG, "onBindViewHolder时，无效的position="+position+"，通过它获取到的dataItem=null!");
		    return;
		}

		// 类型1为“更多搜索结果”按钮
		if (data.getType() == 1)
        {
			// “更多搜索结果”按钮的parentViewType（见addResults方法）就是此更多结果按钮
			// 对应的那一个搜索模块的ViewType
			int parentViewType = data.getCount();
			
			// 原则上是不会为空的
			SearchModule parentModule = getModule(parentViewType);
			if(parentModule == null)
    		{
    			AppLog.logError(TAG, "onBindViewHolder时，无效的parentViewType="+parentViewType+"，通过它获取到的parentModule=null!");
    			
    			return;
    		}

            // The cast relies on onCreateViewHolder having created a SeeMoreViewHolder for every
            // type 1 row.
            SeeMoreViewHolder vh = (SeeMoreViewHolder) holder;
            vh.bindSeeMoreText(parentModule.getName());
        }
		else
		{
			int viewType = data.getType();
			SearchModule module = getModule(viewType);
    		if(module == null)
    		{
    			AppLog.logError(TAG, "onBindViewHolder时，无效的viewType="+viewType+"，通过它获取到的module=null!");
    			
    			return;
    		}
    		
    		// Regular rows are bound by their own module, using the wrapper's payload and
    		// isExpanded value.
    		module.bindViewHolder(fragment, holder, data.getPayload(), data.isExpanded());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// 类型1为“更多搜索结果”按钮
		if(viewType == 1)
		{
	        // "See more" holders use their own layout but get the same kind of click listener as
	        // regular rows.
	        RecyclerView.ViewHolder h = new SeeMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_see_more, parent, false));
	        bindClickListener(h, h.itemView);
	        return h;
		}
		else
		{
			// 检索对应的搜索模块
			// 每个搜索模块返回的持久对象都是不同的，那么搜索模块也必须有不同的ViewHolder来
			// 显示才能恰当地把搜索的结果显示出来。所以，这里也实现了统一的根据viewType将
			// 合适的搜索结果用正确的ViewHolder显示的需求。
			SearchModule searchModule = moduleMap.get(viewType);
	        // The lookup relies on addResults putting the module into moduleMap before it notifies
	        // the insertion of that module's rows.
	        RecyclerView.ViewHolder h = searchModule.createViewHolder(fragment, parent, viewType);
	        bindClickListener(h, h.itemView);
	        return h;
		}
	}
}
