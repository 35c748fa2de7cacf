/*
 * Opens the recharge history screen from the history button, after two checks: a time filter drops
 * clicks that come too soon after the last accepted one, and a login check hands the activity to
 * the mall config's attachActivity instead when nobody is logged in. onClick builds a JoinPoint
 * from the static part, which is set up once at class load, and passes it down.
 */
package com.renvovan.mall.logic.score;

import android.content.Intent;
import android.view.View;

import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * 充值记录按钮事件监听器.
 */
class HistoryButtonListener implements View.OnClickListener
{
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final RechargeActivity activity;

	static
	{
		initStaticPart();
	}
	
	HistoryButtonListener(RechargeActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		onClickStaticPart = (factory = new Factory("RechargeActivity.java", HistoryButtonListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.score.RechargeActivity$4", "android.view.View", "v", "",
				"void"), 175);
	}

	private static final void handleClick(HistoryButtonListener listener, View v, JoinPoint joinPoint)
	{
		if(!MallConfig.getInstance(listener.activity).getConfig().isLoggedIn())
		{
			MallConfig.getInstance(listener.activity).getConfig().attachActivity(listener.activity); 
		}
		else
		{
	 		Intent intent = new Intent(listener.activity, RechargeHistoryActivity.class);
	 	  	listener.activity.startActivity(intent);
		}
	}

	// 防重复点击：距上次有效点击不足设定间隔时忽略本次点击
	private static final void handleClickAround(HistoryButtonListener listener, View v, JoinPoint joinPoint,
			ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The last click time is static in ClickFilterHook and the other listeners here use it
		// too, so an accepted click on any of them blocks all three; e.g. with an interval of 500
		// and a last click at 1000, a click at 1400 is dropped and one at 1500 passes.
		if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
		{
			// Recorded before handling, so the click counts even if handleClick throws; that
			// Throwable is then discarded.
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
