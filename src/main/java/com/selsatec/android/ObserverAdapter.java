/*
 * Adapts java.util.Observer so that every update call is handed to
 * BackgroundExecutor.runOnUiThread, which runs the subclass's updateInMain on the UI thread.
 */
package com.selsatec.android;

import java.util.Observable;
import java.util.Observer;

import executor.BackgroundExecutor;

/**
 * 观察者模式的观察者的适配器基类。
 * </p>
 * update回调会被转交给updateInMain处理。
 */
public abstract class ObserverAdapter implements Observer
{
	@Override
	public void update(final Observable observable, final Object param)
	{
		BackgroundExecutor.runOnUiThread(() -> ObserverAdapter.this.updateInMain(observable, param));
	}
	
	/**
	 * 注意：本observer的回调已转交到主线程中执行。
	 */
	protected abstract void updateInMain(Observable observable, Object param);
}
