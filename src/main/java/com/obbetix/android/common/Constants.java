/*
 * Holds shared preference-style string keys, a font asset path, an absolute voice directory path
 * and integer codes as public static fields; none is final, so any code in the process can
 * reassign them and every later reader sees the new value.
 */
package com.obbetix.android.common;

public class Constants {
	 
	public static String ALRAM_SETTING = "AlramSetting";
	
	public static String ALARM = "Alarm";
	
	public static String MEMBER_VOICE = "MemberVoice";
	
	public static String ALRAM_VOICE = "Voice";
	
	public static String NIGHT_ALARM = "NightAlarm";
	
	public static String NIGHT_START = "NightStart";
	
	public static String NIGHT_END = "NightEnd";
	
	public static String HOUR = "Hour";
	
	public static String MINUTE = "Minute";
	
	public static String MORNING_BELL = "MorningBell";
	
	public static String FRIST = "Frist";
	
	public static String REPEAT_TIME = "RepeatTime";
	
	public static String REPEAT_SOUND = "RepeatSound";
	
	public static String REPEAT_COUNT = "RepeatCount";
	
	/**
	 * Relative path, unlike the absolute VOICE_REPO below, which ends in a slash so a file name
	 * can be appended directly.
	 */
	public static String FONT = "fonts/NanumPen.ttf";
	
	public static String VOICE_REPO = "/data/data/com.obbetix.StarWatch/VoiceList/";
	
	public static int ALARM_REQUEST = 1000;
	
	public static int MORNING_REQUEST = 2000;
	
	public static int ALARM_TYPE = 1;
	
	public static int NIGHT_TYPE = 2;
}
