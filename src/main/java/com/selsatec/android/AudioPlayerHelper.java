/*
 * Plays short sounds from res/raw through one shared instance holding the application context.
 * createPlayer() returns a prepared MediaPlayer that the caller must manage. play() starts one
 * that releases itself when the sound ends.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.MediaPlayer;

import app.util.AppLog;

/**
 * 播放res/raw中的短提示音。
 */
public class AudioPlayerHelper
{
	private static final String TAG = AudioPlayerHelper.class.getSimpleName();

	private static AudioPlayerHelper instance = null;

	private final Context context;

	private AudioPlayerHelper(Context context)
	{
		// The application context is kept when there is one, so the shared instance doesn't hold
		// on to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AudioPlayerHelper getInstance(Context context)
	{
		// Only the first caller's context is used; later contexts are ignored.
		if (instance == null)
			instance = new AudioPlayerHelper(context);
		return instance;
	}

	/**
	 * 创建一个已准备好的播放器（未开始播放），由调用者负责启动、停止和释放。
	 *
	 * @param rawResId res/raw下的音频资源id
	 * @return 播放器，资源无法打开时返回null
	 */
	public MediaPlayer createPlayer(int rawResId)
	{
		// MediaPlayer.create prepares the player and returns null on failure instead of throwing.
		MediaPlayer mp = MediaPlayer.create(context, rawResId);
		if (mp == null)
			AppLog.logWarn(TAG, "无法打开音频资源：" + rawResId);
		return mp;
	}

	/**
	 * 播放一次指定的提示音，播放完后自动释放。
	 */
	public void play(int rawResId)
	{
		MediaPlayer mp = createPlayer(rawResId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				// Each one-shot player frees itself at the end, so play() can be called again
				// while earlier sounds are still playing.
				player.release();
			}
		});
		mp.start();
	}
}
