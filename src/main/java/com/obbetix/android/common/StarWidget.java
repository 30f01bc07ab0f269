package com.obbetix.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obbetix.StarWatch.util.MyTimeTask;

import java.util.Date;

public class StarWidget extends AppWidgetProvider {
	/**
	 * Shared Preference
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Shared Preference EDIT
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Marks that the repeating update alarm has not been scheduled yet for this widget set.
		mSharedPreferences = context.getSharedPreferences("WidgetSetting", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("First", true);
		mEditor.commit();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The preferences are reloaded on every broadcast because a new provider instance may
		// handle each one; onUpdate and onDisabled rely on these fields being set here first.
		mSharedPreferences = context.getSharedPreferences("WidgetSetting", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		String action = intent.getAction();
		// Delete broadcasts are routed to onDeleted directly and not passed to the superclass.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if(mSharedPreferences.getBoolean("isARM", false) == true){
			MyTimeTask mTask = new MyTimeTask(context);
			/**
			 * 지정된 Clock Date를 갱신 한다.
			 */
			mTask.run();
		 // A reboot or a force stop drops the alarm and its PendingIntent but not the flag, so a
		 // missing PendingIntent also schedules it again.
		 if(mSharedPreferences.getBoolean("First", true) || PendingIntent.getBroadcast(context, 5000,
				 new Intent(context, WidgetUpdateRecevier.class), PendingIntent.FLAG_NO_CREATE) == null){
				/**
			     * 60초 마다 Clock Date가 갱신되는 작업을 수행할 수 있도록 WidgetUpdateRecevier와 연결된 PendingIntent를 등록
			     */
				 Intent intent = new Intent(context, WidgetUpdateRecevier.class);
				 PendingIntent sender = PendingIntent.getBroadcast(context, 5000, intent, 0);
				 AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				 Date mDate = new Date(System.currentTimeMillis());
				 int second = mDate.getSeconds();				
				 // Aligns the first tick to the next whole minute: at 12:00:45 second is 45, so
				 // the trigger is 15,000 ms later, then every 60,000 ms.
				 final long triggerTime = System.currentTimeMillis() + (60 - second) * 1000;
				 mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 60000, sender);
				 // Cleared after scheduling so later updates do not register the alarm again while
				 // it stands.
				 mEditor.putBoolean("First", false);
				 mEditor.commit();
			}
		}else{
			Toast.makeText(context, "Alarm을 먼저 실행해주십시오. T store가 제대로 설치 되지 않았습니다. T store를 삭제 후 재설치 하신 다음 어플리케이션을 재실행해 주시기 바랍니다. " , Toast.LENGTH_LONG).show();
		}    
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		/**
	     *  Clock Date 갱신 작업과 등록된 PendingIntent를 취소
	     */
		Intent intent = new Intent(context, WidgetUpdateRecevier.class);
		// Must match the Intent and request code 5000 used when scheduling, or cancel() finds no
		// matching PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(context, 5000, intent, 0);
		AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mAlarm.cancel(sender);
		// Reset so the alarm is scheduled again when a widget is next added.
		mEditor.putBoolean("First", true);
		mEditor.commit();
	}
}
