/*
 * Shows the unread friend-request count on the friend-request header row: onBind formats the count
 * with InputUtils.formatCount and shows the badge only when the count is above zero.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder.head;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.FriendRequestHeader;

/**
 * 列表头部元素：要加你为好友（含未读数显示）。
 *
 */
public class FriendRequestItemViewHolder extends HeaderItemViewHolder<FriendRequestHeader> {
	
	/**
	 * 当前item上关联的数据值对象
	 */
	private FriendRequestHeader value;

    private TextView unreadRequestCountTextView;
	
	public FriendRequestItemViewHolder(Fragment frag, FriendListAdapter adapter, View itemView) {
		super(frag, adapter, itemView);
		unreadRequestCountTextView = (TextView)itemView.findViewById(R.id.unreadFriendRequestCountTextView);
	}
	
	@Override
	public void onBind(FriendRequestHeader value) {
		this.value = value;
		
        {
            // The text is set even when the count is zero, so a badge hidden now and shown on a
            // later bind never carries a stale number from an earlier row.
            String friendReqCount = InputUtils.formatCount(value.getUnreadCount());
            unreadRequestCountTextView.setText(friendReqCount);
            if(value.getUnreadCount()>0)
            {
                unreadRequestCountTextView.setVisibility(View.VISIBLE);
            } else {
                unreadRequestCountTextView.setVisibility(View.GONE);
            }
        }
    }
}
