/*
 * Runs a new MyTimeTask synchronously on each received broadcast and logs the receipt; the
 * receiver keeps no state between calls.
 */
package com.obbetix.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbetix.StarWatch.util.MyTimeTask;

public class WidgetUpdateRecevier extends BroadcastReceiver{
		
	@Override
	public void onReceive(Context context, Intent intent) {
		MyTimeTask mTask = new MyTimeTask(context);
		/**
		 * 지정된 Clock Date를 갱신 한다.
		 */
		mTask.run();
		Log.e("", "onreceive");
	}

}
