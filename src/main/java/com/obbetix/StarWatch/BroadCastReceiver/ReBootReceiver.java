/*
 * After boot completes, schedules three alarms and clears a widget flag. The first is an hourly
 * alarm that opens ShowAlarmActivity one second past each full hour. The second is a one-shot
 * alarm that opens MorningCallActivity at the saved hour and minute. The third is a broadcast to
 * WidgetUpdateRecevier at the start of every minute. It then stores First = false in the
 * WidgetSetting preferences, where MyTimeTask later sets it back to true.
 */
package com.obbetix.StarWatch.BroadCastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obbetix.StarWatch_Beast.MorningCallActivity;
import com.obbetix.StarWatch_Beast.ShowAlarmActivity;
import com.obbetix.android.common.Constants;
import com.obbetix.android.common.WidgetUpdateRecevier;

import java.util.Date;

// 부팅시 자동으로 실행
public class ReBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			Intent intent2 = new Intent(context.getApplicationContext(),
					ShowAlarmActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent sender = PendingIntent.getActivity(
					context.getApplicationContext(), 1000,
					intent2, 0);

			AlarmManager mAlarm = (AlarmManager) context.getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);

			Date mDate = new Date(System.currentTimeMillis());

			int min = mDate.getMinutes();
			int second = mDate.getSeconds();

			long triggerTime = System.currentTimeMillis();

			// Lands one second past the next full hour: at 10:45:20, adding 15 minutes gives
			// 11:00:20, and subtracting 20 s then adding 1 s gives 11:00:01.
			triggerTime += (60 - min) * 60 * 1000;
			triggerTime = triggerTime - second * 1000 + 1000;

			// RTC alarms follow wall-clock time and do not wake a sleeping device; this one
			// repeats every hour.
			mAlarm.setRepeating(AlarmManager.RTC, triggerTime, 1000 * 60 * 60, sender);

			// ////////////////////////////////////////////

			// 부팅 후 실행되는 로직
			// ///////////////////////////////////////////
			SharedPreferences mSharedPreferences = context
					.getSharedPreferences(Constants.ALRAM_SETTING,
							Context.MODE_PRIVATE);

			int _hour = mSharedPreferences.getInt(Constants.HOUR, 7);
			int _minute = mSharedPreferences.getInt(Constants.MINUTE, 0);

			int result = 0;

			int oneDay = 1000 * 60 * 60 * 24;

			// Differences can be negative; together they give the delay until the saved time,
			// which defaults to 7:00. The saved hour runs 1..24, and 24 is midnight.
			int tempHour = _hour % 24 - mDate.getHours();
			int tempMinute = _minute - mDate.getMinutes();

			// With the same hour, a later minute fires today and anything else adds a full day.
			// Trace with saved 7:00 at 9:30: tempHour is -2, giving 24 h - 2 h = 22 h, and
			// tempMinute -30 leaves 21 h 30 min, which is 7:00 the next day.
			if (tempHour == 0) {
				if (tempMinute > 0) {
					result = 0;
				} else {
					result = oneDay;
				}
			} else if (tempHour > 0) {
				result = tempHour * 1000 * 60 * 60;
			} else if (tempHour < 0) {
				result = oneDay + tempHour * 1000 * 60 * 60;
			}

			// Seconds are not subtracted, so at 9:30:45 the alarm lands 45 seconds after 7:00.
			result = result + tempMinute * 1000 * 60;

			Intent morningIntent = new Intent(context.getApplicationContext(),
					MorningCallActivity.class);
			morningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent mPendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(),
					Constants.MORNING_REQUEST, morningIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			mAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + result, mPendingIntent);

			// ///////////////////////////////////////////////////////
			// Widget
			Intent intent3 = new Intent(context.getApplicationContext(),
					WidgetUpdateRecevier.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent sender2 = PendingIntent.getBroadcast(
					context.getApplicationContext(), 5000, intent3,
					0);

			long triggerTime2 = System.currentTimeMillis();
			// Starts at the next full minute: at 20 seconds past, it waits 40 seconds, then
			// repeats every minute.
			triggerTime2 += (60 - second) * 1000;

			mAlarm.setRepeating(AlarmManager.RTC, triggerTime2, 1000 * 60, sender2);
			// 부팅 후 위젯 첫 실행인지
			SharedPreferences mSharedPreferences2 = context
					.getSharedPreferences("WidgetSetting",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences2.edit();
			mEditor.putBoolean("First", false);
			mEditor.commit();

			// ################################################
			// 완료
		}
	}
}
