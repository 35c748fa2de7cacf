/*
 * Reloads the balance on RechargeActivity when its refresh button is clicked and the shared
 * click-interval filter passes; without a login it hands the activity to the mall config's
 * attachActivity instead. As in the other listeners, the static part is made once at class load
 * and every click builds a JoinPoint from it.
 */
package com.renvovan.mall.logic.score;

import android.view.View;

import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * 刷新点币信息按钮事件监听器.
 */
class RefreshButtonListener implements View.OnClickListener
{
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final RechargeActivity activity;

	static
	{
		initStaticPart();
	}
	
	RefreshButtonListener(RechargeActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		onClickStaticPart = (factory = new Factory("RechargeActivity.java", RefreshButtonListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.score.RechargeActivity$5", "android.view.View", "v", "",
				"void"), 188);
	}

	private static final void handleClick(RefreshButtonListener listener, View v, JoinPoint joinPoint)
	{
		// Checked on every click, so a login completed after the screen opened lets the next
		// refresh load the balance.
		if(!MallConfig.getInstance(listener.activity).getConfig().isLoggedIn())
		{
			MallConfig.getInstance(listener.activity).getConfig().attachActivity(listener.activity); 
		}
		else
		{
			listener.activity.loadBalance();
		}
	}

	// 防重复点击：距上次有效点击不足设定间隔时忽略本次点击
	private static final void handleClickAround(RefreshButtonListener listener, View v, JoinPoint joinPoint,
			ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// Shares one static last click time with the buy and history listeners; any Throwable from
		// handleClick is dropped below, and the click still counts.
		if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
		{
			ClickFilterHook.setLastClickTime(currentTimeMillis);
			try
			{
				handleClick(listener, v, proceedingJoinPoint);
			}
			catch (Throwable e) {}
		}
	}

	@Override
	public void onClick(View v)
	{
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		handleClickAround(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
