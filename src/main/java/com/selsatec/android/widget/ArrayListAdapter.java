/*
 * List adapter whose data is always returned as an ArrayList. The default data is a new ArrayList.
 * Any other List, supplied through setListData or an overriding createListData, is copied into an
 * ArrayList the next time getListData runs.
 */
package com.selsatec.android.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 以ArrayList为数据的列表适配器：getListData()直接返回该ArrayList，
 * 另提供按位置删除数据项并刷新界面的{@link #removeItem(int)}。
 *
 * @param <T> 列表数据项类型
 */
public abstract class ArrayListAdapter<T> extends BaseListAdapter<T>
{
	public ArrayListAdapter(Activity context, int itemResId)
	{
		super(context, itemResId);
	}

	@Override
	protected ArrayList<T> createListData()
	{
		return new ArrayList<T>();
	}

	@Override
	public ArrayList<T> getListData()
	{
		List<T> data = super.getListData();
		if (!(data instanceof ArrayList))
		{
			// 非ArrayList的数据复制一份保存，此后修改的都是这份ArrayList
			data = new ArrayList<T>(data);
			// From here on the adapter holds the copy, so later changes to the list the caller
			// passed in are no longer shown.
			this.listData = data;
		}
		return (ArrayList<T>) data;
	}

	/**
	 * 删除指定位置的数据项并刷新列表；位置无效时不做任何事。
	 */
	public void removeItem(int position)
	{
		ArrayList<T> data = getListData();
		if (position >= 0 && position < data.size())
		{
			data.remove(position);
			notifyDataSetChanged();
		}
	}
}
