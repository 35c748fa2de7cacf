/*
 * Plays one local audio file at a time through MediaPlayer, routed to the speaker or the earpiece.
 * play() stops any current player, then prepares and starts a new one, and stores it in
 * mediaPlayer only after it has started. When a file ends by itself, the completion listener
 * releases that player under the same lock and then tells the single completion observer. stop()
 * and release() free the player without notifying.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.util.AppLog;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 本地音频文件播放器（基于MediaPlayer），同一时间只播放一个文件。
 * 一个文件自然播放结束时通知“播放完成”观察者。
 */
public class AudioPlayer
{
	private static final String TAG = AudioPlayer.class.getSimpleName();

	private final Context context;
	/** true表示用扬声器外放，false表示走听筒 */
	private final boolean useSpeaker;
	private MediaPlayer mediaPlayer = null;
	private Observer playCompletionObserver = null;

	public AudioPlayer(Context context, boolean useSpeaker)
	{
		this.context = context;
		this.useSpeaker = useSpeaker;
	}

	/**
	 * 播放指定文件（正在播放的会先停止）。
	 *
	 * @param filePath 音频文件的全路径
	 */
	public synchronized void play(String filePath) throws IOException
	{
		// Stopping first releases any earlier player, so at most one MediaPlayer is alive per
		// instance.
		stop();
		MediaPlayer mp = new MediaPlayer();
		try
		{
			// Speaker playback uses the media usage and earpiece playback uses the
			// voice-communication usage; the speakerphone switch below must match the chosen
			// route.
			mp.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(useSpeaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build());
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null)
				am.setSpeakerphoneOn(useSpeaker);
			mp.setDataSource(filePath);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					synchronized (AudioPlayer.this)
					{
						// Only clears the field when it still points to this player. A completion
						// from a player already replaced by a newer play() then leaves the newer
						// one alone.
						if (mediaPlayer == player)
						{
							mediaPlayer = null;
							player.release();
						}
					}
					// Called outside the lock, so the observer can call play() or stop() again
					// without waiting on this object.
					notifyPlayCompletion();
				}
			});
			mp.prepare();
			mp.start();
		}
		catch (IOException | RuntimeException e)
		{
			// The new player is released on failure. Because stop() already cleared mediaPlayer,
			// the instance ends with no player, and the exception is rethrown.
			mp.release();
			AppLog.logError(TAG, "播放" + filePath + "失败：" + e.getMessage());
			throw e;
		}
		mediaPlayer = mp;
		onPlayStarted(filePath);
	}

	/**
	 * 停止当前播放（不通知播放完成观察者）。
	 */
	public synchronized void stop()
	{
		MediaPlayer mp = mediaPlayer;
		mediaPlayer = null;
		if (mp != null)
		{
			try
			{
				// release() runs in finally, so the player is freed even when stop() throws from a
				// bad state.
				if (mp.isPlaying())
					mp.stop();
			}
			finally
			{
				mp.release();
			}
		}
	}

	/**
	 * 释放播放资源。
	 */
	public void release()
	{
		stop();
		playCompletionObserver = null;
	}

	/**
	 * 设置文件自然播放完成时的观察者。
	 */
	public void setPlayCompletionObserver(Observer observer)
	{
		this.playCompletionObserver = observer;
	}

	/**
	 * 同 setPlayCompletionObserver()。
	 */
	public void setPlayFinishObserver(Observer observer)
	{
		setPlayCompletionObserver(observer);
	}

	/**
	 * 开始播放后被调用，子类可覆盖。
	 */
	protected void onPlayStarted(String filePath)
	{
	}

	private void notifyPlayCompletion()
	{
		Observer o = playCompletionObserver;
		if (o != null)
			o.update(null, null);
	}
}
