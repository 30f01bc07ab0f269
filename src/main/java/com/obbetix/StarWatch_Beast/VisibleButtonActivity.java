/*
 * Shows a settings button in one StarWidget view for a short time. The view id comes from the "Id"
 * extra, its image is swapped through a RemoteViews update, and after 7 s alarm_rect is restored
 * and the activity finishes. A touch-up inside either of two 90x90 rectangles, scaled from a
 * 480x800 layout, opens WidgetSettingActivity. A touch elsewhere restores the image, and every
 * touch-up finishes.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.obbetix.android.common.StarWidget;

/**
 * 버튼을 countdouwn간 보여줍니다.
 */
public class VisibleButtonActivity extends Activity
{
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SetVisibleButton();
	}

	/**
	 * 버튼을 보여준다.
	 */
	private void SetVisibleButton()
	{
		// -1 means the extra is missing; in that case no image is set before the first update.
		final int id = this.getIntent().getIntExtra("Id", -1);
		// id에 해당 버튼을 셋팅함
		final RemoteViews v = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);
		if (id != -1)
			v.setImageViewResource(id, R.drawable.widget_setting);

		ComponentName widget = new ComponentName(getApplicationContext(), StarWidget.class);
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		mAppWidgetManager.updateAppWidget(widget, v);

		// Reuses the same RemoteViews v, so the restoring update after 7000 ms also carries the
		// earlier image change.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				v.setImageViewResource(id, R.drawable.alarm_rect);

				ComponentName widget = new ComponentName(getApplicationContext(), StarWidget.class);
				AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				mAppWidgetManager.updateAppWidget(widget, v);
				finish();
			}
		}, 7000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// 오른쪽 버튼 영역을 눌렀을 때
			if (inBounds(event, ApplyToRatio(375, 1), ApplyToRatio(415, 2), ApplyToRatio(90, 1), ApplyToRatio(90, 2)))
			{
				Intent intent = new Intent(this, WidgetSettingActivity.class);
				startActivity(intent);

				finish();
			}
			// 왼쪽 버튼 영역을 눌렀을 때
			else if (inBounds(event, ApplyToRatio(35, 1), ApplyToRatio(415, 2), ApplyToRatio(90, 1), ApplyToRatio(90, 2)))
			{
				Intent intent = new Intent(this, WidgetSettingActivity.class);
				startActivity(intent);

				finish();
			} 
			// 버튼 영역 밖을 눌렀을 때
			else
			{
				// 버튼 이미지를 되돌림
				RemoteViews v = new RemoteViews(getApplicationContext().getPackageName(), R.layout.appwidget);
				ComponentName widget = new ComponentName(getApplicationContext(), StarWidget.class);
				AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				// Pushes an empty RemoteViews first, then pushes it again once the alarm_rect
				// image is set.
				mAppWidgetManager.updateAppWidget(widget, v);

				final int id = this.getIntent().getIntExtra("Id", -1);
				v.setImageViewResource(id, R.drawable.alarm_rect);

				mAppWidgetManager.updateAppWidget(widget, v);

			}

			// Runs for every touch-up, including after the branches above have already called
			// finish().
			finish();
		}
		return super.onTouchEvent(event);
	}

	private int ApplyToRatio(int target, int type)
	{
		int result = 0;

		WindowManager mWindowManger = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = mWindowManger.getDefaultDisplay().getWidth();
		int height = mWindowManger.getDefaultDisplay().getHeight();
		// On a 720x1280 screen the ratios are 1.5 and 1.6, so x 375 becomes 562 and y 415 becomes
		// 664.
		float ratioWidth = width / 480.0f;
		float ratioHeight = height / 800.0f;

		if (type == 1) // x
			result = (int) (target * ratioWidth);
		else
			// y
			result = (int) (target * ratioHeight);

		return result;
	}

	/**
	 * 해당 아이템 안에 touch했는지 확인
	 * @param v
	 * @param x							// 시작 x
	 * @param y							// 시작 y
	 * @param width
	 * @param height
	 * @return
	 */
	private boolean inBounds(MotionEvent v, int x, int y, int width, int height)
	{
		// Strict comparisons, so only points more than x and less than x + width - 1 count, with
		// the same rule for y; edge points miss.
		if (v.getX() > x && v.getX() < x + width - 1 && v.getY() > y && v.getY() < y + height - 1)
			return true;

		return false;
	}
}
