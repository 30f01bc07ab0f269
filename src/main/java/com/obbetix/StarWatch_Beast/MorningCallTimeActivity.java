/*
 * Lets the user pick an hour and minute for a daily wake-up call and switch it on or off. On
 * confirm it either schedules a one-shot RTC_WAKEUP alarm that starts MorningCallActivity or
 * cancels that alarm. init loads hour, minute and the on flag from the ALRAM_SETTING preferences
 * and wires the step buttons and the toggle to this activity. onTouch steps the values through
 * SetTime, which redraws them. Confirm pushes the choice to the alarm settings screen held by
 * AppManager, saves it to preferences and closes.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.StarWatch.util.AppManager;
import com.obbetix.android.common.Constants;

import java.util.Date;

public class MorningCallTimeActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Selectors that tell SetTime which field a step changes; HOUR_PLUS is the message code
	 * mHandler reacts to.
	 */
	private final int HOUR = 100;
	private final int MINUTE = 200;
	private final int HOUR_PLUS = 1000;
	
	private ImageView MorningCallTime0101Plus;
	private TextView MorningCallTime0101Text;
	private ImageView MorningCallTime0101Minus;
	
	private ImageView MorningCallTime0102Plus;
	private TextView MorningCallTime0102Text;
	private ImageView MorningCallTime0102Minus;

	private ImageView MorningCallTime0201Confirm;
	private ImageView ivOnOff;

	/**
	 * The wrap steps in onTouch keep the hour in 1..24 and the minute in 0..59; both start from
	 * preferences in init.
	 */
	private int hour;
	private int minute;
	
	private boolean isOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.morning_call_time);
        init();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case 4:
			finish();
			break;
		case R.id.MorningCallTime0201confirm:
			// The alarm is scheduled or cancelled before the values are saved, using the hour and
			// minute currently on screen.
			if(isOn)SettingMorninCall();
			else UnRegisterAlarm();
			SettingHourAndMinute();		
			
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE);		
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// The on/off state is persisted only here, so a toggle that is never confirmed is lost
			// when the activity closes.
			mEditor.putBoolean("MorningOnOff", isOn);
			mEditor.commit();
			
			finish();
			break;
		case R.id.MorningCallTimeOnOff:
			isOn = isOn==true?false:true;
			OnAndOffMorningCall();
			break;
		}
	}
	private void OnAndOffMorningCall()
	{
		if(isOn)
		{
			ivOnOff.setImageResource(R.drawable.morning_call_time_on);
		}
		else
		{
			ivOnOff.setImageResource(R.drawable.morning_call_time_off);
		}
	}
	
	
	
	public void UnRegisterAlarm(){
		// Rebuilds a PendingIntent with the same target and MORNING_REQUEST code as
		// SettingMorninCall so it matches the scheduled one; cancelling both the PendingIntent and
		// the alarm removes it.
		AlarmManager mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), MorningCallActivity.class);
		PendingIntent sender = PendingIntent.getActivity(getApplicationContext(), Constants.MORNING_REQUEST, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		sender.cancel();
		mAlarm.cancel(sender);
	}
	
	public void SettingMorninCall()
	{
		// Works out the delay from now until the next hour:minute in milliseconds. The result is
		// at most about one day, so it fits in an int. The hour runs 1..24, and 24 is midnight.
		Date mDate = new Date(System.currentTimeMillis());
		int tempHour = hour % 24 - mDate.getHours(); 
		int tempMinute = minute - mDate.getMinutes();
		int result = 0;
		
		// Same hour: a minute still ahead fires today, otherwise (including the current minute)
		// tempMinute is added to a full day, e.g. now 08:10 with alarm 08:05 gives 24h - 5min.
		if(tempHour == 0)
		{
			if(tempMinute > 0)
			{
				result = 0;	
			}
			else
			{
				result = 24 * 60 * 60 * 1000;
			}
		}
		else 
		{
			// A negative hour gap wraps to the next day: now 09:00 with alarm 08:30 gives 24h -
			// 1h, then + 30min, so 23.5h.
			if(tempHour > 0)
			{
				result = tempHour * 1000 * 60 * 60;
			}
			else
			{
				result = 24 * 60 * 60 * 1000 + tempHour * 1000 * 60 * 60;
			}
		}
		
		// A negative minute gap borrows from the hour part: now 07:50 with alarm 08:10 gives 1h -
		// 40min = 20min.
		result += tempMinute * 60 * 1000;
		// Removes the seconds already past in this minute and adds five, so the alarm lands five
		// seconds into the target minute: at 07:30:20 for 08:00 this gives 3,600,000 - 1,800,000 -
		// 20,000 + 5,000 = 1,785,000 ms, firing at 08:00:05.
		result = (result) - (mDate.getSeconds() * 1000) + (1000 * 5);
		
		Log.e("", "ㅁ result : " + result);
		
			Intent intent = new Intent(getApplicationContext(), MorningCallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent sender = PendingIntent.getActivity(getApplicationContext(), Constants.MORNING_REQUEST, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);	
			
			// A one-shot alarm that wakes the device; it is set once per confirm and does not
			// repeat.
			mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + result, sender);
	}
	
	/**
	 * Handles HOUR_PLUS by writing the hour without the zero padding that SetTime uses.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case HOUR_PLUS:
				MorningCallTime0101Text.setText(String.valueOf(hour));
				break;
			}
		};
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Acts only when the finger lifts, and returning true consumes the whole gesture, so each
		// tap steps the value once.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
			// The Plus view lowers the hour: 1 jumps to 25 so the -1 step gives 24. The Minus view
			// raises it, and 24 wraps to 1 through 0.
			case R.id.MorningCallTime0101Plus:
				if(hour == 1)hour = 25;
				SetTime(-1, HOUR);
				break;
			case R.id.MorningCallTime0101Minus:
				if(hour == 24) hour = 0;
				SetTime(1, HOUR);
				break;
				
			// Minutes wrap the same way within 0..59: 0 minus one gives 59, and 59 plus one gives
			// 0.
			case R.id.MorningCallTime0102Plus:
				if(minute == 0)minute = 60;
				SetTime(-1, MINUTE);
				break;
				
			case R.id.MorningCallTime0102Minus:
				if(minute == 59) minute = -1;
				SetTime(1, MINUTE);
				break;
			}
		}
		return true;
	}
	
	/**
	 * Adds value to the field picked by where and redraws it padded to two digits; the caller must
	 * apply any wrap first.
	 */
	private void SetTime(int value, int where)
	{
		switch(where)
		{	
		//hour
		case HOUR :
			hour += value;
			MorningCallTime0101Text.setText(String.format("%02d", hour));
			break;
			
			//minute
		case MINUTE : 
			minute += value; 
			MorningCallTime0102Text.setText(String.format("%02d", minute));
			break;
		}	
	}
	
	private void init()
	{
		MorningCallTime0101Plus = (ImageView) findViewById(R.id.MorningCallTime0101Plus);
		MorningCallTime0101Text = (TextView) findViewById(R.id.morning_call_time_hour);
		MorningCallTime0101Minus = (ImageView) findViewById(R.id.MorningCallTime0101Minus);
		
		MorningCallTime0102Plus = (ImageView) findViewById(R.id.MorningCallTime0102Plus);
		MorningCallTime0102Text = (TextView) findViewById(R.id.morning_call_time_minute);
		MorningCallTime0102Minus = (ImageView) findViewById(R.id.MorningCallTime0102Minus);

		MorningCallTime0201Confirm = (ImageView) findViewById(R.id.MorningCallTime0201confirm);		
		ivOnOff = (ImageView) findViewById(R.id.MorningCallTimeOnOff);
		
		MorningCallTime0201Confirm.setOnClickListener(this);
		ivOnOff.setOnClickListener(this);

		MorningCallTime0101Plus.setOnTouchListener(this);
		MorningCallTime0101Minus.setOnTouchListener(this);
		MorningCallTime0102Plus.setOnTouchListener(this);
		MorningCallTime0102Minus.setOnTouchListener(this);
		
		// Defaults when nothing is saved: 08:00 and switched on.
		hour = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getInt(Constants.HOUR, 8);
		minute = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getInt(Constants.MINUTE, 0);
		isOn = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getBoolean("MorningOnOff", true);
		
		MorningCallTime0101Text.setText(String.format("%02d", hour));
		MorningCallTime0102Text.setText(String.format("%02d", minute));
		OnAndOffMorningCall();
		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.morning_call_time);
		// The Eng flag selects the English background image.
		if(getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getBoolean("Eng", false))
		{
			rlBg.setBackgroundResource(R.drawable.morning_call_time_bg_e);
		}
		else
		{
			rlBg.setBackgroundResource(R.drawable.morning_call_time_bg);
		}
	}
	
	private void SettingHourAndMinute()
	{
		// Relies on AppManager holding the alarm settings activity: it receives the new time, the
		// time is committed to preferences, and then its view is redrawn.
		AppManager.getInstance().GetAlarmSettingActivity().Set_hour(hour);
		AppManager.getInstance().GetAlarmSettingActivity().Set_minute(minute);
		
		getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).edit().putInt(Constants.HOUR, hour).commit();
		getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).edit().putInt(Constants.MINUTE, minute).commit();
		
		AppManager.getInstance().GetAlarmSettingActivity().SettingView();
	}
}
