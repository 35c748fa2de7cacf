/*
 * Opens RechargeActivity with request code 1003 from either of two entry points, chosen by the
 * constructor used. The dialog-button path starts it from task.listener.pager.activity, and the
 * view-click path starts it from wrapper.activity2. The view path goes through a click filter that
 * shares the last click time held by ClickFilterHook, so rapid repeat taps open the screen only
 * once.
 */
package app.gift.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renvovan.mall.logic.score.RechargeActivity;
import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * “充值”：送礼积分不足时对话框上的“是”按钮（由 SendGiftTask 创建），以及礼品面板底部的
 * “充值”按钮（由 GiftToolsWrapper 创建）. 两者都打开充值界面.
 */
class RechargeClickListener implements DialogInterface.OnClickListener, View.OnClickListener  // 充值
{
	/**
	 * Static description of the view onClick, built once in the static initializer and wrapped
	 * into a join point on each click.
	 */
	private static JoinPoint.StaticPart joinPoint = null;

	final SendGiftTask task;
	final GiftToolsWrapper wrapper;

	static {
		initJoinPoint();
	}

	/**
	 * Leaves wrapper null, so a listener built this way is meant for dialog clicks only.
	 */
	RechargeClickListener(SendGiftTask task)
	{
		this.task = task;
		this.wrapper = null;
	}

	/**
	 * Leaves task null, so this form serves view clicks only.
	 */
	RechargeClickListener(GiftToolsWrapper wrapper) {
		this.task = null;
		this.wrapper = wrapper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.task.listener.pager.activity.startActivityForResult(new Intent(this.task.listener.pager.activity, RechargeActivity.class), 1003);
	}

	private static void initJoinPoint() {
		Factory factory;
		joinPoint = (factory = new Factory("GiftsToolsUIWraper.java", RechargeClickListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsUIWraper$3",
				"android.view.View", "v", "", "void"), 218);
	}

	private static final void startRechargeActivity(RechargeClickListener listener, View v, JoinPoint joinPoint) {
		listener.wrapper.activity2.startActivityForResult(new Intent(listener.wrapper.activity2, RechargeActivity.class), 1003);
	}

	// 防重复点击：距上次点击未超过间隔时忽略本次点击
	private static final void filterClick(RechargeClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook hook,
			ProceedingJoinPoint proceedingJoinPoint) {
		// The time since the last accepted click must reach ClickFilterHook's interval; only then
		// is the new time recorded and the activity started. Example: with an interval of 500 ms,
		// a click 300 ms after the last accepted one is dropped and does not reset the timer.
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getFilterInterval()) {
			ClickFilterHook.setLastClickTime(currentTimeMillis);
			try {
				startRechargeActivity(listener, v, proceedingJoinPoint);
			} catch (Throwable e) {}
		}
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(joinPoint, this, this, v);
		filterClick(this, v, point, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) point);
	}
};
