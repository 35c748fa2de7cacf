/*
 * Looks up one description TextView in the constructor. bindSeeMoreText prefixes the caller's text
 * with "查看更多", so "群组" becomes "查看更多群组".
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;

/**
 * 当命中结果总数超出显示的最大条目数时显示的ViewHolder。
 */
public class SeeMoreViewHolder
		extends RecyclerView.ViewHolder {

	private TextView descView = null;

	public SeeMoreViewHolder(View view) {
		super(view);

		descView = (TextView) view.findViewById(R.id.search_result_item_see_more_descView);
	}

	public void bindSeeMoreText(String desc) {
		descView.setText("查看更多"+desc);
	}
}
