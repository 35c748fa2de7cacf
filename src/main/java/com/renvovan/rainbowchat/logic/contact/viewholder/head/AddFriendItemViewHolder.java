/*
 * Holder for the add-friend header row; onBind binds no data, so the row shows only what its
 * layout defines.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder.head;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.HeaderItem;

/**
 * 列表头部元素：添加好友。
 *
 */
public class AddFriendItemViewHolder extends HeaderItemViewHolder<HeaderItem> {
	
	public AddFriendItemViewHolder(Fragment frag, FriendListAdapter adapter, View itemView) {
		super(frag, adapter, itemView);
	}
	
	@Override
	public void onBind(HeaderItem value) {
	}
}
