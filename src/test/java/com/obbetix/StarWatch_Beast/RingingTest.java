/*
 * Runs the two ringing screens: the hourly chime shows the hour and a picture, plays or vibrates
 * and may set the next chime. The morning call plays a bell, sets tomorrow's call and counts
 * snoozes until a minute timer closes it. A boot broadcast is checked to set the chime, the call
 * and the widget tick again.
 */
package com.obbetix.StarWatch_Beast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.obbetix.android.common.Constants;
import com.obbetix.android.common.WidgetUpdateRecevier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

public class RingingTest extends AppTestBase {
	private static final long HOUR = 3600000L;

	@Test
	public void hourlyChimeShowsTheHourAndAPictureAndSaysTheHour() {
		settings().edit().putInt("VoiceIndex", 2).putBoolean(Constants.NIGHT_ALARM, true).commit();
		ActivityController<ShowAlarmActivity> chime = controller(ShowAlarmActivity.class, new Intent(app, ShowAlarmActivity.class));
		ShowAlarmActivity activity = chime.get();
		// Turns checkHour's 0 to 24 into a 12-hour figure: 0, 12 and 24 give 12, 13 gives 1, 9
		// gives 9.
		int hour = (checkHour() + 11) % 12 + 1;
		// Digits are offsets from b_pink_t_0: for 10 the tens image is b_pink_t_0 + 1 and the
		// units image b_pink_t_0 + 0.
		assertEquals(R.drawable.b_pink_t_0 + hour / 10, imageOf(activity.findViewById(R.id.ShowAlarm_1)));
		assertEquals(R.drawable.b_pink_t_0 + hour % 10, imageOf(activity.findViewById(R.id.ShowAlarm_2)));
		int picture = imageOf(activity.findViewById(R.id.ShowAlarm_ivBackground)) - R.drawable.picture_01hyunseung01;
		assertTrue(picture >= 5 && picture < 10);
		// One second of posted work must run before both clips appear in played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[show04.ogg, " + String.format("h%02d_hyuna.ogg]", hour), played.toString());
		assertNull(alarmFor(ShowAlarmActivity.class));

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// A lifted touch closes the screen, and the wake lock taken at start is released.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(activity.isFinishing());
		assertFalse(lock.isHeld());
		chime.pause().stop().destroy();
	}

	@Test
	public void chimeVibratesInVibrateModeAndReRegistersInsideTheNightWindow() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// 10:xx lies outside a night from 01 to 05.
		localHourNow(10);
		settings().edit().putInt(Constants.NIGHT_START, 1).putInt(Constants.NIGHT_END, 5).commit();
		ActivityController<ShowAlarmActivity> outside = controller(ShowAlarmActivity.class, new Intent(app, ShowAlarmActivity.class));
		assertNull(alarmFor(ShowAlarmActivity.class));
		// Vibrate mode gives a 200 ms buzz and no clip; outside the night no next chime is set.
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(played.isEmpty());
		outside.pause().stop().destroy();

		// 02:xx lies inside the default night, 22 to 06: the next chime is 07:00:01.
		localHourNow(2);
		settings().edit().remove(Constants.NIGHT_START).remove(Constants.NIGHT_END).commit();
		ActivityController<ShowAlarmActivity> inside = controller(ShowAlarmActivity.class, new Intent(app, ShowAlarmActivity.class));
		ScheduledAlarm next = alarmFor(ShowAlarmActivity.class);
		assertEquals(HOUR, next.interval);
		long now = System.currentTimeMillis();
		// From 02:xx the hour start is 02:00; five hours on is 07:00, plus one second.
		assertAt(now - now % HOUR + 5 * HOUR + 1000, 2000, next.triggerAtTime);
		inside.pause().stop().destroy();
	}

	@Test
	public void morningCallRingsTheBellSchedulesTomorrowAndTheButtonDismisses() {
		// BellIndex 2 plays bell_03.ogg, the file one past the index.
		settings().edit().putInt("BellIndex", 2).commit();
		long now = System.currentTimeMillis();
		ActivityController<MorningCallActivity> call = controller(MorningCallActivity.class, new Intent(app, MorningCallActivity.class));
		// Tomorrow's call is expected a day after now, with slack equal to the time the start
		// took.
		assertAt(now + 86400000L, System.currentTimeMillis() - now, alarmFor(MorningCallActivity.class).triggerAtTime);
		MorningCallActivity activity = call.get();
		assertEquals("[bell_03.ogg]", played.toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, settings().getInt(Constants.REPEAT_COUNT, 0));

		click(activity, R.id.mornning_btn);
		assertEquals(0, settings().getInt(Constants.REPEAT_COUNT, -1));
		assertTrue(activity.isFinishing());
		call.pause().stop().destroy();
	}

	/** Rings once with the stored count and lets its minute run out, on screen or after the user has left it. */
	private void ringForAMinute(int count, boolean leave) throws Exception {
		settings().edit().putInt(Constants.REPEAT_COUNT, count).commit();
		ActivityController<MorningCallActivity> call = controller(MorningCallActivity.class, new Intent(app, MorningCallActivity.class));
		if (leave) {
			call.pause().stop();
		}
		// thread is private, so it is read by reflection to reach its start time.
		Field field = MorningCallActivity.class.getDeclaredField("thread");
		field.setAccessible(true);
		MorningCallActivity.FinishThread thread = (MorningCallActivity.FinishThread) field.get(call.get());
		// Spins until the timer has set its start time, so the shift below applies to a set value.
		while (thread.start == 0) {
			Thread.yield();
		}
		// Moving the start back 61 s makes the timer's next check see more than a minute gone.
		thread.start -= 61000;
		// The timer posts the close once and stops by itself.
		thread.join(5000);
		assertFalse(thread.isAlive());
		// Polls up to 500 times 10 ms, idling the main looper so the posted close can run.
		for (int i = 0; i < 500 && !call.get().isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(call.get().isFinishing());
		if (!leave) {
			call.pause().stop();
		}
		call.destroy();
	}

	@Test
	public void snoozeFollowsEachRingUntilTheFourth() throws Exception {
		// A fourth ring that runs out clears the count and sets no further call.
		ringForAMinute(4, false);
		assertEquals(0, settings().getInt(Constants.REPEAT_COUNT, -1));
		assertTrue(alarms().isEmpty());

		settings().edit().putInt(Constants.REPEAT_TIME, 3).commit();
		long now = System.currentTimeMillis();
		// Left after its third ring, the call raises the count to 4 and is expected again two
		// minutes after now with a repeat of 3.
		ringForAMinute(3, true);
		assertEquals(4, settings().getInt(Constants.REPEAT_COUNT, 0));
		assertAt(now + 2 * 60000, System.currentTimeMillis() - now, alarmFor(MorningCallActivity.class).triggerAtTime);
	}

	@Test
	public void bootReRegistersTheChimeTheMorningCallAndTheWidgetTick() {
		// Just after midnight, with the call at 24:MM, the next minute (the picker shows midnight as 24).
		localHourNow(0);
		// At minute 59 this wraps to 00, so the call lands on the next midnight, still within a
		// day as asserted below.
		int minute = (Calendar.getInstance().get(Calendar.MINUTE) + 1) % 60;
		settings().edit().putInt(Constants.HOUR, 24).putInt(Constants.MINUTE, minute).commit();
		long now = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idle();
		ScheduledAlarm chime = alarmFor(ShowAlarmActivity.class);
		assertEquals(HOUR, chime.interval);
		assertAt(now - now % HOUR + HOUR + 1000, 2000, chime.triggerAtTime);
		ScheduledAlarm tick = alarmFor(WidgetUpdateRecevier.class);
		assertEquals(60000, tick.interval);
		assertAt(now - now % 60000 + 60000, 2000, tick.triggerAtTime);
		Calendar call = Calendar.getInstance();
		call.setTimeInMillis(alarmFor(MorningCallActivity.class).triggerAtTime);
		assertEquals(0, call.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, call.get(Calendar.MINUTE));
		assertTrue(call.getTimeInMillis() > now && call.getTimeInMillis() <= now + 86400000L);
		assertFalse(prefs("WidgetSetting").getBoolean("First", true));
	}
}
