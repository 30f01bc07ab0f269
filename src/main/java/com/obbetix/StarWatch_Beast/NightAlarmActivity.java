/*
 * Lets the user choose the start and end hours of a night period, each stepped through 1..24. On
 * confirm it hands both hours to the alarm settings screen held by AppManager and stores them in
 * the ALRAM_SETTING preferences. init loads the saved hours, defaulting to 22 and 6, and binds the
 * step buttons. onTouch wraps and steps a value, and setTime redraws it.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.StarWatch.util.AppManager;
import com.obbetix.android.common.Constants;

public class NightAlarmActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Selectors for setTime; START_PLUS is the message code mHandler reacts to.
	 */
	private final int START = 1;
	private final int END = 2;
	private final int START_PLUS = 1000;
	
	private ImageView frame0101Plus;
	private TextView frame0101Text;
	private ImageView frame0101Minus;
	
	private ImageView frame0102Plus;
	private TextView frame0102Text;
	private ImageView frame0102Minus;

	private ImageView frame0201Confirm;

	private int start;
	private int end;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.night_alarm);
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
		case R.id.frame0201confirm:
			// Start is saved before end, and each call redraws the settings screen, so that screen
			// refreshes twice.
			setSharedPreferences(start, true);
			setSharedPreferences(end, false);
			finish();
			break;
		}
	}
	
	/**
	 * Handles START_PLUS by writing the start hour without padding.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case START_PLUS:
				frame0101Text.setText(String.valueOf(start));
				break;
			}
		};
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a finger lift steps a value; returning true consumes every touch event on these
		// views.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
			// The Plus view lowers the start hour, with 1 wrapping to 24 through 25. The Minus
			// view raises it, with 24 wrapping to 1 through 0.
			case R.id.frame0101Plus:
				if(start == 1)start = 25;
				setTime(-1, START);
				break;
			case R.id.frame0101Minus:
				if(start == 24)start = 0;
				setTime(1, START);
				break;
				
			// The end hour wraps the same way, so both hours stay in 1..24.
			case R.id.frame0102Plus:
				if(end == 1)end = 25;
				setTime(-1, END);
				break;
				
			case R.id.frame0102Minus:
				if(end == 24)end = 0;
				setTime(1, END);
				break;
			}
		}
		return true;
	}
	
	
	private void init()
	{
		frame0101Plus = (ImageView) findViewById(R.id.frame0101Plus);
		frame0101Text = (TextView) findViewById(R.id.Night_start);
		frame0101Minus = (ImageView) findViewById(R.id.frame0101Minus);
		
		frame0102Plus = (ImageView) findViewById(R.id.frame0102Plus);
		frame0102Text = (TextView) findViewById(R.id.Night_end);
		frame0102Minus = (ImageView) findViewById(R.id.frame0102Minus);

		frame0201Confirm = (ImageView) findViewById(R.id.frame0201confirm);		
		
		frame0201Confirm.setOnClickListener(this);

		frame0101Plus.setOnTouchListener(this);
		frame0101Minus.setOnTouchListener(this);
		frame0102Plus.setOnTouchListener(this);
		frame0102Minus.setOnTouchListener(this);
		
		// Defaults when nothing is saved: a night period from 22 to 6.
		start = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getInt(Constants.NIGHT_START, 22);
		end = getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getInt(Constants.NIGHT_END, 6);
		
		frame0101Text.setText(String.format("%02d", start));
		frame0102Text.setText(String.format("%02d", end));
		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.night_alarm);
		// The Eng flag selects the English background.
		if(getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).getBoolean("Eng", false))
		{
			rlBg.setBackgroundResource(R.drawable.night_alarm_bg_e);
		}
		else
		{
			rlBg.setBackgroundResource(R.drawable.night_alarm_bg);
		}
	}
	
	/**
	 * isStart picks which setter and preference key are written. The stored value is read from the
	 * start or end field, not from time, so callers pass that same field.
	 */
	private void setSharedPreferences(int time, boolean isStart)
	{
		if(isStart)
		{
			AppManager.getInstance().GetAlarmSettingActivity().SetNightStart(time);
			getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).edit().putInt(Constants.NIGHT_START, start).commit();
		}
		else
		{
			AppManager.getInstance().GetAlarmSettingActivity().SetNightEnd(time);
			getSharedPreferences(Constants.ALRAM_SETTING, MODE_PRIVATE).edit().putInt(Constants.NIGHT_END, end).commit();
		}	
		AppManager.getInstance().GetAlarmSettingActivity().SettingView();
	}
	
	/**
	 * Adds value to the chosen hour and redraws it padded to two digits; onTouch applies the wrap
	 * beforehand.
	 */
	private void setTime(int value, int where)
	{
		switch(where)
		{	
		//start hour
		case START :
			start += value;
			frame0101Text.setText(String.format("%02d", start));
			break;
			
			//end hour
		case END : 
			end += value; 
			frame0102Text.setText(String.format("%02d", end));
			break;
		}	
	}
}
