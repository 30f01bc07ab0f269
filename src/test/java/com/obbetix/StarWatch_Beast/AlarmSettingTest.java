/*
 * Checks the alarm settings screen: the first start copies star.db into the data folder, greets
 * once and sets isARM in WidgetSetting, and later starts show the saved settings on their buttons.
 * Done asks for confirmation and on yes stores the choices and sets or cancels the hourly chime;
 * cancel closes without saving. Further tests cover the repeat wrap, the night shift of the first
 * chime, the language switch and the info round trip.
 */
package com.obbetix.StarWatch_Beast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obbetix.android.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

public class AlarmSettingTest extends AppTestBase {
	private static final long HOUR = 3600000L;

	private String text(AlarmSettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the Panel rows in the copy of star.db the app keeps in its data folder, opened
	 * read-only.
	 */
	private int panelRows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getApplicationInfo().dataDir + "/star.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select count() from panel", null);
		cursor.moveToFirst();
		int rows = cursor.getInt(0);
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void firstStartCopiesTheDbGreetsOnceAndShowsSavedSettings() {
		// Started directly rather than by openSettings, so the Frist flag is not cleared and this
		// counts as the first start.
		start(AlarmSettingActivity.class);
		assertEquals(48, panelRows());
		assertTrue(prefs("WidgetSetting").getBoolean("isARM", false));
		// nextStartedName takes the started intent off the queue, so the later null means the
		// greeting was not asked for again.
		assertEquals(HelloActivity.class.getName(), nextStartedName());
		HelloActivity hello = start(HelloActivity.class);
		click(hello, R.id.main_btn);
		assertTrue(hello.isFinishing());

		settings().edit().putInt(Constants.NIGHT_START, 21).putInt(Constants.HOUR, 13).putInt(Constants.MINUTE, 5)
				.putInt(Constants.REPEAT_TIME, 7).putString(Constants.MORNING_BELL, "Shock").commit();
		AlarmSettingActivity again = start(AlarmSettingActivity.class);
		assertNull(nextStartedName());
		// With no voice saved the voice button shows the default name; hour 13 shows as 01:05 PM,
		// and the unsaved night end as 06.
		assertEquals("비스트(Beast)", text(again, R.id.alram_0102_btn));
		assertEquals("21시 ~ 06시", text(again, R.id.alram_0104_btn));
		assertEquals("01:05 PM", text(again, R.id.alram_0201_btn));
		assertEquals("Shock", text(again, R.id.alram_0202_btn));
		assertEquals("7 Min", text(again, R.id.alram_0203_btn));
	}

	@Test
	public void aCopyWithoutItsFortyEightPanelsIsRebuilt() {
		// Leaves a star.db whose Panel table holds a single row before the screen opens; the
		// screen is expected to replace it with the full 48.
		File file = new File(app.getApplicationInfo().dataDir + "/star.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table Panel (Idx INTEGER, Type INTEGER, Left TEXT, Color INTEGER)");
		db.execSQL("insert into Panel values (?, ?, ?, ?)", new Object[] {0, 0, "Y", 1});
		db.close();
		openSettings();
		assertEquals(48, panelRows());
	}

	@Test
	public void doneRegistersTheHourlyChimeAndCommitsTheSettings() {
		AlarmSettingActivity activity = openSettings();
		// Turns the night alarm on, then alarm_back lowers the repeat from its default by one, to
		// 4.
		click(activity, R.id.alram_0103_on);
		click(activity, R.id.alarm_back);
		assertEquals("4 Min", text(activity, R.id.alram_0203_btn));
		click(activity, R.id.alram_0401_btn);
		long now = System.currentTimeMillis();
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		ScheduledAlarm chime = alarmFor(ShowAlarmActivity.class);
		assertEquals(HOUR, chime.interval);
		assertTrue(chime.triggerAtTime > now);
		assertTrue(settings().getBoolean(Constants.NIGHT_ALARM, false));
		assertEquals(4, settings().getInt(Constants.REPEAT_TIME, 0));
		assertTrue(activity.isFinishing());

		activity = openSettings();
		// Switching the alarm off makes done cancel the chime and store ALARM as false.
		click(activity, R.id.alram_0101_off);
		click(activity, R.id.alram_0401_btn);
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertNull(alarmFor(ShowAlarmActivity.class));
		assertFalse(settings().getBoolean(Constants.ALARM, true));
	}

	@Test
	public void backAsksAndCancelClosesWithoutSaving() {
		AlarmSettingActivity activity = openSettings();
		// alarm_prev changes the repeat, yet cancel must leave nothing stored and no alarm set.
		click(activity, R.id.alarm_prev);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(settings().contains(Constants.REPEAT_TIME));
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void repeatWrapsBetweenOneAndTwenty() {
		settings().edit().putInt(Constants.REPEAT_TIME, 1).commit();
		AlarmSettingActivity activity = openSettings();
		click(activity, R.id.alarm_back);
		assertEquals("20 Min", text(activity, R.id.alram_0203_btn));
		click(activity, R.id.alarm_prev);
		assertEquals("1 Min", text(activity, R.id.alram_0203_btn));
	}

	@Test
	public void insideTheNightWindowDonePushesTheChimeToAnHourPastItsEnd() {
		// 02:xx inside the default night, 22 to 06: the first chime is 07:00:01.
		localHourNow(2);
		AlarmSettingActivity activity = openSettings();
		click(activity, R.id.alram_0401_btn);
		long now = System.currentTimeMillis();
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		// Start of the next whole hour, a local hour boundary too: at 02:xx it is 03:00, and four
		// hours on is 07:00, one hour past the night's end, plus one second.
		long nextHour = now - now % HOUR + HOUR;
		assertAt(nextHour + 4 * HOUR + 1000, 2000, alarmFor(ShowAlarmActivity.class).triggerAtTime);

		// At 10:xx, outside the night, the chime starts at the next hour.
		localHourNow(10);
		click(openSettings(), R.id.alram_0401_btn);
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertAt(nextHour + 1000, 2000, alarmFor(ShowAlarmActivity.class).triggerAtTime);

		// With the night alarm on, the chime goes on through the night.
		localHourNow(2);
		activity = openSettings();
		// With the night alarm on the window is not skipped, so the first chime stays at the next
		// hour.
		click(activity, R.id.alram_0103_on);
		click(activity, R.id.alram_0401_btn);
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertAt(nextHour + 1000, 2000, alarmFor(ShowAlarmActivity.class).triggerAtTime);
	}

	@Test
	public void chimeTriggerIsTheNextHourOrPastTheNightWindow() {
		AlarmSettingActivity activity = openSettings();
		long now = System.currentTimeMillis();
		// ALARM_TYPE is expected to give the next hour plus a second at any time of day, since
		// nothing here keeps the clock out of the night window.
		activity.RegisterAlarm(app, Constants.ALARM_TYPE);
		long nextHour = now - now % HOUR + HOUR;
		assertAt(nextHour + 1000, 2000, alarmFor(ShowAlarmActivity.class).triggerAtTime);

		// At 22:xx the night runs across midnight: from 23:00, seven hours to 06 and one more.
		localHourNow(22);
		settings().edit().putInt(Constants.NIGHT_START, 22).putInt(Constants.NIGHT_END, 6).commit();
		activity.RegisterAlarm(app, Constants.NIGHT_TYPE);
		// NIGHT_TYPE at 22:xx: the next hour is 23:00, seven more reach 06:00 and one more 07:00,
		// so eight hours plus a second.
		assertAt(nextHour + 8 * HOUR + 1000, 2000, alarmFor(ShowAlarmActivity.class).triggerAtTime);
	}

	@Test
	public void languageButtonSwapsImagesAndTheOtherScreensFollow() {
		AlarmSettingActivity activity = openSettings();
		// The language button swaps to the English background and images, stores Eng as true, and
		// a screen opened later reads it.
		click(activity, R.id.alram_EngKor);
		assertEquals(R.drawable.alarm_bg_e, backgroundOf(activity.findViewById(R.id.alram)));
		assertEquals(R.drawable.alarm_kor, imageOf(activity.findViewById(R.id.alram_EngKor)));
		assertEquals(R.drawable.alarm_complete, imageOf(activity.findViewById(R.id.alram_0401_btn)));
		assertTrue(settings().getBoolean("Eng", false));
		NightAlarmActivity night = start(NightAlarmActivity.class);
		assertEquals(R.drawable.night_alarm_bg_e, backgroundOf(night.findViewById(R.id.night_alarm)));
	}

	@Test
	public void infoOpensAndItsConfirmBringsTheSettingsBack() {
		AlarmSettingActivity activity = openSettings();
		click(activity, R.id.alram_info);
		assertEquals(InfoActivity.class.getName(), nextStartedName());
		assertTrue(activity.isFinishing());
		InfoActivity info = start(InfoActivity.class);
		click(info, R.id.info_confirm);
		assertEquals(AlarmSettingActivity.class.getName(), nextStartedName());
		assertTrue(info.isFinishing());
	}
}
