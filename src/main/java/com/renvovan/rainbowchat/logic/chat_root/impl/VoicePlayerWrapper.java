/*
 * Plays the voice recording attached to a chat message and keeps the chat list's "now playing"
 * mark in step with playback. Subclasses store which message is playing through the two abstract
 * accessors. playVoice reads the file name from that stored message, so a caller must set it first
 * with setPlayingStatus. A file found locally plays at once. For an incoming message with no local
 * file, the file is downloaded in the background and played when the download ends. Natural
 * completion, download or play failure, and stopVoice each clear the stored message and refresh
 * the adapter.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;

import com.selsatec.android.AudioPlayer;
import com.selsatec.android.HttpFileDownloader;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;

import app.util.AppLog;
import app.util.RefreshObserverView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses decide where the playing message is kept. Every status change here passes through
 * setCurrentVoicePlayingCME.
 */
public abstract class VoicePlayerWrapper
{
	private static String TAG = "VoicePlayerWrapper";

	private Activity context = null;
	private AbstractChattingListAdapter theChattingListAdater = null;
	private AudioPlayer voicePlayer = null;

	public VoicePlayerWrapper(Activity context, AbstractChattingListAdapter theChattingListAdaterWrapper)
	{
		this.context = context;
		this.theChattingListAdater = theChattingListAdaterWrapper;
		this.voicePlayer = new RefreshObserverView(this.context, true);

		// When playback reaches its end, this observer clears the stored message and refreshes the
		// list. The item's playing indicator then turns off without any call to stopVoice.
		this.voicePlayer.setPlayCompletionObserver(new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				clearPlayingStatus(true);
			}
		});
	}

	/**
	 * With false, the stored message is cleared but the list keeps showing the old state until its
	 * next refresh.
	 */
	public void clearPlayingStatus(boolean refreshTheChattingListAdater)
	{
		setPlayingStatus(null, refreshTheChattingListAdater);
	}

	/**
	 * 判断指定的消息的录音是否正在播放中。
	 */
	public boolean isEntityVoicePlaying(Message cme)
	{
		// The comparison is by reference, so a different Message object with equal content does
		// not count as playing. A null cme gives false because of the null check.
		return getCurrentVoicePlayingCME() != null && getCurrentVoicePlayingCME() == cme;
	}

	/**
	 * Returns true only when the file exists locally and play did not throw. It returns false when
	 * no current message is stored, when that message's text is null, or when a download is
	 * started, even if playback begins once the download finishes. The file name comes from the
	 * stored current message, while cme drives the outgoing check and the download status.
	 */
	public boolean playVoice(final Message cme, boolean isUsingProcessed)
	{
		boolean success = false;
		final Message cme2 = getCurrentVoicePlayingCME();
		if(cme2 != null)
		{
			String voiceFileName = getCurrentVoicePlayingCME().getText();
			if(voiceFileName != null)
			{
				// The message text holds the voice file's name. It is concatenated directly onto
				// the directory string, and no separator is added here.
				String filePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(this.context)+voiceFileName;
				File file = new File(filePath);
				if(file.exists())
				{
					try
					{
						this.voicePlayer.play(filePath);
						success = true;
					}
					catch (Exception e)
					{
						WidgetUtils.showToast(this.context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
					}
				}
				// 指定的录音文件在本地找不到，则采取先从服务端下载
				else
				{
					// 自己发出的录音在本地找不到对应文件时，不从服务端下载
					if(cme.isOutgoing())
					{
						// Returns before any download task is created, so the stored playing
						// message is left set on this path.
						WidgetUtils.showToast(this.context, context.getString(R.string.chat_playvoice_play_faild2), WidgetUtils.ToastType.INFO);
						return false;
					}

					// Fetches this file name from the server URL chosen by isUsingProcessed and
					// saves it into the voice directory. The task runs asynchronously, and its
					// callbacks below update cme and the list.
					HttpFileDownloader.DownloadTask downloader = new HttpFileDownloader.DownloadTask(this.context, SendVoiceHelper.getVoiceDownloadURL(context, voiceFileName, isUsingProcessed), SendVoiceHelper.getSendVoiceSavedDir(this.context))
					{
						@Override
						protected void onPreExecute()
						{
							// Marks the message as downloading before the task starts and
							// refreshes the list so the item shows it.
							cme.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESSING);
							theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
						}

						@Override
						protected void onPostExecute_onSucess(String savedFileName)
						{
							try
							{
								// The saved path from the download is passed straight to the
								// player. If play throws, the catch below shows a warning and
								// clears the playing state.
								voicePlayer.play(savedFileName);
								// No refresh is done here because the download status is changed
								// and refreshed right after.
								setPlayingStatus(cme, false);

								cme.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESS_OK);
								theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
							}
							catch (Exception e1)
							{
								WidgetUtils.showToast(VoicePlayerWrapper.this.context, VoicePlayerWrapper.this.context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
								clearPlayingStatus(true);
							}
						}
						@Override
						protected void onPostExecute_onException(Exception e)
						{
							WidgetUtils.showToast(VoicePlayerWrapper.this.context, VoicePlayerWrapper.this.context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);

							// The failed status is set before clearPlayingStatus(true), so that
							// call's refresh also displays the failure.
							cme.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESS_FAILD);
							clearPlayingStatus(true);
						}
						@Override
						protected void onProgressUpdate(Integer... values)
						{
							// Only the first progress value is read, and each update refreshes the
							// whole list.
							cme.getDownloadStatus().setProgress(values[0]);
							theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
						}
					};
					downloader.execute();
				}
			}
		}
		return success;
	}


	public void release()
	{
		this.voicePlayer.release();
	}

	public void setPlayingStatus(Message cme, boolean refreshTheChattingListAdater)
	{
		setCurrentVoicePlayingCME(cme);
		if(refreshTheChattingListAdater)
		{
			this.theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
		}
	}

	/**
	 * 先清除播放状态，再停止播放。
	 */
	public void stopVoice()
	{
		// 先置空界面上涉及到显示播放状播的相关状态，以确保停止后界面会响应变更
		this.clearPlayingStatus(true);

		// 再停止具体的播放动作
		try
		{
			this.voicePlayer.stop();
		}
		catch (Exception e)
		{
			// A failing stop is only logged, because the playing status was already cleared above.
			AppLog.logError(TAG, e.getMessage());
		}
	}

	abstract protected void setCurrentVoicePlayingCME(Message cme);
	abstract protected Message getCurrentVoicePlayingCME();
}
