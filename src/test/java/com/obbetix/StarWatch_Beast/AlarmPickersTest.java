/*
 * Drives the alarm pickers (voice list, morning bell list, morning call time and night window)
 * through their views. It checks what each picker stores in the AlramSetting preferences, which
 * clips play, which alarm is set and what the settings screen shows afterwards. Tests open the
 * settings screen first where a picker's confirm must write into its labels. Each click or pick
 * idles the main looper so posted work has run before the asserts.
 */
package com.obbetix.StarWatch_Beast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetix.android.common.Constants;

import org.junit.Test;

import java.util.Calendar;

public class AlarmPickersTest extends AppTestBase {

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void tap(Activity activity, int id) {
		// One bare ACTION_UP moves a time field one step; by these asserts the control named Plus
		// lowers the value and Minus raises it.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private ListView pick(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// getChildAt finds only laid-out rows, so position must be an on-screen row; the id passed
		// is the position too.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return list;
	}

	private int checkShown(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.AlarmVoiceList_check).getVisibility();
	}

	@Test
	public void voiceListChecksTheShownVoiceStoresATapAndConfirmShowsIt() {
		AlarmSettingActivity settingScreen = openSettings();
		AlarmVoiceActivity voice = start(AlarmVoiceActivity.class);
		ListView list = voice.findViewById(R.id.AlarmVoiceList);
		assertEquals(3, list.getCount());
		// Before any tap only the first of the three rows shows its check mark.
		assertEquals(View.VISIBLE, checkShown(list, 0));
		assertEquals(View.GONE, checkShown(list, 1));
		assertEquals(View.GONE, checkShown(list, 2));

		pick(voice, R.id.AlarmVoiceList, 1);
		assertEquals("일반(Normal)", settings().getString(Constants.ALRAM_VOICE, null));
		assertEquals("show", settings().getString(Constants.MEMBER_VOICE, null));
		// Any of the four sample clips show00 to show03 is accepted.
		assertTrue(played.get(0).matches("show0[0-3]\\.ogg"));
		assertEquals(View.VISIBLE, checkShown(list, 1));

		click(voice, R.id.alarm_voice_comfirm);
		assertEquals("일반(Normal)", text(settingScreen, R.id.alram_0102_btn));
		assertTrue(voice.isFinishing());

		// Confirm without a tap keeps the saved voice.
		click(start(AlarmVoiceActivity.class), R.id.alarm_voice_comfirm);
		assertEquals("일반(Normal)", settingScreen.GetVoiceName());
	}

	@Test
	public void morningBellPreviewsATapAndConfirmStoresIt() {
		AlarmSettingActivity settingScreen = openSettings();
		ChoiceOfMorningBellActivity bell = start(ChoiceOfMorningBellActivity.class);
		pick(bell, R.id.MorningBellList, 3);
		assertEquals(5, ((ListView) bell.findViewById(R.id.MorningBellList)).getCount());
		// Row 3 plays bell_04.ogg, one past the row, and nothing else.
		assertEquals("[bell_04.ogg]", played.toString());
		click(bell, R.id.morning_bell_comfirm);
		assertEquals("Shock", settings().getString(Constants.MORNING_BELL, null));
		assertEquals("Shock", text(settingScreen, R.id.alram_0202_btn));
		assertEquals("Shock", settingScreen.GetMorningBell());
		assertTrue(bell.isFinishing());

		// Confirm without a tap keeps the saved bell.
		click(start(ChoiceOfMorningBellActivity.class), R.id.morning_bell_comfirm);
		assertEquals("Shock", settingScreen.GetMorningBell());
	}

	@Test
	public void morningCallTimeSchedulesTheNextCallOrCancelsIt() {
		AlarmSettingActivity settingScreen = openSettings();
		MorningCallTimeActivity time = start(MorningCallTimeActivity.class);
		tap(time, R.id.MorningCallTime0101Minus);
		tap(time, R.id.MorningCallTime0102Plus);
		// One raise of the hour and one lowering of the minute from the starting values give
		// 09:59.
		assertEquals("09", text(time, R.id.morning_call_time_hour));
		assertEquals("59", text(time, R.id.morning_call_time_minute));
		click(time, R.id.MorningCallTime0201confirm);
		assertEquals(9, settings().getInt(Constants.HOUR, 0));
		assertEquals(59, settings().getInt(Constants.MINUTE, 0));
		assertTrue(settings().getBoolean("MorningOnOff", false));
		assertEquals("09:59 AM", text(settingScreen, R.id.alram_0201_btn));
		Calendar call = Calendar.getInstance();
		// Only the trigger's local hour and minute are checked, so the day it falls on does not
		// matter.
		call.setTimeInMillis(alarmFor(MorningCallActivity.class).triggerAtTime);
		assertEquals(9, call.get(Calendar.HOUR_OF_DAY));
		assertEquals(59, call.get(Calendar.MINUTE));
		assertTrue(time.isFinishing());

		time = start(MorningCallTimeActivity.class);
		// The toggle shows its off image; confirming then removes the pending call and stores
		// MorningOnOff as false.
		click(time, R.id.MorningCallTimeOnOff);
		assertEquals(R.drawable.morning_call_time_off, imageOf(time.findViewById(R.id.MorningCallTimeOnOff)));
		click(time, R.id.MorningCallTime0201confirm);
		assertNull(alarmFor(MorningCallActivity.class));
		assertFalse(settings().getBoolean("MorningOnOff", true));
	}

	/** Delay to the next HH:MM in minutes: the same minute or an earlier one counts as tomorrow. */
	private static long minutesUntil(Calendar now, int hour, int minute) {
		// At 00:30 a target of 01:29 gives 89 - 30 = 59; 00:30 itself gives 0, so 1440, a whole
		// day ahead.
		long delay = (hour * 60 + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
		return delay > 0 ? delay : delay + 1440;
	}

	@Test
	public void morningCallDelayIsLaterTodayOrTomorrowWithMinutesBorrowed() {
		// Just after midnight, which the picker shows as 24.
		localHourNow(0);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		// Hour 24 stands for midnight, hence target[0] % 24 below; at minute 59 the third case is
		// 00:00, already passed, so it falls tomorrow.
		int[][] targets = {
				{1, (minute + 59) % 60},   // the next hour, one minute earlier: borrows
				{24, minute},              // this very minute: tomorrow
				{24, (minute + 1) % 60},   // the next minute: today (but at minute 59)
				{23, minute}};             // an hour ago: tomorrow
		for (int[] target : targets) {
			settings().edit().putInt(Constants.HOUR, target[0]).putInt(Constants.MINUTE, target[1]).commit();
			openSettings();
			MorningCallTimeActivity time = start(MorningCallTimeActivity.class);
			long before = System.currentTimeMillis();
			time.SettingMorninCall();
			now.setTimeInMillis(before);
			// Start of the current minute; localHourNow shifts the zone by whole hours, so this is
			// also the local minute start.
			long minuteTop = before - before % 60000;
			// The call is expected five seconds into the target minute, with 1.5 s of slack: at
			// 00:10:23 with target 01:09, 00:10:00 + 59 min + 5 s = 01:09:05.
			assertAt(minuteTop + minutesUntil(now, target[0] % 24, target[1]) * 60000 + 5000, 1500,
					alarmFor(MorningCallActivity.class).triggerAtTime);
		}
	}

	@Test
	public void hoursWrapWithinOneToTwentyFourAndMinutesWithinAnHour() {
		// Starting at 01:00 with a night from 24 to 01 puts each field at an end of its range.
		settings().edit().putInt(Constants.HOUR, 1).putInt(Constants.MINUTE, 0)
				.putInt(Constants.NIGHT_START, 24).putInt(Constants.NIGHT_END, 1).commit();
		MorningCallTimeActivity time = start(MorningCallTimeActivity.class);
		// Lowering 01 wraps to 24 and 00 to 59; raising them again wraps back to 01 and 00.
		tap(time, R.id.MorningCallTime0101Plus);
		tap(time, R.id.MorningCallTime0102Plus);
		assertEquals("24", text(time, R.id.morning_call_time_hour));
		assertEquals("59", text(time, R.id.morning_call_time_minute));
		tap(time, R.id.MorningCallTime0101Minus);
		tap(time, R.id.MorningCallTime0102Minus);
		assertEquals("01", text(time, R.id.morning_call_time_hour));
		assertEquals("00", text(time, R.id.morning_call_time_minute));

		NightAlarmActivity night = start(NightAlarmActivity.class);
		tap(night, R.id.frame0101Minus);
		tap(night, R.id.frame0102Plus);
		// The night fields wrap alike: start 24 raised gives 01, end 01 lowered gives 24.
		assertEquals("01", text(night, R.id.Night_start));
		assertEquals("24", text(night, R.id.Night_end));
	}

	@Test
	public void nightWindowStoresStartAndEndAndShowsThem() {
		AlarmSettingActivity settingScreen = openSettings();
		NightAlarmActivity night = start(NightAlarmActivity.class);
		// From the default night, 22 to 06, lowering the start and raising the end give 21 and 07.
		tap(night, R.id.frame0101Plus);
		tap(night, R.id.frame0102Minus);
		click(night, R.id.frame0201confirm);
		assertEquals(21, settings().getInt(Constants.NIGHT_START, 0));
		assertEquals(7, settings().getInt(Constants.NIGHT_END, 0));
		assertEquals("21시 ~ 07시", text(settingScreen, R.id.alram_0104_btn));
		assertTrue(night.isFinishing());
	}
}
