/*
 * Tests the home-screen widget under Robolectric: drawing, its one-minute update alarm, the
 * placement check, the settings screen and the timing rules of the periodic task. Each test sets
 * the "WidgetSetting" preferences first, then places the widget or runs a tick, and reads back the
 * drawn views, the scheduled alarm or the stored values. Calling openSettings before placing
 * matters, because a widget placed without it is refused and gets no alarm. Helpers such as prefs,
 * imageOf, alarmFor, idle, start, click, answer and controller come from AppTestBase.
 */
package com.obbetix.StarWatch_Beast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetix.StarWatch.util.MyTimeTask;
import com.obbetix.android.common.StarWidget;
import com.obbetix.android.common.WidgetUpdateRecevier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

public class WidgetTest extends AppTestBase {

	/**
	 * Opens the preferences file that the widget code reads and writes.
	 */
	private SharedPreferences widgetSetting() {
		return prefs("WidgetSetting");
	}

	/**
	 * Robolectric's shadow of the app's AppWidgetManager, which can create widgets and render
	 * their current RemoteViews.
	 */
	private ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Places the widget as the launcher does. */
	private View placeWidget() {
		// createWidget runs the StarWidget provider's update for the new id, and getViewFor
		// returns the view the host shows for that id.
		return host().getViewFor(host().createWidget(StarWidget.class, R.layout.appwidget));
	}

	/**
	 * Reads the drawable resource id shown by the view with the given id inside a rendered widget.
	 */
	private int image(View widget, int id) {
		return imageOf(widget.findViewById(id));
	}

	@Test
	public void widgetDrawsDateTimeAndPictureAndSchedulesTheMinuteTick() {
		// Panel row 7: the right side, colour 3 (pink); size 2 (middle); 24-hour clock.
		openSettings();
		// ImageIndex picks the picture and panel row; an even index draws on the left and an odd
		// one on the right, as the other tests show.
		widgetSetting().edit().putInt("ImageIndex", 7).putInt("typeOfSize", 2).commit();
		View widget = placeWidget();
		Calendar now = Calendar.getInstance();
		assertEquals(R.drawable.picture_01hyunseung08, image(widget, R.id.widget_ivBackground));
		assertEquals(View.GONE, widget.findViewById(R.id.widget_left).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.layout_right1).getVisibility());
		assertEquals(R.drawable.m_pink_t_colon, image(widget, R.id.Clock_right1_2));
		// The tens digit of the hour is added to the zero-digit drawable; at 15:00, 15 / 10 = 1
		// selects the "1" image.
		assertEquals(R.drawable.m_pink_t_0 + now.get(Calendar.HOUR_OF_DAY) / 10, image(widget, R.id.Clock_right1_0));
		// Calendar months start at 0, so December gives 11 + 1 = 12, and 12 % 10 = 2 is the units
		// digit drawn.
		assertEquals(R.drawable.m_pink_d_0 + (now.get(Calendar.MONTH) + 1) % 10, image(widget, R.id.Calendar_right1_m1));
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 makes Sunday the first weekday image.
		assertEquals(R.drawable.m_pink_w_0 + now.get(Calendar.DAY_OF_WEEK) - 1, image(widget, R.id.Calendar_right1_w));
		// 60000 ms is the one-minute repeat interval of the update alarm.
		assertEquals(60000, alarmFor(WidgetUpdateRecevier.class).interval);
		// The first placement clears "First", so later updates are not treated as the first one.
		assertFalse(widgetSetting().getBoolean("First", true));

		// The next tick finds no usable copy of star.db and draws from a fresh one.
		new java.io.File(app.getApplicationInfo().dataDir, "star.db").delete();
		// Index 0 should move the picture to row 0, which sits on the left side.
		widgetSetting().edit().putInt("ImageIndex", 0).commit();
		app.sendBroadcast(new Intent(app, WidgetUpdateRecevier.class));
		idle();
		assertEquals(R.drawable.picture_01hyunseung01, image(widget, R.id.widget_ivBackground));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_left).getVisibility());
		// One tick at placement and one from this broadcast leave the counter at 2.
		assertEquals(2, widgetSetting().getInt("TimeCount", 0));

		// A force stop drops the tick and its PendingIntent but leaves "First" false; the next update schedules it again.
		PendingIntent tick = PendingIntent.getBroadcast(app, 5000, new Intent(app, WidgetUpdateRecevier.class), PendingIntent.FLAG_NO_CREATE);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(tick);
		// Cancelling the PendingIntent itself, not only the alarm, makes a later FLAG_NO_CREATE
		// lookup find nothing, as after a force stop.
		tick.cancel();
		// Sends the system's update action straight to the provider with the ids already placed,
		// as the launcher would after a restart.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, StarWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, StarWidget.class))));
		idle();
		// The alarm is back even though "First" stayed false.
		assertEquals(60000, alarmFor(WidgetUpdateRecevier.class).interval);
	}

	@Test
	public void widgetIsRefusedUntilTheAppHasBeenOpened() {
		placeWidget();
		// Only the start of the toast is checked, so further text after it does not matter.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm을 먼저 실행해주십시오."));
		assertNull(alarmFor(WidgetUpdateRecevier.class));

		// The placement screen answers the launcher with a cancelled result when the app has not
		// been opened.
		ActivityController<CheckWidgetActivity> check = controller(CheckWidgetActivity.class,
				new Intent(app, CheckWidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check.get()).getResultCode());
	}

	@Test
	public void placementCopiesTheDbAndAnswersOkWithTheWidgetId() {
		openSettings();
		ActivityController<CheckWidgetActivity> check = controller(CheckWidgetActivity.class,
				new Intent(app, CheckWidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
		// A non-empty star.db in the data directory shows the database was copied during
		// placement.
		assertTrue(new java.io.File(app.getApplicationInfo().dataDir, "star.db").length() > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(check.get()).getResultCode());
		// The launcher needs the same widget id back in the result, or it drops the widget.
		assertEquals(5, shadowOf(check.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(check.get().isFinishing());
	}

	@Test
	public void widgetSettingsStoreEveryChoiceAndRedrawTheWidget() {
		openSettings();
		// Picture 8 falls in the block that T1 controls, which this test later hides.
		widgetSetting().edit().putInt("ImageIndex", 8).commit();
		View widget = placeWidget();
		WidgetSettingActivity settingScreen = start(WidgetSettingActivity.class);
		click(settingScreen, R.id.widget_setting_T1);
		assertEquals(R.drawable.widget_s_02_n, imageOf(settingScreen.findViewById(R.id.widget_setting_T1)));
		click(settingScreen, R.id.widget_setting_00_prev);
		// A press of "previous" steps the interval to its 3-hour entry.
		assertEquals("3 시간", ((TextView) settingScreen.findViewById(R.id.widget_setting_00_text)).getText().toString());
		click(settingScreen, R.id.widget_s_01_24);
		assertEquals(R.drawable.widget_s_clock_24_p, imageOf(settingScreen.findViewById(R.id.widget_s_01_24)));
		click(settingScreen, R.id.widget_s_02_small);
		assertEquals(R.drawable.widget_s_size_small_p, imageOf(settingScreen.findViewById(R.id.widget_s_02_small)));
		click(settingScreen, R.id.widget_s_03_Clockoff);
		assertEquals(R.drawable.widget_s_off_p, imageOf(settingScreen.findViewById(R.id.widget_s_03_Clockoff)));
		click(settingScreen, R.id.widget_setting_0_kor_eng);
		// The language toggle swaps both the page background and the member button images to their
		// English versions.
		assertEquals(R.drawable.widget_s_bg_eng, backgroundOf(settingScreen.findViewById(R.id.widget_setting)));
		assertEquals(R.drawable.widget_s_e_02_n, imageOf(settingScreen.findViewById(R.id.widget_setting_T1)));
		assertTrue(widgetSetting().getBoolean("Eng", false));

		click(settingScreen, R.id.widget_setting_04_btn);
		// Choices are saved only after the confirmation dialog is answered with the positive
		// button.
		answer("설정을 완료하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		assertFalse(widgetSetting().getBoolean("T1", true));
		assertFalse(widgetSetting().getBoolean("is12", true));
		assertEquals(3, widgetSetting().getInt("typeOfSize", 0));
		// Time is stored as the slot number 3, not as minutes.
		assertEquals(3, widgetSetting().getInt("Time", 0));
		// Confirm makes the tick count a whole number of intervals, so the picture changes at once,
		// and never to a member that is now hidden.
		int picture = widgetSetting().getInt("ImageIndex", 8);
		// With T1 turned off, pictures 8 to 15 may not be chosen.
		assertFalse(picture >= 8 && picture < 16);
		assertEquals(R.drawable.picture_01hyunseung01 + picture, image(widget, R.id.widget_ivBackground));
		// Even pictures use the left clock and odd ones the right, so the clock hidden by "Clock
		// off" is looked up on that side.
		View side = widget.findViewById(picture % 2 == 0 ? R.id.Clock_left1 : R.id.Clock_right1);
		assertEquals(View.INVISIBLE, side.getVisibility());
		assertTrue(settingScreen.isFinishing());
	}

	@Test
	public void theLastMemberShownCannotBeTurnedOff() {
		// Every member flag except T0 and T5 is turned off before the screen opens.
		widgetSetting().edit().putBoolean("T1", false).putBoolean("T2", false).putBoolean("T3", false)
				.putBoolean("T4", false).putBoolean("T6", false).commit();
		WidgetSettingActivity settingScreen = start(WidgetSettingActivity.class);
		click(settingScreen, R.id.widget_setting_T0);
		assertEquals("마지막 선택 멤버이므로 선택 해제 하실 수 없습니다.", ShadowToast.getTextOfLatestToast());
		// The pressed image stays, so the last shown member remains selected.
		assertEquals(R.drawable.widget_s_01_p, imageOf(settingScreen.findViewById(R.id.widget_setting_T0)));
	}

	@Test
	public void checkValidRejectsOnlyTheHiddenMembersPictures() {
		MyTimeTask task = new MyTimeTask(app);
		widgetSetting().edit().putBoolean("T1", false).putBoolean("T5", false).commit();
		// The checks sit on both edges of the 8-to-15 block: 7 and 16 pass, 8 and 15 fail.
		assertTrue(task.CheckValid(7));
		assertFalse(task.CheckValid(8));
		assertFalse(task.CheckValid(15));
		assertTrue(task.CheckValid(16));
		assertTrue(task.CheckValid(47));
		widgetSetting().edit().putBoolean("T1", true).putBoolean("T6", false).commit();
		assertTrue(task.CheckValid(39));
		// Turning T6 off rejects the block from 40 to 47.
		assertFalse(task.CheckValid(40));
		assertFalse(task.CheckValid(47));
	}

	/** Runs one tick at the given count with only member 0 shown, and tells whether the picture changed. */
	private boolean pictureChangesAt(int time, int count) {
		// TimeCount is stored one below the target, so the tick's increment lands exactly on
		// count; e.g. count 180 is stored as 179.
		widgetSetting().edit().putBoolean("T1", false).putBoolean("T2", false).putBoolean("T3", false)
				.putBoolean("T4", false).putBoolean("T6", false)
				.putInt("Time", time).putInt("TimeCount", count - 1).putInt("ImageIndex", 40).commit();
		new MyTimeTask(app).run();
		// ImageIndex 40 is the starting picture, so any other value means the tick changed it.
		return widgetSetting().getInt("ImageIndex", 40) != 40;
	}

	@Test
	public void intervalIsReadAsASlotOrAsMinutes() {
		openSettings();
		placeWidget();
		// Slot 3 and the raw 180 both change the picture at count 180, so both readings mean the
		// same interval.
		assertTrue(pictureChangesAt(3, 180));
		assertTrue(pictureChangesAt(180, 180));
		assertFalse(pictureChangesAt(4, 180));
		// Time 0 leaves the picture unchanged even at count 1440.
		assertFalse(pictureChangesAt(0, 1440));
	}

	@Test
	public void twelveHourClockTakesTwelveOffAfternoonHoursOnly() {
		MyTimeTask task = new MyTimeTask(app);
		// With is12 unset the offset is 0, so the 24-hour value is kept.
		assertEquals(0, task.IsGet12(15));
		widgetSetting().edit().putBoolean("is12", true).commit();
		assertEquals(12, task.IsGet12(15));
		// Noon keeps its value; only hours above 12 lose 12.
		assertEquals(0, task.IsGet12(12));
		assertEquals(0, task.IsGet12(9));
	}

	@Test
	public void digitImagesFollowTheSizeAndThePanelColour() {
		// Row 0: left side, colour 1 (blue); row 4: left side, colour 5 (yellow).
		openSettings();
		// Size 1 takes the b_ digit set and size 3 the s_ set, as the following asserts show.
		widgetSetting().edit().putInt("ImageIndex", 0).putInt("typeOfSize", 1).commit();
		View widget = placeWidget();
		assertEquals(R.drawable.b_blue_t_colon, image(widget, R.id.Clock_left1_2));
		assertEquals(R.drawable.b_blue_slash, image(widget, R.id.Calendar_left1_slash0));
		widgetSetting().edit().putInt("ImageIndex", 4).putInt("typeOfSize", 3).commit();
		// Running the task directly redraws the placed widget with the new settings, without any
		// alarm.
		new MyTimeTask(app).run();
		assertEquals(R.drawable.s_yellow_t_colon, image(widget, R.id.Clock_left1_2));
		assertEquals(R.drawable.s_yellow_slash, image(widget, R.id.Calendar_left1_slash1));
		// The units digit of the year is drawn; e.g. a year ending in 7 selects the "7" image.
		assertEquals(R.drawable.s_yellow_d_0 + Calendar.getInstance().get(Calendar.YEAR) % 10, image(widget, R.id.Calendar_left1_y1));
	}

	@Test
	public void settingButtonShowsForSevenSecondsAndATapInItOpensWidgetSettings() {
		openSettings();
		widgetSetting().edit().putInt("ImageIndex", 1).commit();
		View widget = placeWidget();
		Intent intent = new Intent(app, VisibleButtonActivity.class).putExtra("Id", R.id.right_setting);
		ActivityController<VisibleButtonActivity> shown = controller(VisibleButtonActivity.class, intent);
		assertEquals(R.drawable.widget_setting, image(widget, R.id.right_setting));
		// Advancing the main looper by seven seconds runs the delayed step that hides the button
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(R.drawable.alarm_rect, image(widget, R.id.right_setting));
		assertTrue(shown.get().isFinishing());

		VisibleButtonActivity tapped = controller(VisibleButtonActivity.class, intent).get();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// The touch point is given in a 480 by 800 frame and scaled to the real screen; on a 960
		// by 1600 screen it becomes (840, 920).
		float x = (375 + 45) * screen.widthPixels / 480f;
		float y = (415 + 45) * screen.heightPixels / 800f;
		// Only ACTION_UP is sent, and that is enough for the activity to open widget settings.
		tapped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(WidgetSettingActivity.class.getName(), nextStartedName());
		assertTrue(tapped.isFinishing());
	}
}
