/*
 * Shows the friend total at the bottom of the list, read from the adapter on every bind rather
 * than from the bound item.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder.foot;

import app.AppContext;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.FooterItem;

/**
 * 列表底部元素：好友数量。
 *
 */
public class FriendCountItemViewHolder extends FooterItemViewHolder<FooterItem> {

	private TextView countTextView;
	private FriendListAdapter adapter;
	
	public FriendCountItemViewHolder(Fragment frag, FriendListAdapter adapter, View itemView) {
		super(frag, adapter, itemView);
		this.adapter = adapter;
		countTextView = (TextView)itemView.findViewById(R.id.countTextView);
	}
	
	@Override
	public void onBind(FooterItem value) {
		int _friendItemCount = this.adapter.getFriendItemCount();
		// A count of zero shows a fixed text. Any other count is placed before the text_num_friend
		// string; for example, 12 gives "12" followed by that string.
		if(_friendItemCount == 0)
			countTextView.setText("暂无好友");
		else
			countTextView.setText(_friendItemCount + AppContext.getContext().getString(R.string.text_num_friend));
	}
}
