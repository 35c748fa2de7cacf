/*
 * Moves the MultiImagesView flipper back one page behind the same click throttle as the next
 * button. The last-click timestamp lives statically in ClickFilterAspect, so the previous and next
 * buttons share one interval: pressing previous right after next is dropped just like a double
 * tap.
 */
package com.selsatec.android.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.runtime.reflect.Factory;

/**
 * 查看前一张图。
 * 
 */
class PreviousClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart onClickJoinPoint = null;
	final MultiImagesView multiImagesView;

	static {
		initJoinPoint();
	}

	PreviousClickListener(MultiImagesView multiImagesView) {
		this.multiImagesView = multiImagesView;
	}

	private static void initJoinPoint() {
		Factory factory;
		onClickJoinPoint = (factory = new Factory("MultiImagesView.java", PreviousClickListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.MultiImagesView$1", "android.view.View", "v", "", "void"),
				92);
	}

	private static final void onClickBody(PreviousClickListener listener, View v, JoinPoint joinPoint) {
		listener.multiImagesView.viewFlipper.slideToPrevious();
	}

	private static final void onClickAround(PreviousClickListener listener, View v, JoinPoint joinPoint,
			ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
		long currentTimeMillis = System.currentTimeMillis();
		// 防止快速重复点击：距上次点击未超过间隔时间则忽略本次点击
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval()) {
			// Example with a 500 ms interval: after an accepted click at 2000, a click at 2400 is
			// ignored and leaves the stamp at 2000, so the next click is measured from 2000, not
			// from 2400.
			ClickFilterAspect.setLastClickTime(currentTimeMillis);
			try {
				onClickBody(listener, v, proceedingJoinPoint);
			} catch (Throwable e) {}
		}
	}

	@Override
	public void onClick(View v) {
		// The join point carries this listener as both this and target and the clicked view as its
		// argument; onClickBody ignores it and acts on the flipper directly.
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		onClickAround(this, v, joinPoint, ClickFilterAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
