/*
 * A LinearLayout that inflates a caller-given layout, drives its ViewPager from the views list and
 * shows a row of indicators from the indicators list. putDatas replaces both lists together,
 * rebuilds the indicator row and returns to page 0. The page listener and putDatas both call
 * selectIndicator, which matches each indicator index to a page index. The adapter uses the
 * caller's view objects themselves as pages.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 简单分页控件：ViewPager显示一组页面视图（如若干{@link SimpleGridView}），
 * 底部一排分页指示器随当前页切换选中状态。
 */
public class SimpleViewPager extends LinearLayout
{
	/** 分页指示器：告诉它所对应的页是否为当前页 */
	public interface PagerIndicator
	{
		void setIndicatorSelected(boolean selected);
	}

	/** 默认的图片型分页指示器（选中时不透明，未选中时半透明） */
	public static class DefaultPaggerIndicatorImageView extends ImageView implements PagerIndicator
	{
		public DefaultPaggerIndicatorImageView(Context context)
		{
			super(context);
			// Each indicator gets 3dp of padding on every side, converted to pixels for this
			// screen.
			int padding = WidgetUtils.dip2px(context, 3);
			this.setPadding(padding, padding, padding, padding);
		}

		@Override
		public void setIndicatorSelected(boolean selected)
		{
			// Only the alpha shows selection: 1.0 for the current page and 0.4 for the others.
			this.setAlpha(selected ? 1.0f : 0.4f);
		}
	}

	/** 本控件加载的布局根视图 */
	protected View mLayoutInflater = null;
	private final ViewGroup layoutBottom;
	private final ViewPager viewPager;
	private final ArrayList<View> views = new ArrayList<View>();
	private final ArrayList<PagerIndicator> indicators = new ArrayList<PagerIndicator>();

	private final PagerAdapter pagerAdapter = new PagerAdapter()
	{
		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View v = views.get(position);
			// A view can have only one parent, so a page is detached from any earlier container
			// before it is added again.
			if (v.getParent() instanceof ViewGroup)
				((ViewGroup) v.getParent()).removeView(v);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// 页面整体替换后让ViewPager重建所有页
			return POSITION_NONE;
		}
	};

	public SimpleViewPager(Activity activity, int layoutResId, int layoutBottomId, int viewPagerId)
	{
		super(activity);
		this.setOrientation(VERTICAL);
		// The layout is inflated against this view but not attached, then added with explicit
		// MATCH_PARENT params that replace any set in the layout file.
		this.mLayoutInflater = LayoutInflater.from(activity).inflate(layoutResId, this, false);
		this.addView(this.mLayoutInflater, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Both ids must exist in the inflated layout; without the ViewPager the setAdapter call
		// below fails.
		this.layoutBottom = (ViewGroup) this.mLayoutInflater.findViewById(layoutBottomId);
		this.viewPager = (ViewPager) this.mLayoutInflater.findViewById(viewPagerId);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectIndicator(position);
			}
		});
	}

	/**
	 * 放入（替换）全部页面和分页指示器，并显示第一页。
	 */
	public void putDatas(ArrayList<View> pageViews, ArrayList<PagerIndicator> pagerIndicators)
	{
		// The given lists are copied, not kept. Passing getViews() back in would have it emptied
		// by this clear before the copy.
		this.views.clear();
		if (pageViews != null)
			this.views.addAll(pageViews);
		this.indicators.clear();
		if (pagerIndicators != null)
			this.indicators.addAll(pagerIndicators);

		// Only indicators that are Views go into the bottom row; the others still receive
		// selection calls.
		this.layoutBottom.removeAllViews();
		for (PagerIndicator indicator : this.indicators)
		{
			if (indicator instanceof View)
				this.layoutBottom.addView((View) indicator);
		}
		// 只有一页时不需要指示器
		this.layoutBottom.setVisibility(this.indicators.size() > 1 ? View.VISIBLE : View.GONE);

		// Because getItemPosition returns POSITION_NONE, this rebuilds every page. The jump to
		// page 0 is skipped for an empty list, and the indicators then follow whatever item the
		// pager reports.
		this.pagerAdapter.notifyDataSetChanged();
		if (!this.views.isEmpty())
			this.viewPager.setCurrentItem(0, false);
		selectIndicator(this.viewPager.getCurrentItem());
	}

	private void selectIndicator(int position)
	{
		// With 3 indicators and position 1, only the middle one is selected; a position past the
		// end selects none.
		for (int i = 0; i < this.indicators.size(); i++)
			this.indicators.get(i).setIndicatorSelected(i == position);
	}

	/** 当前的全部页面视图 */
	public ArrayList<View> getViews()
	{
		// Returns the internal list, not a copy.
		return this.views;
	}
}
