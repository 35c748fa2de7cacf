/*
 * Handles taps on a footer row of the friend list. Each click is wrapped in an AspectJ join point
 * and passed through a time throttle whose last-click time lives in static ClickFilterHook state,
 * shared with the friend and header row listeners. A tap that passes is turned into a footer index
 * and reported to the adapter's ItemClickListener.
 */
package com.renvovan.rainbowchat.logic.contact;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

class FooterClickListener
		implements View.OnClickListener
{
	/**
	 * Built once by the static initializer and reused by every onClick call to create its join
	 * point.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;

	final FriendListAdapter adapter;
	final RecyclerView.ViewHolder holder;

	static
	{
		initStaticParts();
	}

	FooterClickListener(FriendListAdapter adapter, RecyclerView.ViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	private static void initStaticParts()
	{
		Factory factory = new Factory("FriendListAdapter.java", FooterClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.contact.FriendListAdapter$3", "android.view.View",
				"v", "", "void"), 124);
	}

	private static final void onClickBody(FooterClickListener listener, View v, JoinPoint joinPoint)
	{
		// The footer index is the adapter position minus all header and friend rows; with 3
		// headers and 5 friends, position 8 gives index 0. Nothing happens when no
		// ItemClickListener is set.
		if (listener.adapter.itemClickListener != null)
			listener.adapter.itemClickListener.onFooterClick(listener.holder.getAdapterPosition() - listener.adapter.getHeaderCount() - listener.adapter.getFriendCount());
	}

	// 点击防抖：距上次点击的时间不足最小间隔时，忽略本次点击
	private static final void onClickAroundAdvice(FooterClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook hook,
			ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The last-click time is stored before the body runs, so a body that throws still starts a
		// new interval. Because that time is static, a recent tap on a friend or header row also
		// blocks this footer.
		if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
			ClickFilterHook.setLastClickTime(currentTimeMillis);
			try {
				onClickBody(listener, v, proceedingJoinPoint);
			} catch (Throwable e) {
				// Failures are logged here and never reach the view's click dispatch.
				Log.e("FooterClickListener", "Footer click handling failed", e);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		onClickAroundAdvice(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
