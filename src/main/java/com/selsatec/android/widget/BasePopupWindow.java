/*
 * Full-screen popup menu base. The constructor inflates the layout and lets the subclass wire its
 * controls before the layout becomes the content view. It then makes the window fill the screen,
 * take focus and show a dimmed background that may extend over the status bar. A touch listener on
 * the root closes the menu when a tap is released above or below the view identified by
 * popLayoutId.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出菜单式PopupWindow基类：加载菜单布局，由子类在
 * {@link #initContentViewComponents(View)}中查找按钮并设置点击事件
 * （菜单项用{@link #mItemsOnClick}，“取消”用{@link #createCancelClickListener()}），
 * 点击菜单区域（popLayoutId）以外的地方时菜单消失。
 */
public abstract class BasePopupWindow extends PopupWindow
{
	/** 菜单项的点击事件处理（由创建者传入） */
	protected View.OnClickListener mItemsOnClick = null;
	/** 菜单布局根视图 */
	private View mMenuView = null;

	public BasePopupWindow(Activity context, View.OnClickListener itemsOnClick, int layoutResId, final int popLayoutId)
	{
		super(context);
		this.mItemsOnClick = itemsOnClick;

		this.mMenuView = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
		// 子类在此查找自己的控件并设置事件
		initContentViewComponents(this.mMenuView);

		this.setContentView(this.mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Both dimensions are MATCH_PARENT so the dimmed background covers the whole screen and
		// taps outside the menu still reach the root view's listener.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// 半透明背景（同时使返回键、外部点击能关闭菜单）
		this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		fitPopupWindowOverStatusBar(this);

		// 点击菜单区域以外时关闭菜单
		this.mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					View popLayout = mMenuView.findViewById(popLayoutId);
					int y = (int) event.getY();
					// Only the vertical position is tested. For example, with the menu from y=1200
					// to y=1800, a release at y=900 dismisses and one at y=1500 does not, whatever
					// x is. If popLayoutId is not found, every release closes the menu.
					if (popLayout == null || y < popLayout.getTop() || y > popLayout.getBottom())
						dismiss();
				}
				// Every touch that reaches the root view is consumed.
				return true;
			}
		});
	}

	/** 初始化菜单布局中的各控件（在构造方法中、setContentView之前调用） */
	protected abstract void initContentViewComponents(View contentView);

	/** 返回一个“取消”按钮用的点击监听器：点击后直接关闭菜单 */
	protected View.OnClickListener createCancelClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
	}

	/**
	 * 让PopupWindow可以延伸到状态栏之上（全屏半透明遮罩时遮住状态栏）。
	 */
	public static void fitPopupWindowOverStatusBar(PopupWindow popupWindow)
	{
		// Turning clipping off lets the window extend past the usual screen bounds.
		// setIsLaidOutInScreen makes it lay out against the full screen, including the status bar
		// area.
		popupWindow.setClippingEnabled(false);
		popupWindow.setIsLaidOutInScreen(true);
	}
}
