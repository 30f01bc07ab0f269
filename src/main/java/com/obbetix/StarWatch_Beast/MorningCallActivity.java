/*
 * Shows the ringing alarm screen over the lock screen, plays the chosen bell, and closes itself
 * after one minute unless the user taps the dismiss button first. A repeat counter in the
 * alarm-settings preferences spans launches: the first ring schedules the same alarm a day later,
 * and rings with a count below 4 schedule a snooze when the minute runs out. The dismiss button
 * and the fifth ring both reset the counter to 0. FinishThread times the minute on a background
 * thread and posts the snooze and finish back to the UI thread. CollectResource releases the wake
 * lock, keyguard lock, timer and player.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obbetix.android.common.Constants;

import java.io.IOException;

public class MorningCallActivity extends Activity implements View.OnClickListener {

	
	private KeyguardManager.KeyguardLock kl;
	private PowerManager.WakeLock wl;	
	private Button btnClear;
	private MediaPlayer mMediaPlayer;
	private SharedPreferences mSharedPreferences;
	/**
	 * Snooze length in minutes, read from preferences with a default of 5.
	 */
	private int repeatTime;
	/**
	 * Copy of the stored repeat count, taken in Init and incremented once per launch.
	 */
	private int repeatCount;
	private FinishThread thread;
	private boolean isExecute = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mornning_call);
		Init();
		
		
		WakeScreen();
		

		// The first ring of the day schedules tomorrow's alarm
		if(mSharedPreferences.getInt(Constants.REPEAT_COUNT, 0) == 0)
		{
			StartMorningCall();
		}
		// Tracing launches: stored counts 0, 1, 2 and 3 are each bumped and leave isExecute true,
		// so a snooze follows. A launch that reads 4 stops the chain, so there are at most five
		// rings per day.
		if(mSharedPreferences.getInt(Constants.REPEAT_COUNT, 0) < 4)
		{
			repeatCount++;
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(Constants.REPEAT_COUNT, repeatCount);
			mEditor.commit();
		}
		else
		{
			// Suppresses the snooze that FinishThread would otherwise schedule.
			isExecute = false;
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(Constants.REPEAT_COUNT, 0);
			mEditor.commit();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		CollectResource();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The one-minute timer stops only when the screen closes; leaving it (home key) lets the
		// minute run out, so the snooze is still scheduled and the screen closed.
		if(thread != null && isFinishing())
			thread.interrupt();
		if(mMediaPlayer != null)
		{
			// Nulling the field lets onResume build a fresh player instead of touching a released
			// one.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts the bell, which onPause stops; the one-minute timer starts once.
		PlaySound();
		// The timer thread is replaced only when none is running, so a pause and resume within the
		// minute keeps the original deadline.
		if(thread == null || !thread.isAlive())
		{
			thread = new FinishThread();
			thread.start();
		}
	}
	
   
    public void WakeScreen()
    {

    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; ON_AFTER_RELEASE keeps
    	// it lit briefly after release.
    	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, " ");
  		wl.acquire();
  		
  		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
  					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
  					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
  					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

  		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
  		kl = km.newKeyguardLock("Star Alarm");
  		// The keyguard stays disabled until CollectResource calls reenableKeyguard.
  		kl.disableKeyguard();
    }
	public void RepeatMorningCall()
	{
			// One minute is subtracted because this runs after the one-minute timer: with
			// repeatTime 5, Time is 240000 ms, so the next ring starts about five minutes after
			// this one began.
			int Time  = repeatTime * 60 * 1000 -60000;
			Intent intent = new Intent(getApplicationContext(), MorningCallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// FLAG_CANCEL_CURRENT with the fixed request code 5000 replaces any pending snooze;
			// the daily alarm uses a different request code, so the two do not cancel each other.
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),	5000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Time, pi);
	}
	private void StartMorningCall()
	{
		Intent intent = new Intent(getApplicationContext(), MorningCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),	Constants.MORNING_REQUEST, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mAlarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		// One day later, so the daily alarm keeps the time of the first ring.
		mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, sender);
	}
	private void Init()
	{
		btnClear = (Button) findViewById(R.id.mornning_btn);
		btnClear.setOnClickListener(this);
		
		mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING,MODE_PRIVATE);
		repeatCount= mSharedPreferences.getInt(Constants.REPEAT_COUNT, 0);
		repeatTime= mSharedPreferences.getInt(Constants.REPEAT_TIME, 5);
	}
	
	
	public void PlaySound()
	{
		// The stored position is zero-based, so index 0 opens "bell_01.ogg".
		final int index = mSharedPreferences.getInt("BellIndex", 0);

		mMediaPlayer = new MediaPlayer();
		final AssetManager am = getAssets();
		final AssetFileDescriptor descriptor;
		try {
			descriptor = am.openFd(String.format("bell_%02d.ogg", index+1));
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			descriptor.close();
		}
		catch(IllegalArgumentException e)
		{}
		catch(IllegalStateException e)
		{}
		catch(IOException e)
		{
			
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.mornning_btn:
			isExecute = false;
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(Constants.REPEAT_COUNT, 0);
			mEditor.commit();
			CollectResource();
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false without calling the superclass, so Activity's default key handling is
		// skipped while the alarm is showing.
		return false;
	}
	
	public void CollectResource()
	{
		// CollectResource can run twice, from the dismiss button and again in onDestroy; the
		// isHeld check keeps the wake lock from being released twice.
		if (wl != null && wl.isHeld()) 
		{
			wl.release();
		}

		if (kl != null) 
		{
			kl.reenableKeyguard();
		}
		if(thread != null)
			thread.interrupt();
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		
	}
	
	// Closes the alarm screen after one minute, scheduling a repeat if still allowed
	class FinishThread extends Thread
	{
		long now,start;

		/**
		 * Volatile so that interrupt, called from the UI thread, stops the polling loop on this
		 * thread.
		 */
		volatile boolean isLoop = true;
		@Override
		public void run() {
			super.run();
			start = System.currentTimeMillis();
			while(isLoop)
			{
				now = System.currentTimeMillis();
				// The loop keeps polling the clock until more than 60000 ms have passed since
				// start.
				if(now - start > 60 * 1000)
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if(isExecute)
							{
								RepeatMorningCall();
							}
							// Stops this thread through the overridden interrupt, which also
							// clears isLoop.
							FinishThread.this.interrupt();
							finish();
						}
					});
					// Posts once, then stops polling.
					isLoop = false;
				}
			}
		}

		@Override
		public void interrupt() {
			super.interrupt();
			// The loop checks only isLoop, not the thread's interrupted status, so this flag is
			// what actually ends it.
			isLoop = false;
		}


	}

}
