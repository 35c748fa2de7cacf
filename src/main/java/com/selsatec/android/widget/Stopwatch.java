/*
 * Counts elapsed time in whole seconds by posting a Runnable to an Android Handler once a second.
 * Each tick advances the hour, minute and second fields, rebuilds the HH:MM:SS text and passes the
 * values to onTick and showTime for subclasses. start restarts from zero, and stop cancels the
 * pending post.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.os.Handler;

public class Stopwatch {

	protected String timeText = "00:00:00";
	protected int seconds = 0;
	protected int minutes = 0;
	protected int hours = 0;
	
	protected boolean running = false;
	 
	protected Handler handler = null;
	protected Runnable tickRunnable = null;

	protected Context context = null;
	
	public Stopwatch(Context context) {
		this.context = context;
		this.initTimer();
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 42 gives "42".
	 */
	public static String twoDigits(int n) {
		return (n<=9) ? ("0"+n) : (n+"");
	}
	
	protected void initTimer() {
		// A Handler built without a Looper binds to the calling thread's Looper, so ticks run on
		// the thread that created the stopwatch.
		handler = new Handler();

		tickRunnable = new Runnable() {
			@Override
			public void run() {
				tick();
			}
		};
	}
	
	protected void reset() {
		seconds = 0;
		minutes = 0;
		hours = 0;
		timeText = "00:00:00";
	}
	
	protected void tick() {
		seconds++;

		if (seconds == 60) {
			minutes++;
			seconds = 0;

			if (minutes == 60) {
				hours++;
				minutes = 0;

				// Counting stops at 23:59:59 instead of wrapping; stop clears running, so the
				// check below posts no further tick.
				if (hours == 24) {
					hours = 23;
					minutes = 59;
					seconds = 59;
					this.stop();

				}

			}

		}

		timeText = twoDigits(hours) + ":" + twoDigits(minutes) + ":"
				+ twoDigits(seconds);

		onTick(hours, minutes, seconds);
		showTime(timeText);
		if (running) {
			handler.postDelayed(tickRunnable, 1000);
		}
	}

	public void start() {
		this.stop();
		this.reset();
		handler.postDelayed(tickRunnable, 1000);
		running = true;
	}

	public void stop() {
		handler.removeCallbacks(tickRunnable);
		running = false;
	}
	
	protected void onTick(int hours, int minutes, int seconds) {   
		
	}
	
	// Subclasses override this to display the current time text.
	protected void showTime(String timeText) {
		throw null;
	}
}
