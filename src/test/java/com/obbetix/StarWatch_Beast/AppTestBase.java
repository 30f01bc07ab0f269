package com.obbetix.StarWatch_Beast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What the tests share: the app, its preferences, alarms, started activities and played clips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.WidgetHost.class)
public abstract class AppTestBase {
	protected Application app;
	/** Names of the clips the app has opened in a MediaPlayer, in order. */
	protected final List<String> played = new ArrayList<>();

	/** The launcher's side of AppWidgetManager.updateAppWidget(ComponentName, …): every widget of that provider gets the views. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the id-array overload, so every widget of that provider gets the views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void setUpApp() throws Exception {
		// With UTC as the default zone, the local hour equals the UTC hour until localHourNow
		// moves it.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		Map<Long, String> clips = new HashMap<>();
		// MediaPlayer is given a file descriptor and offset, not a name, so clips are keyed by
		// their start offset. Each clip must start at a different offset.
		for (String name : app.getAssets().list("")) {
			if (name.endsWith(".ogg")) {
				AssetFileDescriptor afd = app.getAssets().openFd(name);
				clips.put(afd.getStartOffset(), name);
				afd.close();
			}
		}
		// Turns a descriptor and offset back into the clip name, so the provider below can match
		// sources by name.
		DataSource.setFileDescriptorTransform((fd, offset) -> clips.get(offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (String name : clips.values()) {
				if (source.equals(DataSource.toDataSource(name))) {
					played.add(name);
				}
			}
			// Every clip reports a 500 ms length and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	protected SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected SharedPreferences settings() {
		return prefs("AlramSetting");
	}

	protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return controller(type, new Intent(app, type)).get();
	}

	/** Opens the settings screen as a returning user, so that the greeting is not in the way. */
	protected AlarmSettingActivity openSettings() {
		// The key is spelled as the app reads it.
		settings().edit().putBoolean("Frist", false).commit();
		return start(AlarmSettingActivity.class);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the dialog on screen: BUTTON_POSITIVE (확인) or BUTTON_NEGATIVE (취소). */
	protected void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked first, so a different dialog fails before any button is pressed.
		org.junit.Assert.assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	protected Intent nextStarted() {
		// Each call takes the intent off the queue; a second call sees the next one or null.
		return shadowOf(app).getNextStartedActivity();
	}

	protected String nextStartedName() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarm whose PendingIntent starts or sends to the given class, or null. */
	protected ScheduledAlarm alarmFor(Class<?> target) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// More than one alarm for the same class fails the test.
			if (intent.getComponent().getClassName().equals(target.getName())) {
				org.junit.Assert.assertNull("one alarm for " + target.getSimpleName(), found);
				found = alarm;
			}
		}
		return found;
	}

	/** The hour the app compares with the night window: the hour now, the next one from minute 32. */
	protected static int checkHour() {
		Calendar now = Calendar.getInstance();
		// Example: 10:31 gives 10, 10:32 gives 11, 23:40 gives 24.
		return now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) > 31 ? 1 : 0);
	}

	/** Moves the default time zone so that the local hour is now the given one; minutes and seconds stay. */
	protected static void localHourNow(int hour) {
		long utcHour = System.currentTimeMillis() / 3600000L % 24;
		// The offset may be negative: UTC hour 15 and wanted hour 2 give -13 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (hour - utcHour) * 3600000, "local"));
	}

	/** Asserts that an alarm time lies within [from, from + slack] milliseconds. */
	protected static void assertAt(long from, long slack, long actual) {
		// Both ends are inclusive.
		org.junit.Assert.assertTrue("expected " + from + " (+" + slack + ") but was " + actual,
				actual >= from && actual <= from + slack);
	}

	protected int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	protected int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
