/*
 * Shows a full-screen alarm when the alarm fires. It wakes the screen, lifts the keyguard, draws
 * the rounded hour as digit images over a random background chosen from the member preference, and
 * plays a voice clip or vibrates according to the ringer mode. When the night alarm flag is off
 * and the current hour falls inside the night window, it may also re-register the repeating hourly
 * alarm with a later first trigger. A TimeThread waits one minute and then posts message 1000 to
 * mHandler, which restores the keyguard, releases the wake lock and finishes. A touch or the back
 * key does the same sooner.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obbetix.android.common.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

/**
 * 메인시간 Activity
 */
public class ShowAlarmActivity extends Activity
{
	/**
	 * Current player; the completion listener replaces it with the hour-clip player, and onDestroy
	 * releases whichever one is held here.
	 */
	private MediaPlayer mMediaPlayer;

	private ImageView ivClock1;
	private ImageView ivClock2;
	private ImageView ivClock3;
	private ImageView ivClock4;
	private ImageView ivBackground;
	private PowerManager powerManager;
	private WakeLock wakeLock;
	private KeyguardManager keyguardManager;
	private KeyguardLock keyguardLock;
	private ArrayList<Integer> imageList;
	private AlarmManager mAlarm;
	private TimeThread thread;
	/**
	 * 60000 ms, the time the screen stays up before it closes itself.
	 */
	private final int FINISH_TIME = 1000 * 60;
	private Random mRandom = new Random();

	// 타임쓰레드
	class TimeThread extends Thread
	{
		/**
		 * Volatile so that a write from interrupt() on the UI thread is seen by the loop in run().
		 */
		private volatile boolean isLoop = true;
		private long start, now;

		public void run()
		{
			super.run();
			start = System.currentTimeMillis();
			// Reads the clock on every pass without sleeping; with a start at time t, message 1000
			// is posted once now - t exceeds 60000.
			while (isLoop)
			{
				now = System.currentTimeMillis();
				if ((now - start) > FINISH_TIME)
				{
					mHandler.sendEmptyMessage(1000);
					isLoop = false;
					break;
				}
			}
		}

		/**
		 * Also posts 1000, so the handler's teardown runs even when onDestroy is what stops the
		 * thread.
		 */
		public void interrupt()
		{
			isLoop = false;
			mHandler.sendEmptyMessage(1000);
			super.interrupt();
		}
	}

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1000:
				// Only message 1000 re-enables the keyguard; the wake lock release and finish()
				// below run for any message.
				ShowAlarmActivity.this.keyguardLock.reenableKeyguard();
				break;
			}

			// isHeld guards the release, since the handler, touch and back key can each run this
			// teardown.
			if (ShowAlarmActivity.this.wakeLock.isHeld())
			{
				ShowAlarmActivity.this.wakeLock.release();
			}

			ShowAlarmActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_alarm);

		Init(); // 초기화

		// 알람 매니저
		mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);

		// 수면시간과 비교하여 수면알람을 등록
		CheckNightAlarm();

		PlaySound(); // 사운드 재생
		// 쓰레드 생성
		thread = new TimeThread();
		// Started last, so the one-minute window counts from after the sound has begun.
		thread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			keyguardLock.reenableKeyguard();
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
			finish();
		}
		// Returning true consumes every touch event, not only ACTION_UP.
		return true;
	}

	/**
	 * 사운드재생
	 */
	public void PlaySound()
	{
		// The rounded hour (0..24) is folded for the clip name: 13:40 rounds to 14 and becomes 2,
		// and 23:45 rounds to 24 and becomes 12.
		int hour = GetHourAndMintue();

		if (hour > 12)
			hour = hour - 12;

		// 설정된 멤버 없이 사운드 재생
		SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Context.MODE_PRIVATE);
		String path = "";
		boolean isHyuna = false;

		// VoiceIndex 0 picks a random beast00..03 clip, 1 a random show00..03 clip, and 2 the hour
		// clip h01_hyuna..h12_hyuna; any other value leaves path empty.
		switch (mSharedPreferences.getInt("VoiceIndex", 0))
		{
		case 1:
			path = String.format("show%02d.ogg", mRandom.nextInt(4));
			break;
		case 0:
			path = String.format("beast%02d.ogg", mRandom.nextInt(4));
			break;
		case 2:
			// Hour 0 (00:00 to 00:31) is named as 12.
			if (hour == 0)
				path = String.format("h%02d%s.ogg", 12, "_hyuna");
			else
				path = String.format("h%02d%s.ogg", hour, "_hyuna");
			isHyuna = true;
			break;
		}

		// 벨소리 설정 확인 무음, 진동, 소리
		AudioManager am;
		Vibrator vib;
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Only normal ringer mode plays audio; vibrate mode gives a single 200 ms pulse, and
		// silent mode does nothing.
		switch (am.getRingerMode())
		{
		case AudioManager.RINGER_MODE_NORMAL:
			PlaySound(path, isHyuna);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			vib.vibrate(200);
			break;
		}
	}

	/**
	 * 사운드재생
	 * @param path
	 * @param isHyuna						// 현아일때 Completion
	 */
	public void PlaySound(final String path, final boolean isHyuna)
	{
		// For the hour voice, show04.ogg plays first and the hour clip in path plays from the
		// completion listener; otherwise path plays alone.
		mMediaPlayer = new MediaPlayer();
		final AssetManager am = getAssets();
		String fileName = "";

		if (isHyuna)
			fileName = "show04.ogg";
		else
			fileName = path;

		// Set Data source
		try
		{
			// Any of the caught exceptions is swallowed, so the alarm screen still shows with no
			// sound.
			AssetFileDescriptor afd = am.openFd(fileName);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// STREAM_RING makes playback follow the ringer volume.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			afd.close();
		} catch (IllegalArgumentException e)
		{
		} catch (IllegalStateException e)
		{
		} catch (IOException e)
		{
		}

		// 현아 발음일때
		if (isHyuna)
		{
			// Attached after the intro clip has started; on completion the intro player is stopped
			// and released, and a new player for path is stored in the field.
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener()
			{
				// 이어서 시간 발음 재생
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					try
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
						AssetFileDescriptor afd = am.openFd(path);
						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						afd.close();
					} catch (IllegalArgumentException e)
					{
					} catch (IllegalStateException e)
					{
					} catch (IOException e)
					{
					}
				}
			});
		}
	}

	/**
	 * 수면알람이 자동으로 등록되있는 경우 현재 시간과 비교하여 알람을 등록한다.
	 */
	private void CheckNightAlarm()
	{
		SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Context.MODE_PRIVATE);
		// The window check below runs only when this flag is false.
		boolean isNightAlarmOn = mSharedPreferences.getBoolean(Constants.NIGHT_ALARM, false);
		if (!isNightAlarmOn) // 야간 알람이 꺼져 있을 때
		{
			int start = mSharedPreferences.getInt(Constants.NIGHT_START, 22);
			int end = mSharedPreferences.getInt(Constants.NIGHT_END, 6);

			boolean isCheck = true;
			int checkTime = GetHourAndMintue();

			// 시작시간과 끝 시간을 비교하여 시간 설정
			// 22시 시작에 06시 끝이라면 현재시간이 06~22사이에 있지 않을 때만 등록
			if (end < checkTime && checkTime < start) 
				isCheck = false;
			// 01시 시작에 05시 끝이라면 현재시간이 01~05사이에 있을 때만 등록
			if (start <= end && (checkTime < start || end < checkTime))
				isCheck = false;

			// Trace with start 22 and end 6: a rounded hour of 23 keeps isCheck true, and 10
			// satisfies 6 < 10 < 22, so isCheck becomes false.
			if (isCheck)
			{
				// The earlier alarm is cancelled first, so the new setRepeating replaces it rather
				// than adding a second one.
				UnRegisterAlarm();
				RegisterAlarm(getApplicationContext(), Constants.NIGHT_TYPE);
			}
		}
	}

	/**
	 * 알람을 해제한다.
	 */
	public void UnRegisterAlarm()
	{
		// 알람 등록 해제
		Intent intent = new Intent(getApplicationContext(), ShowAlarmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same component and request code ALARM_REQUEST as in RegisterAlarm, so this matches the
		// registered alarm.
		PendingIntent sender = PendingIntent.getActivity(getApplicationContext(), Constants.ALARM_REQUEST, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// Cancels the PendingIntent itself as well as the AlarmManager entry.
		sender.cancel();
		mAlarm.cancel(sender);
	}

	/**
	 * 알람을 등록한다.
	 * @param context
	 * @param type						// (알람종류)
	 */
	public void RegisterAlarm(Context context, int type)
	{
		long triggerTime;
		// 알람 등록
		Intent intent = new Intent(context, ShowAlarmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent sender = PendingIntent.getActivity(context, Constants.ALARM_REQUEST, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// 알람이 등록될 시간 설정
		Date mDate = new Date(System.currentTimeMillis());
		int min = mDate.getMinutes();
		int second = mDate.getSeconds();

		triggerTime = System.currentTimeMillis();
		if (type == Constants.ALARM_TYPE)
		{
			// Next full hour plus one second: at 14:25:40 it adds 35 minutes, subtracts 40 seconds
			// and adds 1 second, giving 15:00:01.
			triggerTime = triggerTime + (60 - min) * 60 * 1000 - second * 1000 + 1000;
		} else if(type == Constants.NIGHT_TYPE)
		{
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Context.MODE_PRIVATE);
			// Counted from the current hour, so a registration partway through the night waits
			// only for the rest of it.
			int start = mDate.getHours();
			int end = mSharedPreferences.getInt(Constants.NIGHT_END, 6);
			int temp;
			if (start > end) // 22시가 시작, 06시가 끝일때
			{
				// Wraps past midnight: with the current hour 22 and end 6, temp is 8.
				temp = (end + 24) - start;
			} else
				// 01시가 시작, 15시가 끝일때
				temp = end - start;

			// From the top of the current hour, the hours to the night end plus one more, plus
			// one second: at 22:00:01 or at 02:40:15 with end 6 the trigger is 07:00:01.
			triggerTime = triggerTime + (1000 * 60 * 60 * temp) + (1000 * 60 * 60) - min * 60 * 1000 - (second) * 1000 + 1000;
		}
		// 시간을 매 시간마다 알람을 울리기 위해 지금으로 설정, 설정시간 : 1시간
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 60 * 60 * 1000, sender);

		// 데이터 설정, 알람을 등록했어요!
		SharedPreferences sp = getSharedPreferences(Constants.ALRAM_SETTING, Context.MODE_PRIVATE);
		Editor mEditor = sp.edit();
		// Stores "0" under RegisterAlarm; commit() writes synchronously.
		mEditor.putString("RegisterAlarm", "0");
		mEditor.commit();
	}

	/**
	 * 객체 초기화
	 */
	private void Init()
	{
		// Runs first so that wakeLock and keyguardLock exist before any teardown path uses them.
		WakeScreen(); // 화면을 켜고 잠금화면 해제

		// 이미지 리스트
		MakeImageList();

		// 배경이미지
		ivBackground = (ImageView) findViewById(R.id.ShowAlarm_ivBackground);

		// 시간 이미지
		ivClock1 = (ImageView) findViewById(R.id.ShowAlarm_1);
		ivClock2 = (ImageView) findViewById(R.id.ShowAlarm_2);
		ivClock3 = (ImageView) findViewById(R.id.ShowAlarm_3);
		ivClock4 = (ImageView) findViewById(R.id.ShowAlarm_4);

		SettingClock(GetHourAndMintue()); // 시간설정
		// imageList must be filled (MakeImageList) before SetImageIndex's result is used here.
		ivBackground.setImageResource(imageList.get(SetImageIndex())); // 배경설정

	}

	/**
	 * 31분 이후일때 시간을 1증가시킴
	 * @return
	 */
	private int GetHourAndMintue()
	{
		// 시간불러오기
		Date mDate = new Date(System.currentTimeMillis());
		int hour = mDate.getHours();

		// 31분 이후일때
		int minute = mDate.getMinutes();
		// Rounds up only past minute 31: 9:32 gives 10, 9:31 stays 9, and 23:32 or later gives 24.
		if(minute > 31)
			++hour;
		return hour;
	}

	/**
	 * 시간 이미지 설정 (1~12시)
	 */
	public void SettingClock(int hour)
	{
		// Maps to 1..12: 13 gives 1, 24 gives 12, and 0 gives 12.
		if (hour > 12)
		{
			hour = hour - 12;
		}
		if (hour == 0)
		{
			hour = 12;
		}

		// Relies on b_pink_t_0.. being consecutive digit IDs; hour 10 shows "1" and "0", and the
		// last two images always show 0 for the minutes.
		ivClock1.setImageResource(R.drawable.b_pink_t_0 + hour / 10);
		ivClock2.setImageResource(R.drawable.b_pink_t_0 + hour % 10);
		ivClock3.setImageResource(R.drawable.b_pink_t_0);
		ivClock4.setImageResource(R.drawable.b_pink_t_0);
	}

	/**
	 * 화면을 켜고 잠금화면을 해제
	 */
	public void WakeScreen()
	{
		// 스크린켜기
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on a
		// little after release.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, " ");
		wakeLock.acquire();
		// 잠금화면 해제
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("Star Alarm");
		// Paired with reenableKeyguard in the handler, onTouchEvent and onKeyDown.
		keyguardLock.disableKeyguard(); // 잠금화면을 해제 시킵니다
	}

	/**
	 * 이미지 리스트 생성
	 */
	public void MakeImageList()
	{
		imageList = new ArrayList<Integer>();

		// Takes 25 consecutive drawable IDs starting at picture_01hyunseung01.
		final int size = 25; // 이미지 등록 갯수
		for (int i = 0; i < size; i++)
			imageList.add(R.drawable.picture_01hyunseung01 + i);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (imageList != null)
			imageList.clear();

		if (mMediaPlayer != null)
			try
			{
				mMediaPlayer.release();
			} catch (IllegalArgumentException e)
			{
			} catch (IllegalStateException e)
			{
			}

		// interrupt() also posts 1000, so the keyguard is re-enabled when the activity is
		// destroyed early.
		if (thread != null && thread.isAlive())
			thread.interrupt();

		// Release!
		LGUDMPAdView mAdView = (LGUDMPAdView) findViewById(R.id.ad);
		if (mAdView != null)
			mAdView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			keyguardLock.reenableKeyguard();
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
			finish();
			break;
		}
		// Returns false for every key, the back key included.
		return false;
	}

	/**
	 * 가지고 있는 멤버의 개수만큼 이미지중 설정
	 * @return 
	 */
	public int SetImageIndex()
	{
		int randomIndex = 0;
		Random r = new Random();
		// Picks 0..4 within a member's block of five images.
		randomIndex = r.nextInt(5);

		String member;
		SharedPreferences sp = getSharedPreferences(Constants.ALRAM_SETTING, Context.MODE_PRIVATE);
		member = sp.getString(Constants.MEMBER_VOICE, "_hyuna");
		int memberOffset = 0;
		// The member picks a block offset: the default "_hyuna" with a random value of 3 gives
		// index 8; a name that matches none keeps offset 0.
		if(member.equals("_jiyun"))
			memberOffset = 0;
		else if(member.equals("_hyuna"))
			memberOffset = 5;
		else if(member.equals("_sohyun"))
			memberOffset = 10;
		else if(member.equals("_jihyun"))
			memberOffset = 15;
		else if(member.equals("_gayun"))
			memberOffset = 20;
		else if(member.equals("_sohyun"))
			memberOffset = 25;
			
		return randomIndex + memberOffset;
	}
}
