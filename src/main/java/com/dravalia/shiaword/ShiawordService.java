/*
 * Started service that plays one audio stream at a time in response to intents. onStartCommand
 * maps the PLAY, SEEK, STOP and PAUSE actions onto the shared MediaPlayer, pushing play and stop
 * onto new threads through PlayTask and ServiceStopTask. playAudio, stopAudio and the 750 ms
 * progress task all lock the service, so player creation, release and position reads do not
 * interleave. State changes are announced with broadcasts carrying the position or duration.
 */
package com.dravalia.shiaword;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dravalia.shiaword.activities.SubMain;

import java.io.IOException;
import java.util.Timer;

public class ShiawordService extends Service {
	/**
	 * stopAudio resets this to false.
	 */
	public static boolean running = false;
	/**
	 * Activity that PlaybackProgressTask reports to; updates are skipped while this is null.
	 */
	public static SubMain mainActivity;
    private Timer positionTimer;
    private NotificationManager notificationManager;
    MediaPlayer player;
    
	public static void setMainActivity(SubMain value) {
		mainActivity = value;
	}

	/**
	 * Each call starts a new thread; stopAudio's lock orders it against any playback still being
	 * prepared.
	 */
	private void stopAsync() {
		Thread thread = new Thread(new ServiceStopTask(this));
		thread.start();
	}
    
	/**
	 * prepare blocks until the source is ready, so playback starts on a new thread rather than on
	 * the thread delivering the intent.
	 */
	private void playAsync(String url, int time) {
		Thread thread = new Thread(new PlayTask(this,url,time));
		thread.start();
	}

	/**
	 * Can be called when no timer exists; the field is nulled either way.
	 */
	private void stopTimer() {
		if (positionTimer != null) {
			positionTimer.cancel();
		}
		positionTimer = null;
	}

	public final synchronized void stopAudio() {
		Log.i("ShiawordService", "Audio Stop");
		try {
			// The stop broadcast goes out first, even when there is no player.
			sendBroadcast(new Intent("com.miciniti.shiaword.INTENT_STOP"));
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			stopTimer();
		} catch (Exception exception) {
		}
		// These run even if releasing the player threw, since the catch above swallows it;
		// cancel(0) removes any notification with ID 0.
		running = false;
		notificationManager.cancel(0);
	}

	public final synchronized void playAudio(String url, int time) {
		// One player is reused: created on the first call, otherwise stopped and reset to the idle
		// state so a new data source can be set.
		if (player == null) {
			player = new MediaPlayer();
		} else {
			try {
				if (player.isPlaying()) {
					player.stop();
				}				
				player.reset();
			} catch (Exception exception) {
				Log.i("ShiawordService", "Reset exception: " + exception.toString());
			}
		}
		try {
			Log.i("ShiawordService", "Source: " + url);
			// Order follows MediaPlayer's state rules: listener and source, then prepare, then
			// start; the duration is only known after prepare, so the PLAY broadcast follows it.
			player.setOnErrorListener(new PlaybackErrorListener(this));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.prepare();
			Intent intent = new Intent("com.miciniti.shiaword.INTENT_PLAY");
			intent.putExtra("com.miciniti.shiaword.TIME", time);
			intent.putExtra("com.miciniti.shiaword.DURATION", player.getDuration());
			sendBroadcast(intent);
			player.start();
			// time is in milliseconds; 0 starts from the beginning with no seek.
			if (time != 0 ) {
				player.seekTo(time);
			}
			// Replaces any earlier timer so only one progress task runs; the first report comes
			// 750 ms after start.
			stopTimer();
			positionTimer = new Timer();
			positionTimer.schedule(new PlaybackProgressTask(this), 750L, 750L);
			Log.e("ShiawordService","time: " + time + " total: " + player.getDuration());
		} catch (IOException exception) {
			Log.i("ShiawordService", "IOException: " + exception.toString());
		} catch (Exception exception) {
			Log.i("ShiawordService", "Exception: " + exception.toString());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once here; stopAudio relies on it being set.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {

		// The stop runs on a new thread, so release may finish after onDestroy returns.
		stopAsync();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("ShiawordService", "Service Start Command...");
    	// With START_STICKY a restart by the system delivers a null intent, which is ignored here.
    	if (intent == null)
    		return START_STICKY;
    	Bundle bundle = intent.getExtras();
         
        // Intents without any extras are ignored, whatever their action.
        if (bundle != null) {
        	String command = intent.getAction();
        	String url = bundle.getString("com.miciniti.shiaword.URL");
 	        // getInt yields 0 when the extra is missing.
 	        int time = bundle.getInt("com.miciniti.shiaword.TIME");
	        Log.e("ShiawordService","action: " + command + " url: " + url + " time: " + time);
	        if (command.equals("com.miciniti.shiaword.INTENT_PLAY")) {
	        	playAsync(url,time);
	        } else if (command.equals("com.miciniti.shiaword.INTENT_SEEK")) {
				// SEEK's TIME is in seconds and is converted to milliseconds, so 90 becomes 90000;
				// if nothing is playing, playback restarts from the URL at that offset, otherwise
				// the live player is moved.
				try {
					if (player == null || !player.isPlaying()) {
			        	playAsync(url,time * 1000);
					} else {
						Intent myIntent = new Intent("com.miciniti.shiaword.INTENT_SEEK");
						// The broadcast carries the unconverted seconds value.
						myIntent.putExtra("com.miciniti.shiaword.TIME", time);
						sendBroadcast(myIntent);
						player.pause();
						player.seekTo(time * 1000);
						player.start();						
					}
				} catch (Exception exception) {}
			} else if (command.equals("com.miciniti.shiaword.INTENT_STOP")) {
	        	stopAsync();
			} else if (command.equals("com.miciniti.shiaword.INTENT_PAUSE")) {
				try {
					// Does nothing unless playing; the position is read before pausing so the
					// broadcast holds where playback stopped, and the timer is stopped so progress
					// updates cease while paused.
					if (player != null && player.isPlaying()) {
						int pos = player.getCurrentPosition();
						Intent myIntent = new Intent("com.miciniti.shiaword.INTENT_PAUSE");
						myIntent.putExtra("com.miciniti.shiaword.TIME", pos);
						sendBroadcast(myIntent);
						player.pause();
						stopTimer();
					}
				} catch(Exception exception) {}
			}
        }
		return START_STICKY;
	}
}
