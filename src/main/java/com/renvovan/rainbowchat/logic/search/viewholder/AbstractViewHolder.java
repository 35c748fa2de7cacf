/*
 * Base holder that keeps the owning Fragment and looks up, once at construction, the four views
 * shared by every search result row. Subclasses bind their own data into these views and reuse the
 * fragment for Glide and for contexts.
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 搜索结果项的ViewHolder基类。
 */
public abstract class AbstractViewHolder<R extends Object>
	extends RecyclerView.ViewHolder
{
	protected Fragment fragment;

	protected TextView categoryView;
	protected ImageView avatarView;
	protected TextView nameView;
	protected TextView moreInfoView;

	/**
	 * 构造方法。
	 *
	 * @param fragment 所依赖Fragment，主要用于使用Glide时的生命周期管理
	 */
	public AbstractViewHolder(Fragment fragment, View view) {
		super(view);
		// Subclasses pass this to Glide.with and call getContext on it for highlight text.
		this.fragment = fragment;

        // Each id must exist in the inflated row layout, or findViewById leaves the field null.
        categoryView = (TextView) view.findViewById(com.renvovan.rainbowchat.R.id.search_result_item_categoryView);
		avatarView = (ImageView)view.findViewById(com.renvovan.rainbowchat.R.id.search_result_item_avatarView);
		nameView = (TextView)view.findViewById(com.renvovan.rainbowchat.R.id.search_result_item_nameView);
		moreInfoView = (TextView)view.findViewById(com.renvovan.rainbowchat.R.id.search_result_item_moreInfoView);
    }
}
