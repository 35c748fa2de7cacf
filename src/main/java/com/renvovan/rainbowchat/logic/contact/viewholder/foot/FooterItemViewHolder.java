/*
 * Base holder for rows below the friend list: it keeps the fragment and adapter for subclasses and
 * leaves onBind abstract, typed by the FooterItem subtype each row binds.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder.foot;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.FooterItem;

/**
 * 列表底部元素基类。
 */
public abstract class FooterItemViewHolder<T extends FooterItem> extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected FriendListAdapter adapter;

    public FooterItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public abstract void onBind(T value);
}
