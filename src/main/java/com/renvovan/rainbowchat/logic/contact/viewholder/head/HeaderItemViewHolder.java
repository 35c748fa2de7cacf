/*
 * Base holder for rows above the friend list: it keeps the fragment and adapter for subclasses and
 * leaves onBind abstract, typed by the HeaderItem subtype each row binds.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder.head;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.HeaderItem;

/**
 * 列表头部元素基类。
 */
public abstract class HeaderItemViewHolder<T extends HeaderItem> extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected FriendListAdapter adapter;

    public HeaderItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public abstract void onBind(T value);
}
