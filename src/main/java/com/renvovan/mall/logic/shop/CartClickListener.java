/*
 * Opens the shopping-cart screen of the owning OrderManageActivity when the cart button is
 * clicked, but only if enough time has passed since the last accepted click. onClick builds a join
 * point from the static part prepared once at class initialization. throttleClick then compares
 * the current time with the last-click time held in ClickFilterHook. The pay, comment and back
 * listeners of the same screen read and update that same time, so a recent click on any of them
 * blocks this one.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mallutil.IntentExtras;

/**
 * “我的购物车”点击监听器。
 */
class CartClickListener implements View.OnClickListener
{
	/**
	 * Built once by initJoinPoint in the static initializer and passed to Factory.makeJP on every
	 * click.
	 */
	private static JoinPoint.StaticPart joinPointFactory = null;
	final OrderManageActivity activity;

	static {
		initJoinPoint();
	}

	CartClickListener(OrderManageActivity activity)
	{
		this.activity = activity;
	}

	private static void initJoinPoint() {
		Factory jf = new Factory("OrderManageActivity.java", CartClickListener.class);
		joinPointFactory=jf.makeSJP("method-execution", jf.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.OrderManageActivity$1", "android.view.View", "v", "", "void"), 113);
	}

	private static final void openCart(CartClickListener listener, View view, JoinPoint joinPoint)
	{
		Activity activity = listener.activity;
		activity.startActivity(IntentExtras.buildShopCartIntent(activity));
	}

	/** 防重复点击：距上次点击不足间隔时长时忽略本次点击 */
	private static final void throttleClick(CartClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long now = System.currentTimeMillis();
		// Example: with an interval of 500 ms and a last accepted click at t=1000, a click at
		// t=1300 gives 300 < 500 and is dropped, while one at t=1500 passes.
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
		{
			// The time is recorded before the cart is opened, so the interval restarts even if
			// openCart throws.
			ClickFilterHook.setLastClickTime(now);
			try
			{
				openCart(listener, view, proceedingJoinPoint);
			}
			catch (Throwable e)
			{
			}
		}
	}

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(joinPointFactory, this, this, view);
		// Every click goes through throttleClick, which alone decides whether openCart runs.
		throttleClick(this, view, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
