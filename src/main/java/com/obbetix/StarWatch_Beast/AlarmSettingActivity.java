/*
 * Shows and edits the hourly alarm settings kept in a SharedPreferences file, then schedules or
 * cancels a repeating AlarmManager alarm that opens ShowAlarmActivity. onCreate first makes sure
 * star.db sits in the app data folder with 48 panel rows, copying it from assets otherwise. It
 * then either runs an ArmManager check, whose callback builds the screen, or builds the screen
 * directly. StartAlarm inflates the layout and Init loads every setting into working fields and
 * views, while public getters and setters expose those fields. Nothing but the language is stored
 * until the confirm dialog from the done button or Back writes every field in one commit and
 * finishes.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.StarWatch.util.AppManager;
import com.obbetix.android.common.Constants;
import com.obbetix.android.common.DatabaseManager;
import com.kt.olleh.protection.ProtectionService;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

//메인 세팅 액티비티.  알람에 관련된 설정 정보들을 모두 설정 할 수 있다. 
public class AlarmSettingActivity extends Activity implements View.OnClickListener, ArmListener
{
	// Alram
	private RelativeLayout rlBg;
	private ImageView ivEngKor, ivInfo;
	/**
	 * Each On/Off pair draws one toggle: the pressed image goes on the chosen side and the normal
	 * image on the other.
	 */
	private ImageView iv0101On, iv0101Off;
	private ImageView iv0103On, iv0103Off;
	private ImageView iv0203Back, iv0203Prev;
	private ImageView ivDone;

	private TextView tv0102Alram;
	private TextView tv0104NightAlramTime;
	private TextView tv0201MorningTime;
	private TextView tv0202MorningBell;
	private TextView tv0203Repeat;

	// Save Option
	private boolean isAlramOn = true;
	private boolean isNightAlramOn = false;
	private boolean isFirst = true;
	private String voiceName = "비스트(Beast)";
	private String morningBell = "Beautiful";
	private boolean isEng;
	/**
	 * Night window hours as stored under NIGHT_START and NIGHT_END, default 22 and 6; the window
	 * may wrap past midnight.
	 */
	private int nightEnd;
	private int nightStart;
	/**
	 * Morning call time; the hour defaults to 8 and is formatted by SettingMorningCallTimeText.
	 */
	private int _hour;
	private int _minute;
	/**
	 * Repeat minutes; the two repeat buttons wrap it within 1..20.
	 */
	private int repeatTime;
	private int voiceIndex;
	private int bellIndex;
	/**
	 * Both are created by CreateSharedPreferences inside Init, so they are null until StartAlarm
	 * has run.
	 */
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	private AlarmManager mAlarm;
	/**
	 * Rebuilt on every RegisterAlarm and UnRegisterAlram call.
	 */
	private PendingIntent sender;

	// ARM
	private ArmManager arm;
	private String Msg;
	/**
	 * Chooses in onCreate whether the ArmManager check runs before the screen is built.
	 */
	private boolean isARM = false;
	private final String AID = "YOUR_ARM_AID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The database is checked or copied before any screen setup, on both branches.
		GetDB(AlarmSettingActivity.this);
		if(isARM)
		{
			// Screen setup waits for onArmResult, which calls StartAlarm only on state 1.
			runArmService();
		}
		else
		{
			StartAlarm();	
		}		
	}

	/**
	 * Creates the ArmManager with this activity as listener and starts the check for AID; an
	 * exception during setup is printed and StartAlarm is not called, so no layout is shown.
	 */
	private void runArmService()
	{
		try
		{
			this.arm = new ArmManager(this);
			this.arm.setArmListener(this);
			this.arm.ARM_Plugin_ExecuteARM(AID);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Acts on nNetState: 1 builds the screen; 3 and 20 clear isARM in WidgetSetting, keep the
	 * response text in Msg and show dialog 0, whose OK finishes the activity; any other state does
	 * nothing.
	 */
	@Override
	public void onArmResult()
	{	
		switch(arm.nNetState)
		{
			case 1:
			{
				//ARM사용 처리 할 코드 들 
				//여기서 Starwatch 수행 된다. 
				StartAlarm();
				break;
			}
			
			case 3:
			{
				SharedPreferences sp = getSharedPreferences("WidgetSetting", MODE_PRIVATE);
				sp.edit().putBoolean("isARM", false).commit();
				
				Msg = arm.sResMsg;
				showDialog(0);
		        break; 
			}
			
			case 20:
			{
				SharedPreferences sp = getSharedPreferences("WidgetSetting", MODE_PRIVATE);
				sp.edit().putBoolean("isARM", false).commit();
		
				Msg = arm.sResMsg;
				showDialog(0);
		        break; 	
			}
		}
	}
	
	/**
	 * Returns the ProtectionService check result for this activity, or -5 when the check throws
	 * any Exception or Error.
	 */
	private int verifyApp(Context context)
	{
		// -5 : 검증 중 예외 발생
		int chkValue;
		ProtectionService pService = ProtectionService.getProtection();
		try
		{
			chkValue = pService.verifyApp(this);
		} catch (Exception e)
		{
			e.printStackTrace();
			chkValue = -5;
		} catch (Throwable t)
		{
			t.printStackTrace();
			chkValue = -5;

		}
		return chkValue;
	}
	
	/**
	 * An existing star.db is kept only if select count() on panel reads 48; otherwise it is
	 * deleted and copied again from assets. A missing file is copied.
	 */
	private void GetDB(Context context)
	{
		File file = new File(context.getApplicationInfo().dataDir + "/star.db");
		if (file.exists())
		{// db가 존재하는 경우
			Log.e("", "db exists");
			final DatabaseManager db = new DatabaseManager(context, 1);
			StringBuffer sql = new StringBuffer();
			sql.append("select count() from panel;");

			final Cursor cursor = db.executeQuerySelect(sql.toString(), null);
			// panel 테이블의 레코드 개수 - 48개
			final int BEAST_RECORD_COUNT = 48;
			final int recordCount = cursor.getInt(0);
			// 가능성은 거의 없겠지만 db의 레코드 개수가 잘못될 경우 다시 만든다
			if (recordCount != BEAST_RECORD_COUNT)
			{
				file.delete();
				createDB(file);
			}
			cursor.close();
			db.close();
		}
		else
		{
			Log.e("", "db unexists");
			createDB(file);
		}
	}	
	
	/**
	 * Copies the asset star.db into file in 1024-byte chunks, creating the parent folders and the
	 * empty file first. An IOException is only logged, leaving whatever was already written.
	 */
	private void createDB(File file)
	{
		// asset의 db를 /data/data 폴더로 가져오기
		final AssetManager am = getApplicationContext().getAssets();
		file.getParentFile().mkdirs();
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		final int BUFFER_SIZE = 1024;
		try
		{
			file.createNewFile();
			is = am.open("star.db", AssetManager.ACCESS_BUFFER);
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(new FileOutputStream(file));
			final byte[] data = new byte[BUFFER_SIZE];
			int readByte;
			// read returns -1 at end of stream; only readByte bytes are written each turn, so a
			// short last chunk is not padded.
			while ((readByte = bis.read(data)) != -1)
			{
				bos.write(data, 0, readByte);
			}
			bos.flush();
			bos.close();
			bis.close();
		} catch (final IOException e)
		{
			Log.d("intro", e.getMessage());
		}
	}	
	/**
	 * Builds the screen: setContentView must come before Init so that findViewById finds the
	 * views.
	 */
	private void StartAlarm()
	{
		AppManager.getInstance().SetAlarmSettingActivity(this);

		setContentView(R.layout.alarm);

		Init();

		// isFirst is true here only if Init read FRIST as absent or true. The greeting then
		// shows once, and FRIST is stored as false so it does not show again.
		if(isFirst)
		{
			SayHello();
			// A local file handle and a new editor on the same ALRAM_SETTING file, committed at
			// once so the greeting is recorded straight away.
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Activity.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(Constants.FRIST, false);
			mEditor.commit();		
		}

	}

	/**
	 * Builds the dialog shown by showDialog(0) with the text in Msg. It cannot be cancelled and
	 * swallows Menu, Search and Back, so OK, which finishes the activity, is the only way out.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return new AlertDialog.Builder(AlarmSettingActivity.this).setIcon(R.drawable.alert_dialog_icon)
				.setMessage(Msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener()
			    {
			    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			    	{
			    		switch(keyCode)
			    		{
			    			case KeyEvent.KEYCODE_MENU:
			    			case KeyEvent.KEYCODE_SEARCH:
			    			case KeyEvent.KEYCODE_BACK:
			    				return true;
			    		}
			    		
			    		return false;
					}
				}).create();
	}

	/**
	 * Binds every view to this click listener, then loads each setting with its default, draws
	 * both toggles, fills the texts and applies the language. It must run before any click, since
	 * onClick writes through the mEditor made here.
	 */
	private void Init()
	{
		rlBg = (RelativeLayout) findViewById(R.id.alram); // Bg
		ivEngKor = (ImageView) findViewById(R.id.alram_EngKor); // 상단 요소
		ivInfo = (ImageView) findViewById(R.id.alram_info); // 상단 요소
		iv0101On = (ImageView) findViewById(R.id.alram_0101_on); // 서비스
		iv0101Off = (ImageView) findViewById(R.id.alram_0101_off);
		iv0103On = (ImageView) findViewById(R.id.alram_0103_on); // 야간 알람
		iv0103Off = (ImageView) findViewById(R.id.alram_0103_off);
		tv0102Alram = (TextView) findViewById(R.id.alram_0102_btn); // 알람
		tv0104NightAlramTime = (TextView) findViewById(R.id.alram_0104_btn); // 알람
		tv0201MorningTime = (TextView) findViewById(R.id.alram_0201_btn); // 시간설정

		tv0202MorningBell = (TextView) findViewById(R.id.alram_0202_btn); // 모닝콜 벨

		iv0203Back = (ImageView) findViewById(R.id.alarm_back);
		tv0203Repeat = (TextView) findViewById(R.id.alram_0203_btn);
		iv0203Prev = (ImageView) findViewById(R.id.alarm_prev);

		ivDone = (ImageView) findViewById(R.id.alram_0401_btn); // 설정 완료

		// Set Listener
		ivEngKor.setOnClickListener(this);
		ivInfo.setOnClickListener(this);
		iv0101Off.setOnClickListener(this);
		iv0101On.setOnClickListener(this);
		iv0103Off.setOnClickListener(this);
		iv0103On.setOnClickListener(this);
		tv0102Alram.setOnClickListener(this);
		tv0104NightAlramTime.setOnClickListener(this);
		tv0201MorningTime.setOnClickListener(this);
		tv0202MorningBell.setOnClickListener(this);
		iv0203Back.setOnClickListener(this);
		tv0203Repeat.setOnClickListener(this);
		iv0203Prev.setOnClickListener(this);
		ivDone.setOnClickListener(this);

		CreateSharedPreferences();

		isEng = mSharedPreferences.getBoolean("Eng", false);
		isFirst = mSharedPreferences.getBoolean(Constants.FRIST, true);
		isAlramOn = mSharedPreferences.getBoolean(Constants.ALARM, true);
		// voiceIndex and bellIndex default to their own current values, 0 on a fresh activity.
		voiceIndex = mSharedPreferences.getInt("VoiceIndex", voiceIndex);
		voiceName = mSharedPreferences.getString(Constants.ALRAM_VOICE, voiceName);
		isNightAlramOn = mSharedPreferences.getBoolean(Constants.NIGHT_ALARM, false);

		nightStart = mSharedPreferences.getInt(Constants.NIGHT_START, 22);
		nightEnd = mSharedPreferences.getInt(Constants.NIGHT_END, 6);

		_hour = mSharedPreferences.getInt(Constants.HOUR, 8);
		_minute = mSharedPreferences.getInt(Constants.MINUTE, 0);

		// The saved text shows first and is then replaced by SettingView, which formats _hour and
		// _minute itself.
		tv0201MorningTime.setText(mSharedPreferences.getString("SettingTimeText", " 06:00 AM"));
		bellIndex = mSharedPreferences.getInt("BellIndex", bellIndex);
		morningBell = mSharedPreferences.getString(Constants.MORNING_BELL, morningBell);

		repeatTime = mSharedPreferences.getInt(Constants.REPEAT_TIME, 5);

		if (isAlramOn)
		{
			iv0101On.setImageResource(R.drawable.alarm_on_p);
			iv0101Off.setImageResource(R.drawable.alarm_off_n);
		}
		else
		{
			iv0101On.setImageResource(R.drawable.alarm_on_n);
			iv0101Off.setImageResource(R.drawable.alarm_off_p);
		}

		if (isNightAlramOn)
		{
			iv0103On.setImageResource(R.drawable.alarm_on_p);
			iv0103Off.setImageResource(R.drawable.alarm_off_n);
		}
		else
		{
			iv0103On.setImageResource(R.drawable.alarm_on_n);
			iv0103Off.setImageResource(R.drawable.alarm_off_p);
		}

		// These reread the same keys with literal defaults equal to the field initializers.
		voiceName = mSharedPreferences.getString(Constants.ALRAM_VOICE, "비스트(Beast)");
		morningBell = mSharedPreferences.getString(Constants.MORNING_BELL, "Beautiful");
		SettingView();

		// ARM
		SharedPreferences sp = getSharedPreferences("WidgetSetting", MODE_PRIVATE);
		// isARM is set true in WidgetSetting each time the screen is built; onArmResult clears it
		// on states 3 and 20.
		sp.edit().putBoolean("isARM", true).commit();
		
		ChangeLaguageMode();
	}

	/**
	 * Swaps background and button images by isEng; the language button shows the other language,
	 * alarm_kor while English is active.
	 */
	private void ChangeLaguageMode()
	{
		if (isEng)
		{
			rlBg.setBackgroundResource(R.drawable.alarm_bg_e);
			ivEngKor.setImageResource(R.drawable.alarm_kor);
			ivDone.setImageResource(R.drawable.alarm_complete);
		}
		else
		{
			rlBg.setBackgroundResource(R.drawable.alarm_bg_k);
			ivEngKor.setImageResource(R.drawable.alarm_eng);
			ivDone.setImageResource(R.drawable.alarm_done);
		}
	}

	/**
	 * Redraws every text from the working fields, after Init and after each repeat change. Through
	 * SettingMorningCallTimeText it also queues SettingTimeText in mEditor, which reaches the file
	 * only on a later commit.
	 */
	public void SettingView()
	{
		tv0102Alram.setText(voiceName);
		tv0104NightAlramTime.setText(getNightTimeZone(nightStart, nightEnd));
		SettingMorningCallTimeText();
		tv0202MorningBell.setText(morningBell);
		tv0203Repeat.setText(repeatTime + " Min");
	}

	/**
	 * Schedules the hourly ShowAlarmActivity alarm. The PendingIntent uses request code
	 * ALARM_REQUEST, so registering again replaces the earlier alarm, and UnRegisterAlram can
	 * rebuild a matching one.
	 */
	public void RegisterAlarm(Context context, int type)
	{		
		Intent sharingIntent = new Intent(context, ShowAlarmActivity.class);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					

		sender = PendingIntent.getActivity(context, Constants.ALARM_REQUEST, sharingIntent, Intent.FLAG_ACTIVITY_NEW_TASK);      
		mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
		Date mDate = new Date(System.currentTimeMillis());	
		int min = mDate.getMinutes();
		int second = mDate.getSeconds();
							
		// Next top of the hour plus one second: at 14:25:40 it adds 35 minutes, takes off 40
		// seconds and adds 1 second, giving about 15:00:01.
		long triggerTime = System.currentTimeMillis();
		triggerTime += (60 - min) * 60 * 1000;
		triggerTime -= second * 1000;
		triggerTime += 1000;
		
		if(type == Constants.NIGHT_TYPE)
		{
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Activity.MODE_PRIVATE);
			// The hour of the next top of the hour (1..24), where the trigger stands now.
			int start = mDate.getHours() + 1;
			int end = mSharedPreferences.getInt(Constants.NIGHT_END, 6);
			int temp;
			// Hours from there to the night end, across midnight when needed: at 22:10 with end 6
			// that is 6 + 24 - 23 = 7, at 02:10 it is 6 - 3 = 3.
			if(start > end)
			{
				temp = end + 24 - start;
			}
			else
			{
				temp = end - start;
			}
							
			// The first hourly trigger moves to the night end plus one more hour, so with 22 to 6
			// an alarm set at 22:10 or at 02:10 first fires at 07:00:01.
			triggerTime += (3600*1000) * (temp);
			triggerTime += (3600*1000);
					
			mAlarm.cancel(sender);				//없어도 될것같긴한데..
		}
			
		// 매 시간마다 알람 setRepeating
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, 
								triggerTime, 
								(60*60*1000), 
								sender);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}
	
	/**
	 * Dispatches every clickable view. Toggles and the repeat counter change only working fields
	 * and images; only the language is committed straight away.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.alram_EngKor: // 영어, 한국어 변환
			isEng = (isEng == true) ? false : true;
			ChangeLaguageMode();
			mEditor.putBoolean("Eng", isEng);
			mEditor.commit();
			break;
		case R.id.alram_info: // 인포 셋팅
			Intent intent = new Intent(AlarmSettingActivity.this, InfoActivity.class);
			startActivity(intent);
			// Finishing here drops working changes that were not yet committed.
			finish();
			break;
		case R.id.alram_0101_on: // 알람 ON
			// A toggle changes only when it is not already in that state, so repeated taps on the
			// same side do nothing.
			if (!isAlramOn)
			{
				isAlramOn = true;
				iv0101On.setImageResource(R.drawable.alarm_on_p);
				iv0101Off.setImageResource(R.drawable.alarm_off_n);
				Log.e("", "ㅇ  isAlarmOff");
			}
			break;
		case R.id.alram_0101_off: // 알람 OFF
			if (isAlramOn)
			{
				isAlramOn = false;
				iv0101On.setImageResource(R.drawable.alarm_on_n);
				iv0101Off.setImageResource(R.drawable.alarm_off_p);
				Log.e("", "ㅇ  isAlarmOn");
			}
			break;
		case R.id.alram_0102_btn: // 보이스 변환
			StartVoiceListView();
			break;
		case R.id.alram_0103_on: // 야간 알람 ON
			if (!isNightAlramOn)
			{
				isNightAlramOn = true;
				iv0103On.setImageResource(R.drawable.alarm_on_p);
				iv0103Off.setImageResource(R.drawable.alarm_off_n);
				Log.e("", "ㅇ  isNightAlarmOff");
			}
			break;
		case R.id.alram_0103_off: // 야간 알람 OFF
			if (isNightAlramOn)
			{
				isNightAlramOn = false;
				iv0103On.setImageResource(R.drawable.alarm_on_n);
				iv0103Off.setImageResource(R.drawable.alarm_off_p);
				Log.e("", "ㅇ  isNightAlarmOn");
			}
			break;
		case R.id.alram_0104_btn: // 밤 알람
			StartNightAlramSetting();
			break;
		case R.id.alram_0201_btn: // 모닝콜 시간
			ShowTimePikerDialog();
			break;
		case R.id.alram_0202_btn: // 모닝콜 벨 선택
			StartMorningCall();
			break;
		case R.id.alarm_back: // 반복 -
			// Repeat wraps within 1..20: 1 minus one gives 20, and 20 plus one gives 1.
			repeatTime -= 1;
			if (repeatTime == 0)
				repeatTime = 20;
			SettingView();
			break;
		case R.id.alarm_prev: // 반복 +
			repeatTime += 1;
			if (repeatTime == 21)
				repeatTime = 1;
			SettingView();
			break;
		case R.id.alram_0401_btn: // 완료 버튼
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("설정을 완료하시겠습니까?");
			alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Log.e("", "ㅇ isAlarmOn ; " + isAlramOn);
					// With the alarm on, the current hour decides where the first alarm goes; with
					// it off, the scheduled alarm is cancelled.
					if (isAlramOn)
					{							
						int start = mSharedPreferences.getInt(Constants.NIGHT_START, 22);
						int end = mSharedPreferences.getInt(Constants.NIGHT_END, 6);
						boolean isCheck = false;
						// GetHourAndMintue rounds up after minute 31, so 21:45 counts as 22 and
						// falls in a 22 to 6 window.
						int checkTime = GetHourAndMintue();
						// The window comes from the stored preferences. Values edited on this
						// screen but not yet committed are not used.
						int size = (end - start + 24) % 24;		
											
						// Hours from start up to start + size - 1 match, counted modulo 24 so
						// that 22 to 6 covers 22, 23 and 0 to 5 (23시 --> 0시 로 넘어가는 경우).
						for (int i = start; i < start + size; i++)
						{
							if (checkTime % 24 == i % 24)
							{
								isCheck = true;
							}
						}
											
						Log.e("", "ㅇ checkTime ; " + checkTime + ", start ; " + start + ", size : " + size + ", isCheck : " + isCheck);
											
						// Inside the night window, with the night alarm off, the first alarm is
						// pushed past the window. Otherwise it starts at the next hour.
						if(isCheck && !isNightAlramOn)
						{
							RegisterAlarm(getApplicationContext(), Constants.NIGHT_TYPE);
						}
						else
						{
							RegisterAlarm(getApplicationContext(), Constants.ALARM_TYPE);
						}
					}
					else
					{
						UnRegisterAlram(getApplicationContext());
					}
						
					// Every working field is written in one commit, together with the
					// SettingTimeText queued earlier, then the screen closes.
					mEditor.putBoolean(Constants.ALARM, isAlramOn);
					mEditor.putInt("VoiceIndex", voiceIndex);
					mEditor.putString(Constants.ALRAM_VOICE, voiceName);
					mEditor.putBoolean(Constants.NIGHT_ALARM, isNightAlramOn);
					mEditor.putInt(Constants.NIGHT_START, nightStart);
					mEditor.putInt(Constants.NIGHT_END, nightEnd);
					mEditor.putInt(Constants.HOUR, _hour);
					mEditor.putInt(Constants.MINUTE, _minute);
					mEditor.putInt("BellIndex", bellIndex);
					mEditor.putString(Constants.MORNING_BELL, morningBell);
					mEditor.putInt(Constants.REPEAT_TIME, repeatTime);
					mEditor.commit();
					finish();
				}
			});
			
			// Cancel only closes the dialog and stays on this screen.
			alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			
			alertDialog.show();
			break;
		}
	}

	/**
	 * Returns the current hour, one higher when the minute is over 31, so 23:40 gives 24; the
	 * callers compare it modulo 24.
	 */
	private int GetHourAndMintue()
	{
		Date mDate = new Date(System.currentTimeMillis());
		int hour = mDate.getHours();
		int min = mDate.getMinutes();
		if(min > 31)
			hour ++;
			
		return hour;
	}

	/**
	 * Back asks the same question as the done button and follows the same save path, but here
	 * Cancel finishes the activity without saving instead of staying.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("설정을 완료하시겠습니까?");
			alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Alarm Set
					if (isAlramOn)
					{
						int start = mSharedPreferences.getInt(Constants.NIGHT_START, 22);
						int end = mSharedPreferences.getInt(Constants.NIGHT_END, 6);							
						boolean isCheck = false;
						int checkTime = GetHourAndMintue();
						int size = (end - start + 24) % 24;
							
						for (int i = start; i < start + size; i++)
						{
							if (checkTime % 24 == i % 24)
							{
								isCheck = true;
							}
						}
							
						if(isCheck && !isNightAlramOn)
						{
							RegisterAlarm(getApplicationContext(), Constants.NIGHT_TYPE);
						}
						else
						{
							RegisterAlarm(getApplicationContext(), Constants.ALARM_TYPE);
						}	
					}
					else
					{
						UnRegisterAlram(getApplicationContext());
					}
					
					mEditor.putBoolean(Constants.ALARM, isAlramOn);
					mEditor.putInt("VoiceIndex", voiceIndex);
					mEditor.putString(Constants.ALRAM_VOICE, voiceName);
					mEditor.putBoolean(Constants.NIGHT_ALARM, isNightAlramOn);
					mEditor.putInt(Constants.NIGHT_START, nightStart);
					mEditor.putInt(Constants.NIGHT_END, nightEnd);
					mEditor.putInt(Constants.HOUR, _hour);
					mEditor.putInt(Constants.MINUTE, _minute);
					mEditor.putInt("BellIndex", bellIndex);
					mEditor.putString(Constants.MORNING_BELL, morningBell);
					mEditor.putInt(Constants.REPEAT_TIME, repeatTime);
					mEditor.commit();
					finish();
				}
			});
			alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});

			alertDialog.show();

		}
		// Back is handled here, so it is consumed and the dialog decides; other keys are not.
		return KeyEvent.KEYCODE_BACK == keyCode;
	}

	/**
	 * Opens HelloActivity over this screen; StartAlarm calls it only while isFirst is true.
	 */
	void SayHello()
	{
		Intent mintent = new Intent(this, HelloActivity.class);
		startActivity(mintent);
	}

	/**
	 * Builds a PendingIntent with the same component and request code as RegisterAlarm, so
	 * cancelling it and passing it to AlarmManager.cancel removes the scheduled hourly alarm.
	 */
	public void UnRegisterAlram(Context context)
	{
		Intent sharingIntent = new Intent(context, ShowAlarmActivity.class);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sender = PendingIntent.getActivity(context, Constants.ALARM_REQUEST, sharingIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		sender.cancel();
		mAlarm.cancel(sender);
	}

	/**
	 * Opens the ALRAM_SETTING file and keeps one editor for the activity's life; the immediate
	 * commit has nothing queued yet.
	 */
	private void CreateSharedPreferences()
	{
		mSharedPreferences = getSharedPreferences(Constants.ALRAM_SETTING, Activity.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.commit();
	}

	/**
	 * Starts MorningCallTimeActivity without waiting for a result.
	 */
	private void ShowTimePikerDialog()
	{
		Intent intent = new Intent(AlarmSettingActivity.this, MorningCallTimeActivity.class);
		startActivity(intent);
	}

	/**
	 * Formats _hour and _minute as 12-hour text, shows it and queues it under SettingTimeText
	 * without committing.
	 */
	public void SettingMorningCallTimeText()
	{
		String temp;
		int divide = 0;
		// The hour runs 1..24: 12 shows as "12:00 PM", 13 as "01:00 PM" and 24 as "12:00 AM".
		if(_hour % 24 < 12)
		{
			temp = "AM";	
		}
		else
		{
			temp = "PM";
		}
		// Hours above 12 are shifted down by 12: hour 18 with minute 30 gives "06:30 PM".
		if(_hour > 12)
		{
			divide = 12;
		}
	
		String time = String.format("%02d:%02d %s", (_hour - divide), _minute, temp);
		tv0201MorningTime.setText(time);
		mEditor.putString("SettingTimeText", time);
	}

	private void StartNightAlramSetting()
	{
		Intent intent = new Intent(this, NightAlarmActivity.class);
		startActivity(intent);
	}

	/**
	 * Two-digit hours with the 시 suffix: 22 and 6 give "22시 ~ 06시".
	 */
	private String getNightTimeZone(int start, int end)
	{
		return String.format("%02d시 ~ %02d시", start, end);
	}

	/**
	 * Starts ChoiceOfMorningBellActivity without waiting for a result.
	 */
	private void StartMorningCall()
	{
		Intent intent = new Intent(AlarmSettingActivity.this, ChoiceOfMorningBellActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts AlarmVoiceActivity without waiting for a result.
	 */
	private void StartVoiceListView()
	{
		Intent intent = new Intent(AlarmSettingActivity.this, AlarmVoiceActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns the AlarmManager set by the latest RegisterAlarm or UnRegisterAlram, or null before
	 * either has run.
	 */
	public AlarmManager GetAlarm()
	{
		return mAlarm;
	}

	public boolean IsAlramOn()
	{
		return isAlramOn;
	}

	public boolean IsNightAlramOn()
	{
		return isNightAlramOn;
	}

	public String GetVoiceName()
	{
		return voiceName;
	}

	/**
	 * Changes only the working fields; the view is not redrawn here and nothing is stored until
	 * the confirm dialog commits.
	 */
	public void SetVoiceName(int index, String voice)
	{
		voiceIndex = index;
		voiceName = voice;
	}

	public String GetMorningBell()
	{
		return morningBell;
	}

	public void SetMorningBell(int index, String bell)
	{
		bellIndex = index;
		morningBell = bell;
	}

	public int GetNightStart()
	{
		return nightStart;
	}

	/**
	 * Sets the working start hour, stored on confirm; the window test in the confirm dialog reads
	 * the stored value, not this field.
	 */
	public void SetNightStart(int nightStart)
	{
		this.nightStart = nightStart;
	}

	public int GetNightEnd()
	{
		return nightEnd;
	}

	/**
	 * Sets the working end hour; like the start, it reaches the window test only after a commit.
	 */
	public void SetNightEnd(int nightEnd)
	{
		this.nightEnd = nightEnd;
	}

	public int Get_hour()
	{
		return _hour;
	}

	/**
	 * SettingMorningCallTimeText formats hours 1..24, showing 24 as "12:00 AM".
	 */
	public void Set_hour(int _hour)
	{
		this._hour = _hour;
	}

	public int Get_minute()
	{
		return _minute;
	}

	public void Set_minute(int _minute)
	{
		this._minute = _minute;
	}

	public int GetRepeatTime()
	{
		return repeatTime;
	}

	/**
	 * The repeat buttons wrap only at exactly 0 and 21, so a value set here outside 1..20 is not
	 * brought back into range by them.
	 */
	public void SetRepeatTime(int repeatTime)
	{
		this.repeatTime = repeatTime;
	}

}
