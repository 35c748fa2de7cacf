/*
 * Subclass of AudioPlayer that forwards each onPlayStarted call to the observer given at
 * construction, passing a null Observable and the played file path.
 */
package com.selsatec.android;

import android.content.Context;

import java.util.Observer;

/**
 * 带“开始播放”通知的音频播放器：每开始播放一个文件，就通知构造时传入的观察者
 * （参数为播放的文件路径）。
 */
public class ObserverView extends AudioPlayer
{
	private final Observer playStartObserver;

	public ObserverView(Context context, boolean useSpeaker, Observer playStartObserver)
	{
		super(context, useSpeaker);
		this.playStartObserver = playStartObserver;
	}

	@Override
	protected void onPlayStarted(String filePath)
	{
		// With a null observer the start notification is simply dropped.
		if (playStartObserver != null)
			playStartObserver.update(null, filePath);
	}
}
