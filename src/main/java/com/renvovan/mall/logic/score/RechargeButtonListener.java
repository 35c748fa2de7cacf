/*
 * Handles the buy button. A click first passes the shared click-interval filter. Then an empty
 * amount field gives a long toast asking for a count, while a filled one shows a prompt dialog
 * with a fixed message and one dismiss button that has no action. No payment is started from this
 * path. The JoinPoint static part is built once at class load, and each click wraps itself in a
 * new JoinPoint.
 */
package com.renvovan.mall.logic.score;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import util.BitmapUtils;
import org.aspectj.runtime.reflect.Factory;

/**
 * 立即充值按钮事件监听器.
 */
class RechargeButtonListener implements View.OnClickListener
{
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final RechargeActivity activity;

	static
	{
		initStaticPart();
	}
	
	RechargeButtonListener(RechargeActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		onClickStaticPart = (factory = new Factory("RechargeActivity.java", RechargeButtonListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.score.RechargeActivity$3", "android.view.View", "v", "",
				"void"), 150);
	}

	private static final void handleClick(RechargeButtonListener listener, View v, JoinPoint joinPoint)
	{
		// 获得界面输入的刷刷币数量
		String scoreCount = listener.activity.scoreCountText.getText().toString();
		// Only emptiness is checked here; the amount is not parsed, so any non-empty text reaches
		// the dialog.
		if(BitmapUtils.isEmpty(scoreCount))
		{
			Toast.makeText(listener.activity, R.string.common_mall_recharge_score_count_tip, Toast.LENGTH_LONG).show();
		}
		else
        {
            new AlertDialog.Builder(listener.activity)
                    .setTitle(listener.activity.getString(R.string.general_prompt))
                    .setMessage("本APP仅作演示和技术体验之用，为防止被非法利用，此功能已关闭！")
                    .setPositiveButton(listener.activity.getString(R.string.general_got_it), null)
                    .show();
        }
	}

	// 防重复点击：距上次有效点击不足设定间隔时忽略本次点击
	private static final void handleClickAround(RechargeButtonListener listener, View v, JoinPoint joinPoint,
			ClickFilterHook hook, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// Shares ClickFilterHook's static last click time with the history and refresh listeners,
		// so a buy tap right after an accepted refresh tap is ignored.
		if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
		{
			// Set before handling; if handleClick throws, the Throwable is swallowed and the click
			// still counts toward the interval.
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
