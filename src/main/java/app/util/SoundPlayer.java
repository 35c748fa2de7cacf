/*
 * Plays the app's sounds only while the current user's app message-tip preference is on; that
 * preference defaults to true when unset. One-shot sounds go through AudioPlayerHelper.play. The
 * two ringtone methods instead create a MediaPlayer, start it looping and return it. Because it
 * loops, it keeps playing until the caller stops it.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.selsatec.android.AudioPlayerHelper;
import com.renvovan.rainbowchat.R;

public class SoundPlayer {

	/**
	 * Returns null when tips are off, so callers must check before stopping the player.
	 */
	public static MediaPlayer playCallingRingtone(Context context, String message) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context)) {
			MediaPlayer mediaPlayer = AudioPlayerHelper.getInstance(context).createPlayer(R.raw.audio_calling2);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			return mediaPlayer;
		}
		return null;
	}

	/**
	 * Same as playCallingRingtone but with the audio_calling resource.
	 */
	public static MediaPlayer playCallingRingtoneAlt(Context context, String message) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context)) {
			MediaPlayer mediaPlayer = AudioPlayerHelper.getInstance(context).createPlayer(R.raw.audio_calling);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			return mediaPlayer;
		}
		return null;
	}

	/**
	 * The preference is read on each call, so a changed setting applies to the next sound.
	 */
	public static void playMsgSound(Context context){
		if(SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_msg);
	}

	public static void playNewFriendSound(Context context) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_new_friend_add_sucess);
	}

	public static void playEndSound(Context context) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_playend);
	}

	public static void playPromptSound(Context context) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_prompt);
	}

	public static void playScoreSound(Context context) {
		if (SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_tojifen);
	}

	public static void playSilence(Context context){
	}

	public static void playRecordingSound(Context context){
		if(SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_voice_recording);
	}

	public static void playSendSound(Context context){
		if(SharedPrefsUtils.getAppMessageTipEnabled(context))
			AudioPlayerHelper.getInstance(context).play(R.raw.audio_voice_send);
	}
}
