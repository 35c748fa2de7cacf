/*
 * Base adapter that creates its data list lazily on first access and exposes it through
 * getListData. Every counting and lookup method goes through getListData, so they never see a null
 * list. Row ids are simply positions. notifyDataSetChanged(ListView, int) lets a caller rebind one
 * visible row instead of redrawing the whole list.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据适配器基类：持有列表数据（由子类的{@link #createListData()}提供，
 * 或通过{@link #setListData(List)}替换），子类只需实现getView完成行的UI显示。
 *
 * @param <T> 列表数据项类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
	/** 本adapter所在的Activity */
	protected Activity context = null;
	protected LayoutInflater layoutInflater = null;
	/** 列表行布局资源id（-1表示由子类自行决定行布局） */
	protected int itemResId = -1;
	/** 列表数据（首次使用时由createListData()创建） */
	protected List<T> listData = null;

	public BaseListAdapter(Activity context, int itemResId)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 提供本适配器的初始列表数据，默认是一个空列表。子类可返回外部类已有的集合，
	 * 这样对该集合的修改在notifyDataSetChanged后即可显示出来。
	 */
	protected List<T> createListData()
	{
		return new ArrayList<T>();
	}

	public List<T> getListData()
	{
		if (this.listData == null)
		{
			this.listData = createListData();
			if (this.listData == null)
				this.listData = new ArrayList<T>();
		}
		return this.listData;
	}

	/**
	 * 替换列表数据（null视为空列表），调用方随后应调用notifyDataSetChanged()刷新界面。
	 */
	public void setListData(List<T> listData)
	{
		this.listData = (listData != null ? listData : new ArrayList<T>());
	}

	public Context getContext()
	{
		return this.context;
	}

	@Override
	public int getCount()
	{
		return getListData().size();
	}

	@Override
	public Object getItem(int position)
	{
		List<T> data = getListData();
		// Positions out of range return null instead of throwing.
		return (position >= 0 && position < data.size()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Because ids are positions, they change whenever items are inserted or removed.
		return position;
	}

	/**
	 * 只刷新指定行：该行可见时用getView重新绑定它现有的行视图，不可见时无需处理
	 * （滚动到它时自然会重新绑定）。listView为null时刷新整个列表。
	 */
	public void notifyDataSetChanged(ListView listView, int itemRowIndex)
	{
		if (listView == null)
		{
			notifyDataSetChanged();
			return;
		}
		// ListView的头部视图也占位置，行号要加上头部数
		int rowPosition = itemRowIndex + listView.getHeaderViewsCount();
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if (rowPosition >= first && rowPosition <= last)
			getView(itemRowIndex, listView.getChildAt(rowPosition - first), listView);
	}
}
