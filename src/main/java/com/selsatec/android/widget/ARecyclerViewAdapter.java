/*
 * RecyclerView adapter base that holds a lazily created list, binds row clicks to an
 * OnItemClickListener and, through a data observer registered in the constructor, turns each
 * change notification into three hooks called in order. afterInit runs at the end of the base
 * constructor, before any subclass field initializers, so it must not depend on subclass fields.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView数据适配器基类：持有列表数据，点击行时回调{@link OnItemClickListener}，
 * 每次数据变动（notifyDataSetChanged等）后调用{@link #dataSetChanged()}等钩子方法，
 * 以便子类据此切换空数据视图、按钮状态等。
 *
 * @param <T> 列表数据项类型
 */
public abstract class ARecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/** 行点击回调 */
	public interface OnItemClickListener
	{
		/**
		 * Receives the adapter position at the moment of the click.
		 */
		void onItemClick(int position);
	}

	/** 通用回调（目前与行点击回调相同） */
	public interface Callback extends OnItemClickListener
	{
	}

	protected Activity context = null;
	protected LayoutInflater layoutInflater = null;
	protected int itemResId = -1;
	/** 列表数据（首次使用时由createListData()创建） */
	protected List<T> listData = null;
	private OnItemClickListener itemClickListener = null;

	/**
	 * The observer is registered before afterInit, so notifications sent from afterInit already
	 * reach the hooks.
	 */
	public ARecyclerViewAdapter(Activity context, int itemResId, OnItemClickListener itemClickListener)
	{
		this.context = context;
		this.itemResId = itemResId;
		this.itemClickListener = itemClickListener;
		this.layoutInflater = LayoutInflater.from(context);

		// notifyDataSetChanged()是final的，所以用数据观察者在每次数据变动后通知子类
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			// Only full changes, range changes, inserts and removes are relayed; notifyItemMoved
			// triggers none of the hooks.
			@Override
			public void onChanged()
			{
				fireDataChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount)
			{
				fireDataChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				fireDataChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				fireDataChanged();
			}
		});

		afterInit();
	}

	/**
	 * The hooks always run in this order: dataSetChanged, onDataChanged, updateCheckedCount.
	 */
	private void fireDataChanged()
	{
		dataSetChanged();
		onDataChanged();
		updateCheckedCount();
	}

	/** 提供本适配器的初始列表数据，默认是一个空列表 */
	protected List<T> createListData()
	{
		return new ArrayList<T>();
	}

	/**
	 * Creates the list on first use; a null from createListData is replaced by an empty ArrayList.
	 */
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

	/** 替换列表数据（null视为空列表），调用方随后应调用notifyDataSetChanged()刷新界面 */
	public void setListData(List<T> listData)
	{
		// Does not notify; hooks fire only after the caller's notify call.
		this.listData = (listData != null ? listData : new ArrayList<T>());
	}

	@Override
	public int getItemCount()
	{
		List<T> data = getListData();
		// 子类可重写getListData()直接返回外部集合，此时以它为准
		this.listData = data;
		return data == null ? 0 : data.size();
	}

	/**
	 * 绑定行点击事件：点击时回调OnItemClickListener（没有设置时不处理）。
	 * 子类重写时应先调用super.onBindViewHolder。
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		// Called for its side effect of refreshing listData before subclass binding code reads it.
		getItemCount();
		if (this.itemClickListener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the position at click time rather than the bound one, so a row that
					// moved since binding reports its current place; NO_POSITION during a pending
					// layout is ignored.
					int pos = holder.getAdapterPosition();
					if (pos != RecyclerView.NO_POSITION && itemClickListener != null)
						itemClickListener.onItemClick(pos);
				}
			});
		}
	}

	/** 数据变动后被调用（如切换空数据视图），默认不做任何事 */
	protected void dataSetChanged()
	{
	}

	/** 数据变动后被调用，默认不做任何事 */
	protected void onDataChanged()
	{
	}

	/** 数据变动后被调用（用于刷新选中项计数），默认不做任何事 */
	protected void updateCheckedCount()
	{
	}

	/** 构造完成后被调用（子类可在此做额外初始化），默认不做任何事 */
	protected void afterInit()
	{
	}
}
