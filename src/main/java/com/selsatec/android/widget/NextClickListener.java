/*
 * Advances the MultiImagesView flipper one page when its next button is clicked, subject to the
 * click throttle in ClickFilterAspect. onClick wraps the click in an AspectJ join point built from
 * the static part prepared once per class load. It hands that join point to onClickAround, which
 * runs onClickBody only if the interval since the last accepted click has elapsed.
 */
package com.selsatec.android.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.runtime.reflect.Factory;

class NextClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart onClickJoinPoint = null;
	final MultiImagesView multiImagesView;

	static {
		initJoinPoint();
	}

	NextClickListener(MultiImagesView multiImagesView) {
		this.multiImagesView = multiImagesView;
	}

	private static void initJoinPoint() {
		Factory factory;
		onClickJoinPoint = (factory = new Factory("MultiImagesView.java", NextClickListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.MultiImagesView$2", "android.view.View", "v", "", "void"),
				98);
	}

	private static final void onClickBody(NextClickListener listener, View v, JoinPoint joinPoint) {
		listener.multiImagesView.viewFlipper.slideToNext();
	}

	private static final void onClickAround(NextClickListener listener, View v, JoinPoint joinPoint,
			ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
		long currentTimeMillis = System.currentTimeMillis();
		// 防止快速重复点击：距上次点击未超过间隔时间则忽略本次点击
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval()) {
			// The time is stamped before the body runs, so an accepted click starts a new interval
			// even if the flip throws; any Throwable from the body is caught and discarded.
			ClickFilterAspect.setLastClickTime(currentTimeMillis);
			try {
				onClickBody(listener, v, proceedingJoinPoint);
			} catch (Throwable e) {}
		}
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		onClickAround(this, v, joinPoint, ClickFilterAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
