/*
 * A LinearLayout that inflates a caller-given layout into itself, finds the GridView in it and
 * binds it to an adapter the subclass supplies. The constructor calls createGridViewAdapter, so
 * that subclass method runs before the subclass's own field initialisers and constructor body. A
 * tap looks up the ListItem at that position and calls its action with the item's related object.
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
 * 简单表格控件：加载含GridView的布局，用子类给出的{@link GridAdapter}显示
 * {@link ListItem}列表，点击某格时执行该格的{@link ItemAction}。
 * 常作为{@link SimpleViewPager}的一页。
 */
public abstract class SimpleGridView extends LinearLayout
{
	/** 表格单元被点击时要执行的动作，relatedObject是该单元对应的数据对象 */
	public static abstract class ItemAction implements Action
	{
		/**
		 * ListItem.getRelatedObject reads this field directly; ItemAction has no getter for it.
		 */
		private final Object relatedObject;

		public ItemAction(Object relatedObject)
		{
			this.relatedObject = relatedObject;
		}
	}

	/** 表格单元数据：点击动作、名称、说明 */
	public static class ListItem
	{
		private final ItemAction action;
		private final String name;
		private final String desc;

		public ListItem(ItemAction action, String name, String desc)
		{
			this.action = action;
			this.name = name;
			this.desc = desc;
		}

		public Object getRelatedObject()
		{
			// An item without an action has no related object, and taps on it are ignored.
			return action != null ? action.relatedObject : null;
		}

		@Override
		public String toString()
		{
			// Example: name "A" with desc "B" gives "A（B）"; with a null desc it gives "A".
			return desc == null ? name : name + "（" + desc + "）";
		}
	}

	/** 表格数据适配器，子类（每个业务自行）实现表格单元的UI显示 */
	public static abstract class GridAdapter extends BaseListAdapter<ListItem>
	{
		/** 单元布局中显示名称的TextView的id */
		protected int nameViewId;
		/** 单元布局中显示图片的ImageView的id（由SimpleGridView设置） */
		protected int imageViewId;

		public GridAdapter(Activity activity, int gridViewLayoutId, int itemResId, int nameViewId)
		{
			super(activity, itemResId);
			this.nameViewId = nameViewId;
		}
	}

	private final GridAdapter gridViewAdapter;

	public SimpleGridView(Activity activity, int lytResId_gridView, int gridViewId, int lytResId_item
			, int nameViewResId, int imageViewResId, ArrayList<ListItem> listItemObjs)
	{
		super(activity);
		LayoutInflater.from(activity).inflate(lytResId_gridView, this, true);
		GridView gridView = (GridView) findViewById(gridViewId);

		this.gridViewAdapter = createGridViewAdapter(activity, lytResId_gridView, lytResId_item, nameViewResId, listItemObjs);
		// imageViewId is set only after creation, so it is still 0 inside createGridViewAdapter
		// and the GridAdapter constructor.
		this.gridViewAdapter.imageViewId = imageViewResId;
		gridView.setAdapter(this.gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A null item, or one without an action, makes the tap do nothing.
				ListItem item = (ListItem) gridViewAdapter.getItem(position);
				if (item != null && item.action != null)
					item.action.actionPerformed(item.getRelatedObject());
			}
		});
	}

	/** 创建本表格的数据适配器（并放入listItemObjs） */
	protected abstract GridAdapter createGridViewAdapter(Activity activity, int lytResId_gridView, int lytResId_item
			, int nameViewResId, ArrayList<ListItem> listItemObjs);

	public GridAdapter getGridViewAdapter()
	{
		return this.gridViewAdapter;
	}
}
