/*
 * Closes the goods detail page when its back view is clicked, after the same click filter the
 * page's other buttons use. onClick builds an AspectJ join point from the static part made once in
 * the static block. filterClick then runs handleClick only if enough time has passed since the
 * last accepted click.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.runtime.reflect.Factory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

class BackClickListener implements View.OnClickListener
{
private static final void handleClick(BackClickListener listener, View v, JoinPoint point)
{
	listener.activity.finish();
}

private static JoinPoint.StaticPart joinPoint = null;
static 
{
    initJoinPoint();
}

final GoodDetailActivity activity;

BackClickListener(GoodDetailActivity _activity)
{
	this.activity = _activity;
}

private static void initJoinPoint() 
{
	Factory factory = new Factory("GoodDetailActivity.java", BackClickListener.class);
	
	joinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.GoodDetailActivity$4", "android.view.View", "v", "", "void"),275);
}

// 两次点击间隔过短时忽略本次点击
private static final void filterClick(BackClickListener listener, View v, JoinPoint point, ClickFilterHook hook, ProceedingJoinPoint proceedingPoint)
{
	long currentTimeMillis = System.currentTimeMillis();
	// The time check and setLastClickTime use static ClickFilterHook state, so a recent click on
	// any other filtered button also blocks this one.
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
