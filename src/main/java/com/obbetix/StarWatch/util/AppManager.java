/*
 * Keeps one shared instance holding a Resources object, an AlarmSettingActivity and a StarWidget,
 * which other code stores and reads through plain setters and getters; each getter returns null
 * until its setter has run.
 */
package com.obbetix.StarWatch.util;

import android.content.res.Resources;

import com.obbetix.StarWatch_Beast.AlarmSettingActivity;
import com.obbetix.android.common.StarWidget;

public class AppManager {

	private static AppManager instance;
	private Resources mResources;
	private AlarmSettingActivity mAlarmSetting;

	private StarWidget widget;

	public static AppManager getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public Resources GetResources() {
		return mResources;
	}

	public void SetResources(Resources mResources) {
		this.mResources = mResources;
	}

	public void SetAlarmSettingActivity(AlarmSettingActivity aa) {
		this.mAlarmSetting = aa;
	}

	public AlarmSettingActivity GetAlarmSettingActivity() {
		return this.mAlarmSetting;
	}
	
	public void SetStarWidget(StarWidget widget){
		this.widget = widget;
	}
	
	public StarWidget GetStarWidget(){
		return this.widget;
	}

}
