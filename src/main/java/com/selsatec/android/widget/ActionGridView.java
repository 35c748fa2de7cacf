/*
 * LinearLayout that inflates a layout into itself, finds the GridView in it, asks the subclass for
 * the adapter through createAdapter and sets it, then on each cell click runs that cell's
 * ItemAction with its content object. GridItem holds the action, title and description; the
 * content travels inside the action.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 带点击动作的表格控件：加载含GridView的布局，用子类给出的{@link GridViewAdapter}
 * 显示{@link GridItem}列表，点击某格时执行该格的{@link ItemAction}。
 */
public abstract class ActionGridView extends LinearLayout
{
	/** 表格单元被点击时要执行的动作，content是该单元对应的数据对象 */
	public static abstract class ItemAction implements Action
	{
		/**
		 * Read by GridItem.getContent and handed to actionPerformed when the cell is clicked.
		 */
		private final Object content;

		public ItemAction(Object content)
		{
			this.content = content;
		}
	}

	/** 表格单元数据：点击动作、标题、说明 */
	public static class GridItem
	{
		private final ItemAction action;
		private final String title;
		private final String desc;

		public GridItem(ItemAction action, String title, String desc)
		{
			this.action = action;
			this.title = title;
			this.desc = desc;
		}

		public Object getContent()
		{
			// Returns null when the item has no action.
			return action != null ? action.content : null;
		}

		@Override
		public String toString()
		{
			// E.g. title "A" with desc "B" gives "A（B）"; with desc null it is just the title.
			return desc == null ? title : title + "（" + desc + "）";
		}
	}

	/** 表格数据适配器，子类实现表格单元的UI显示 */
	public static abstract class GridViewAdapter extends ArrayListAdapter<GridItem>
	{
		/** 单元布局中显示标题的TextView的id（由ActionGridView设置） */
		protected int textViewResId;

		/**
		 * Only the item layout id is passed on to ArrayListAdapter.
		 */
		public GridViewAdapter(Activity activity, int gridViewLayoutId, int gridViewResId, int gridViewItemLayoutId)
		{
			super(activity, gridViewItemLayoutId);
		}
	}

	private final GridViewAdapter gridViewAdapter;

	public ActionGridView(Activity activity, int gridViewLayoutId, int gridViewResId, int gridViewItemLayoutId
			, int textViewResId, int imageViewResId, ArrayList<GridItem> listData)
	{
		super(activity);
		// Attaching to this view makes the inflated root its child, so findViewById below searches
		// it; gridViewResId must name a GridView there.
		LayoutInflater.from(activity).inflate(gridViewLayoutId, this, true);
		GridView gridView = (GridView) findViewById(gridViewResId);

		// createAdapter runs inside the constructor, before the subclass's own field initializers
		// have run.
		this.gridViewAdapter = createAdapter(activity, gridViewLayoutId, gridViewResId, gridViewItemLayoutId, listData);
		// Set after createAdapter returns, so the adapter's constructor cannot use textViewResId
		// yet.
		this.gridViewAdapter.textViewResId = textViewResId;
		gridView.setAdapter(this.gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GridItem item = (GridItem) gridViewAdapter.getItem(position);
				// Cells without an item or without an action do nothing when clicked.
				if (item != null && item.action != null)
					item.action.actionPerformed(item.getContent());
			}
		});
	}

	/** 创建本表格的数据适配器（并放入listData） */
	protected abstract GridViewAdapter createAdapter(Activity activity, int gridViewLayoutId, int gridViewResId
			, int gridViewItemLayoutId, ArrayList<GridItem> listData);

	public GridViewAdapter getGridViewAdapter()
	{
		return this.gridViewAdapter;
	}
}
