/*
 * Redraws the StarWidget home-screen widget each time the task runs, after counting the run under
 * TimeCount in the WidgetSetting preferences. A run builds a RemoteViews and may pick a new random
 * background when the count reaches the chosen interval. It loads that background's row from the
 * Panel table of star.db into mPanelVO. It then draws the date and time, one image per digit, on
 * the left or right panel in the panel's color and the chosen size. The settings read along the
 * way (interval, allowed groups, size, clock visibility, 12-hour mode) all come from that same
 * preferences file.
 */
package com.obbetix.StarWatch.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obbetix.StarWatch_Beast.R;
import com.obbetix.StarWatch_Beast.WidgetSettingActivity;
import com.obbetix.android.common.DatabaseManager;
import com.obbetix.android.common.PanelVO;
import com.obbetix.android.common.StarWidget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimerTask;

public class MyTimeTask extends TimerTask {

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	private int timeCount;

	/**
	 * Last panel row loaded by CreatePositionList; UpdateDate and GetTypeOfSize read its side and
	 * color from it, and it keeps its earlier values when a lookup finds no row.
	 */
	private PanelVO mPanelVO = new PanelVO();

	private ArrayList<Integer> imageList;

	Context context;

	/**
	 * Values of the typeOfSize setting, choosing the big, middle or small digit images.
	 */
	private final int BIG = 1;
	private final int MIDDLE = 2;
	private final int SMALL = 3;

	public MyTimeTask(Context context) {
		this.context = context;
		mSharedPreferences = context.getSharedPreferences("WidgetSetting", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Only the exact string Y counts as true.
	 */
	private boolean PickBoolean(String isLeft) {
		if (isLeft.equals("Y")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		// The count survives between runs in preferences and is also kept in the field for
		// CheckTime to read.
		timeCount = mSharedPreferences.getInt("TimeCount", 0);

		timeCount = timeCount + 1;
		mEditor.putInt("TimeCount", timeCount);
		mEditor.commit();

		// 위젯에게 업데이트 하라고 알려줌
		UpdateWidget();

	}

	public void MakeImageList() {
		imageList = new ArrayList<Integer>();
		// Assumes 48 consecutive drawable ids starting at the first picture; 48 matches the six
		// groups of eight that CheckValid checks.
		for (int i = 0; i < 48; i++) {
			imageList.add(R.drawable.picture_01hyunseung01 + i);
		}
	}

	public void UpdateWidget() {
		MakeImageList();

		RemoteViews v = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.appwidget);

		// 위젯 켜질때 해야할일 확인
		CheckTime(v);

		CheckPosition(v);

		// Updating by ComponentName sends the same views to every placed instance of this widget.
		ComponentName widget = new ComponentName(context.getApplicationContext(), StarWidget.class);

		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		mAppWidgetManager.updateAppWidget(widget, v);
	}

	public void CheckTime(RemoteViews v) {
		int changeTime = mSharedPreferences.getInt("Time", 2);
		// 0 : 업데이트 안 함
		// 1 : 30분
		// 2 : 1시간
		// 3 : 3시간
		// 4 : 6시간
		// 5 : 12시간
		// 6 : 24시간

		ArrayList<Integer> timeList = new ArrayList<Integer>();
		timeList.add(0);
		timeList.add(30);
		timeList.add(60);
		timeList.add(180);
		timeList.add(360);
		timeList.add(720);
		timeList.add(1440);

		// The stored value may be either a list position 0..6 or a minute count; the switch turns
		// minute counts into positions, so 60 and 2 both select the one-hour entry.
		switch (changeTime) {
		case 0:
			changeTime = 0;
			break;
		case 30:
			changeTime = 1;
			break;
		case 60:
			changeTime = 2;
			break;
		case 180:
			changeTime = 3;
			break;
		case 360:
			changeTime = 4;
			break;
		case 720:
			changeTime = 5;
			break;
		case 1440:
			changeTime = 6;
			break;
		default:
			break;
		}

		// An interval of 0 never changes the picture; otherwise a new one is drawn whenever the
		// run count is a multiple of it, for example entry 3 (180) at count 360.
		if (timeList.get(changeTime) != 0 && timeCount % timeList.get(changeTime) == 0) {
			// 위치 새로
			SetImageIndex(v);
		}

		// After 1440 runs, First is set again and the field is reset; the value stored under
		// TimeCount is not changed here.
		if (timeCount % 1440 == 0) {
			mEditor.putBoolean("First", true);
			mEditor.commit();
			timeCount = 0;
		}

	}

	public void SetImageIndex(RemoteViews v) {
		Random mRandom = new Random();
		// Draws from 0..47 and retries recursively until CheckValid accepts the index; the index
		// is saved only after its panel row has been loaded.
		int index = mRandom.nextInt(imageList.size());
		if (CheckValid(index)) {
			CreatePositionList(index);
			mEditor.putInt("ImageIndex", index);
			mEditor.commit();
		} else {
			SetImageIndex(v);
		}
	}

	private void CreatePositionList(int index) {
		DatabaseManager mDatabaseManager = new DatabaseManager(context, 1);
		StringBuffer sql = new StringBuffer();
		sql.append("Select Idx, Type, Left, Color ");
		sql.append("from Panel ");
		sql.append("WHERE Idx = ");
		sql.append(index);

		Cursor cursor = null;
		try {
			cursor = mDatabaseManager.executeQuerySelect(sql.toString(), null);
			if (cursor.getCount() != 0) {
				mPanelVO.setIndex(cursor.getInt(0));
				mPanelVO.setType(cursor.getInt(1));
				mPanelVO.setLeft(PickBoolean(cursor.getString(2)));
				mPanelVO.setColor(cursor.getInt(3));
			}
		} catch (RuntimeException e) {
			// DB가 깨졌으면 asset에서 다시 복사
			File dbFile = new File(context.getApplicationInfo().dataDir + "/" + "star.db");
			dbFile.delete();
			createDB(dbFile);
			mDatabaseManager.open();

			cursor = mDatabaseManager.executeQuerySelect(sql.toString(), null);
			if (cursor.getCount() != 0) {
				mPanelVO.setIndex(cursor.getInt(0));
				mPanelVO.setType(cursor.getInt(1));
				mPanelVO.setLeft(PickBoolean(cursor.getString(2)));
				mPanelVO.setColor(cursor.getInt(3));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			mDatabaseManager.close();
		}

	}

	private void createDB(File dbFile) {
		AssetManager am = context.getAssets();
		// Creates the data directory if needed, then copies the bundled asset in 1024-byte chunks;
		// an IOException is only logged.
		dbFile.getParentFile().mkdirs();
		try {
			dbFile.createNewFile();

			InputStream is = am.open("star.db", AssetManager.ACCESS_BUFFER);
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dbFile));
			int c;
			byte[] b = new byte[1024];

			while ((c = bis.read(b)) != -1) {
				bos.write(b, 0, c);
			}
			bos.flush();
			bos.close();
			bis.close();
		} catch (IOException e) {
			Log.d("intro", e.getMessage());
		}
	}

	public boolean CheckValid(int index) {
		int total = 0;
		// Indices fall into six groups of eight keyed T0..T4 and T6, with T5 skipped, so T6 covers
		// 40..47; a group whose flag is false (default true) rejects its indices. With T1 false,
		// index 10 fails at i = 1 because 8 <= 10 < 16, while index 3 passes.
		for (int i = 0; i < 7; i++) {
			if (i == 5) {
				continue;
			}
			boolean isVisible = mSharedPreferences.getBoolean("T" + i, true);
			if (isVisible || total + 0 > index || index >= total + 8) {
				total += 8;
			} else {
				return false;
			}
		}
		return true;
	}

	private void CheckPosition(RemoteViews v) {
		CreatePositionList(mSharedPreferences.getInt("ImageIndex", 0));
		// The background comes from the panel row's own Idx, looked up in imageList.
		v.setImageViewResource(R.id.widget_ivBackground, imageList.get(mPanelVO.getIndex()));
		UpdateDate(v);
	}

	public void UpdateDate(RemoteViews v) {
		boolean isLeft = mPanelVO.isLeft();
		int[] result = GetTypeOfSize();

		CheckVisible(v, isLeft);
		SetVisible(v, isLeft);

		Calendar cal = Calendar.getInstance();
		int min = cal.getTime().getMinutes();
		int hour = cal.getTime().getHours();
		// In 12-hour mode, hours after noon lose 12 (15 becomes 3, shown as 03); midnight stays 0.
		int is12 = IsGet12(hour);

		if (hour > 12) {
			hour = hour - is12;
		}

		// These Date getters count months from 0, weekdays from 0 for Sunday and years from 1900,
		// so year - 100 is the years since 2000, split into two digits.
		int month = (cal.getTime().getMonth());
		int date = cal.getTime().getDate();
		int week = cal.getTime().getDay();
		int year = cal.getTime().getYear();

		if (isLeft) {
			v.setViewVisibility(R.id.layout_left1, View.VISIBLE);
			// Each digit image is the base id from GetTypeOfSize plus the digit, so the ten digit
			// drawables must be consecutive.
			v.setImageViewResource(R.id.Calendar_left1_y0, result[0] + (year - 100) / 10);
			v.setImageViewResource(R.id.Calendar_left1_y1, result[0] + (year - 100) % 10);
			v.setImageViewResource(R.id.Calendar_left1_slash0, result[4]);
			v.setImageViewResource(R.id.Calendar_left1_m0, result[0] + (month + 1) / 10);
			v.setImageViewResource(R.id.Calendar_left1_m1, result[0] + (month + 1) % 10);
			v.setImageViewResource(R.id.Calendar_left1_slash1, result[4]);
			v.setImageViewResource(R.id.Calendar_left1_d0, result[0] + date / 10);
			v.setImageViewResource(R.id.Calendar_left1_d1, result[0] + date % 10);
			v.setImageViewResource(R.id.Calendar_left1_w, result[3] + week);

			v.setImageViewResource(R.id.Clock_left1_0, result[1] + hour / 10);
			v.setImageViewResource(R.id.Clock_left1_1, result[1] + hour % 10);
			v.setImageViewResource(R.id.Clock_left1_2, result[2]);
			v.setImageViewResource(R.id.Clock_left1_3, result[1] + min / 10);
			v.setImageViewResource(R.id.Clock_left1_4, result[1] + min % 10);

			// Tapping the panel's setting area opens WidgetSettingActivity.
			v.setOnClickPendingIntent(R.id.left_setting, GetClickPendingIntent(1));
		} else {
			v.setViewVisibility(R.id.layout_right1, View.VISIBLE);
			v.setImageViewResource(R.id.Calendar_right1_y0, result[0] + (year - 100) / 10);
			v.setImageViewResource(R.id.Calendar_right1_y1, result[0] + (year - 100) % 10);
			v.setImageViewResource(R.id.Calendar_right1_slash0, result[4]);
			v.setImageViewResource(R.id.Calendar_right1_m0, result[0] + (month + 1) / 10);
			v.setImageViewResource(R.id.Calendar_right1_m1, result[0] + (month + 1) % 10);
			v.setImageViewResource(R.id.Calendar_right1_slash1, result[4]);
			v.setImageViewResource(R.id.Calendar_right1_d0, result[0] + date / 10);
			v.setImageViewResource(R.id.Calendar_right1_d1, result[0] + date % 10);
			v.setImageViewResource(R.id.Calendar_right1_w, result[3] + week);

			v.setImageViewResource(R.id.Clock_right1_0, result[1] + hour / 10);
			v.setImageViewResource(R.id.Clock_right1_1, result[1] + hour % 10);
			v.setImageViewResource(R.id.Clock_right1_2, result[2]);
			v.setImageViewResource(R.id.Clock_right1_3, result[1] + min / 10);
			v.setImageViewResource(R.id.Clock_right1_4, result[1] + min % 10);

			v.setOnClickPendingIntent(R.id.right_setting, GetClickPendingIntent(1));
		}
	}

	private void CheckVisible(RemoteViews v, boolean isLeft) {
		if (isLeft) {
			v.setViewVisibility(R.id.widget_left, View.VISIBLE);
			v.setViewVisibility(R.id.widget_right, View.GONE);
		} else {
			v.setViewVisibility(R.id.widget_left, View.GONE);
			v.setViewVisibility(R.id.widget_right, View.VISIBLE);
		}
	}

	public void SetVisible(RemoteViews v, boolean isLeft) {

		// 시계용
		int calendar = View.INVISIBLE;
		// INVISIBLE, unlike GONE, keeps the calendar and clock taking up their space; one setting
		// hides or shows both.
		int clock = View.INVISIBLE;
		boolean canVisibleClock = mSharedPreferences.getBoolean("canVisibleClock", true);
		if (canVisibleClock) {// true면 보임
			calendar = View.VISIBLE;
			clock = View.VISIBLE;
		}

		if (isLeft) {
			v.setViewVisibility(R.id.Calendar_left1, calendar);
			v.setViewVisibility(R.id.Clock_left1, clock);

		} else {
			v.setViewVisibility(R.id.Calendar_right1, calendar);
			v.setViewVisibility(R.id.Clock_right1, clock);

		}
	}

	public int IsGet12(int hour) {
		if (mSharedPreferences.getBoolean("is12", false)) {// true면 12시간 타입
			if (hour > 12) {// 12시간 뺄 값 변환
				return 12;
			} else { // 오전이면 안 뺀다.
				return 0;
			}
		} else { // false면 24시간 타입
			return 0;
		}
	}

	public int[] GetTypeOfSize() {
		int nType = mSharedPreferences.getInt("typeOfSize", 1);
		int[] result = new int[5];

		// Starting from the blue set, color 3 gives num 2 and an offset of 58. An unknown size
		// type leaves all five ids at 0. The slots hold the date digit, time digit, colon, weekday
		// and slash.
		int num = mPanelVO.getColor() - 1;

		// 색상별 이미지 묶음은 29개씩
		switch (nType) {
		case BIG:
			result[0] = R.drawable.b_blue_d_0 + (num * 29);
			result[1] = R.drawable.b_blue_t_0 + (num * 29);
			result[2] = R.drawable.b_blue_t_colon + (num * 29);
			result[3] = R.drawable.b_blue_w_0 + (num * 29);
			result[4] = R.drawable.b_blue_slash + (num * 29);
			break;
		case MIDDLE:
			result[0] = R.drawable.m_blue_d_0 + (num * 29);
			result[1] = R.drawable.m_blue_t_0 + (num * 29);
			result[2] = R.drawable.m_blue_t_colon + (num * 29);
			result[3] = R.drawable.m_blue_w_0 + (num * 29);
			result[4] = R.drawable.m_blue_slash + (num * 29);
			break;
		case SMALL:
			result[0] = R.drawable.s_blue_d_0 + (num * 29);
			result[1] = R.drawable.s_blue_t_0 + (num * 29);
			result[2] = R.drawable.s_blue_t_colon + (num * 29);
			result[3] = R.drawable.s_blue_w_0 + (num * 29);
			result[4] = R.drawable.s_blue_slash + (num * 29);
			break;
		}
		return result;
	}

	public PendingIntent GetClickPendingIntent(int type) {
		PendingIntent pi = null;
		Intent intent = null;
		switch (type) {
		case 1:
			intent = new Intent(context, WidgetSettingActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT updates any existing PendingIntent with that
			// code instead of making another; types other than 1 return null.
			pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}
		return pi;
	}

}
