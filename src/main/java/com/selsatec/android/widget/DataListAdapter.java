/*
 * Same as ArrayListAdapter, except that getItem narrows the base class's Object return to T
 * through a covariant override, so callers need no cast.
 */
package com.selsatec.android.widget;

import android.app.Activity;

import java.util.List;

/**
 * 数据列表适配器：同{@link ArrayListAdapter}，getItem直接返回数据项类型（位置无效时返回null）。
 *
 * @param <T> 列表数据项类型
 */
public abstract class DataListAdapter<T> extends ArrayListAdapter<T>
{
	public DataListAdapter(Activity context, int itemResId)
	{
		super(context, itemResId);
	}

	@Override
	public T getItem(int position)
	{
		List<T> data = getListData();
		return (position >= 0 && position < data.size()) ? data.get(position) : null;
	}
}
