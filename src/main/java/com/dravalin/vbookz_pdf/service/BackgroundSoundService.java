package com.dravalin.vbookz_pdf.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dravalin.vbookz_pdf.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays looping bookshelf music that fades in on start and fades out when the service is
 * destroyed.
 */
public class BackgroundSoundService extends Service {

	/** Constants to perform system calculations with volume */
	private static final float FLOAT_VOLUME_MAX = 1;
	private static final float FLOAT_VOLUME_MIN = 0;
	private static final int INT_VOLUME_MAX = 100;
	private static final int INT_VOLUME_MIN = 0;
	/** Constant for logging */
	private static final String TAG = "BackgroundSoundService";
	/** Current MediaPlayer instance */
	private MediaPlayer mediaPlayer;  
	/** Current volume value.
	 *  It's variable is required because Android don't have functions to obtain current volume value but can set value on the player.
	 *  */
	private int iVolume;
	/** Fade-in timer, cancelled when the fade-out starts so the two never step the volume together. */
	private Timer fadeInTimer;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service, so binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.load(R.raw.bookshelf_music, true);
	} 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/** Start playback with a fade in if not already playing */
		if (!this.mediaPlayer.isPlaying()) {
			this.play(500);
		}
		// After a kill, the system may restart the service with a null intent. The intent is not
		// read here.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startid) {
	}

	public IBinder onUnBind(Intent intent) { 
		return null;
	}  
	public void onStop() {

	}  
	public void onPause() {

	}  
	@Override  
	public void onDestroy() {  
		// The fade continues on the timer thread after onDestroy returns. The player is stopped
		// and released only when the volume reaches 0, about 1.5 s later.
		this.pause(1500);
	} 

	@Override
	public void onLowMemory() {

	} 
	/**
	 * MediaPlayer.create returns null if the resource cannot be prepared, so the resource must be
	 * a playable raw file.
	 */
	public void load(int address, boolean isLooping) {  
		/** Create a new MediaPlayer using the specified data source */
		this.mediaPlayer = MediaPlayer.create(this, address);
		this.mediaPlayer.setLooping(isLooping); 
	}  
	public void play(int duration) {
		/** Prepare volume management for fading */
		if (duration > 0) { 
			// A fade-in starts from silence. Without a fade, playback starts at full volume.
			this.iVolume = INT_VOLUME_MIN; 
		} else { 
			this.iVolume = INT_VOLUME_MAX;  
		}  
		// Applies the starting volume before start() so the first audible frame is already at that
		// level.
		this.updateVolume(0);
		/** Start playback */
		if (!this.mediaPlayer.isPlaying()) { 
			this.mediaPlayer.start();
		}  
		/** Start fading if required */
		if (duration > 0) { 
			// Daemon timer, so a running fade never keeps the process alive. Volume steps run on
			// this timer thread.
			final Timer timer = fadeInTimer = new Timer(true);
			TimerTask timerTask = new TimerTask() { 
				@Override
				public void run() {
					updateVolume(+1);
					if (iVolume == INT_VOLUME_MAX) {
						// Cancelling from inside the task is allowed. It stops further runs once
						// full volume is reached.
						timer.cancel(); 
						timer.purge(); 
					} 
				}      
			}; 
			/** Calculate the interval between volume steps */
			int iFadingInterval = duration / (INT_VOLUME_MAX - INT_VOLUME_MIN);  
			// Each fade takes 100 steps. For example, 500 ms / 100 gives 5 ms per step, and 1500
			// ms gives 15 ms. Durations under 100 ms divide to 0, which schedule() would reject,
			// so the interval is forced to 1 ms.
			if (iFadingInterval == 0) { 
				iFadingInterval = 1;
			} 
			/** Fade in */
			timer.schedule(timerTask, iFadingInterval, iFadingInterval);   
		} 
	}   
	/** Pause music tracker with fading */
	public void pause(int duration) { 
		if (fadeInTimer != null) {
			fadeInTimer.cancel();
		}
		/** Prepare volume management for fading */
		if (duration > 0) { 
			this.iVolume = INT_VOLUME_MAX;
		}
		else {
			this.iVolume = INT_VOLUME_MIN; 
		}
		updateVolume(0); 
		/** Start fading if necessary */
		if (duration > 0) { 
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask(){
				@Override
				public void run() {
					updateVolume(-1);
					if (iVolume == INT_VOLUME_MIN) { 
						/** Stop playback and release the player */
						if (mediaPlayer.isPlaying()) { 
							mediaPlayer.stop();  
							mediaPlayer.release();
						}
						/** Stop fading */
						timer.cancel(); 
						timer.purge(); 
					}
				}  
			}; 
			/** Calculate the interval between volume steps */
			int iFadingInterval = duration / (INT_VOLUME_MAX - INT_VOLUME_MIN);  
			if (iFadingInterval == 0) {
				iFadingInterval = 1; 
			} 
			/** Fade out */
			timer.schedule(timerTask, iFadingInterval, iFadingInterval); 
		}
	}  
	/** Set the speaker volume with iVolume, a number between INT_VOLUME_MIN and INT_VOLUME_MAX */ 
	private synchronized void updateVolume(int change) { 
		/** Set new volume where ( MIN <= volume <= MAX ) */ 
		iVolume = iVolume + change; 
		// Keeps iVolume within 0..100 so the log below never receives a negative argument.
		if (iVolume < INT_VOLUME_MIN) {
			iVolume = INT_VOLUME_MIN; 
		}
		else if (iVolume > INT_VOLUME_MAX) {
			iVolume = INT_VOLUME_MAX; 
		}
		/** Convert to float value */
		float fVolume = 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX); 
		// Log curve: 1 - ln(100 - v)/ln(100). v=0 gives 0, v=50 gives about 0.15, v=90 gives 0.5,
		// v=99 gives 1. At v=100, ln(0) is -infinity, which makes the result +infinity, so
		// clamping is required.
		if (fVolume < FLOAT_VOLUME_MIN) {
			fVolume = FLOAT_VOLUME_MIN; 
		}
		else if (fVolume > FLOAT_VOLUME_MAX) {
			fVolume = FLOAT_VOLUME_MAX; 
		} 
		mediaPlayer.setVolume(fVolume, fVolume);
	} 

}
