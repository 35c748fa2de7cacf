/*
 * Closes the order-management screen when its back button is clicked, subject to the same minimum
 * interval between clicks as the other listeners of that screen. onClick builds a join point from
 * the static part prepared once at class initialization. throttleClick checks and updates the
 * last-click time kept in ClickFilterHook before calling closePage, which finishes the activity.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * “返回”点击监听器。
 */
class OrderManageBackClickListener implements View.OnClickListener
{
	/**
	 * Prepared once in the static initializer and reused for every click.
	 */
	private static JoinPoint.StaticPart joinPointFactory = null;
	final OrderManageActivity activity;

	static {
		initJoinPoint();
	}

	OrderManageBackClickListener(OrderManageActivity activity)
	{
		this.activity = activity;
	}

	private static void initJoinPoint() {
		Factory jf = new Factory("OrderManageActivity.java", OrderManageBackClickListener.class);
		joinPointFactory=jf.makeSJP("method-execution", jf.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.OrderManageActivity$2", "android.view.View", "v", "", "void"), 121);
	}

	private static final void closePage(OrderManageBackClickListener listener, View view, JoinPoint joinPoint)
	{
		listener.activity.finish();
	}

	/** 防重复点击：距上次点击不足间隔时长时忽略本次点击 */
	private static final void throttleClick(OrderManageBackClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long now = System.currentTimeMillis();
		// A back click arriving within the interval after any other accepted click, for example
		// just after tapping pay, is ignored and the screen stays open.
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
		{
			// Recorded before finish is called, so the interval restarts whether or not closing
			// succeeds.
			ClickFilterHook.setLastClickTime(now);
			try
			{
				// Any Throwable from closing is caught and discarded here.
				closePage(listener, view, proceedingJoinPoint);
			}
			catch (Throwable e)
			{
			}
		}
	}

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(joinPointFactory, this, this, view);
		throttleClick(this, view, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
