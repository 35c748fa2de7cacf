/*
 * Empties a SearchInputView's text field when its cancel button is clicked, but only if enough
 * time has passed since the last accepted click. onClick builds an AspectJ join point from the
 * static part prepared once in the static initializer. It then calls onClickAround, which checks
 * the throttle held statically by ClickFilterAspect before running onClickBody.
 */
package com.selsatec.android.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.runtime.reflect.Factory;

class ClearClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart onClickJoinPoint = null;
	final SearchInputView searchInputView;

	static {
		initJoinPoint();
	}

	ClearClickListener(SearchInputView searchInputView) {
		this.searchInputView = searchInputView;
	}

	private static void initJoinPoint() {
		Factory factory;
		onClickJoinPoint = (factory = new Factory("SearchInputView.java", ClearClickListener.class))
				.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.selsatec.android.widget.SearchInputView$1", "android.view.View", "v", "", "void"),
				76);
	}

	/**
	 * Setting empty text fires the TextWatcher in SearchInputView, which sends "" to its query
	 * listener and hides this button.
	 */
	private static final void onClickBody(ClearClickListener listener, View v, JoinPoint joinPoint) {
		// 清空内容（而真正的回调则在EditText的addTextChangedListener中完成）
		listener.searchInputView.editText.setText("");
	}

	private static final void onClickAround(ClearClickListener listener, View v, JoinPoint joinPoint,
			ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
		long currentTimeMillis = System.currentTimeMillis();
		// 防止快速重复点击：距上次点击未超过间隔时间则忽略本次点击
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval()) {
			// Example with a 500 ms interval: after an accepted click at 1000, a click at 1300
			// gives 300 < 500 and is dropped without changing the stamp, while one at 1500 passes
			// and becomes the new reference; the stamp is shared with every listener that uses
			// ClickFilterAspect.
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
