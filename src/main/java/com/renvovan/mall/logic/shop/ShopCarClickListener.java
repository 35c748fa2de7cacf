/*
 * Opens the shopping cart from the goods detail page, running the click through the shared
 * time-based filter first. onClick builds an AspectJ join point, and filterClick compares the
 * current time with the last accepted click stored statically in ClickFilterHook. Only then does
 * handleClick start the cart activity.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import mallutil.IntentExtras;
import org.aspectj.runtime.reflect.Factory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

class ShopCarClickListener implements View.OnClickListener
{
private static final void handleClick(ShopCarClickListener listener, View v, JoinPoint point)
{
	// When the user comes back from the cart, GoodDetailActivity.onResume reloads the item count,
	// so any edits made there show on the badge.
	listener.activity.startActivity(IntentExtras.buildShopCartIntent(listener.activity));
}

private static JoinPoint.StaticPart joinPoint = null;
static 
{
    initJoinPoint();
}

final GoodDetailActivity activity;

ShopCarClickListener(GoodDetailActivity _activity)
{
	this.activity = _activity;
}

private static void initJoinPoint() 
{
	Factory factory = new Factory("GoodDetailActivity.java", ShopCarClickListener.class);
	
	joinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.GoodDetailActivity$3", "android.view.View", "v", "", "void"),267);
}

// 两次点击间隔过短时忽略本次点击
private static final void filterClick(ShopCarClickListener listener, View v, JoinPoint point, ClickFilterHook hook, ProceedingJoinPoint proceedingPoint)
{
	long currentTimeMillis = System.currentTimeMillis();
	// A click is accepted when the gap is at least the interval, and accepting it stores the new
	// time before the handler runs.
	if(currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
	{
		ClickFilterHook.setLastClickTime(currentTimeMillis);
		try
		{
			handleClick(listener, v, proceedingPoint);
		}
		catch(Throwable e){}
	}
}

@Override
public void onClick(View paramView)
{
	JoinPoint point = Factory.makeJP(joinPoint,this,this,paramView);

	filterClick(this, paramView, point, ClickFilterHook.getInstance(), (ProceedingJoinPoint)point); 
}
}
