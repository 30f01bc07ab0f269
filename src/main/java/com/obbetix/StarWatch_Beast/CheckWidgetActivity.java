/*
 * Runs as a widget setup step: it copies the bundled star.db asset into the app's data directory,
 * then ends at once with a result. It returns RESULT_OK with the widget id only when the "isARM"
 * flag in the "WidgetSetting" preferences is true; otherwise it returns RESULT_CANCELED.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CheckWidgetActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		GetDB(this);
		SharedPreferences mSharedPreferences = getSharedPreferences("WidgetSetting" , MODE_PRIVATE);
		int mId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// A canceled result from a widget configuration step means the host does not place the
		// widget.
		if(mSharedPreferences.getBoolean("isARM", false))
		{
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mId);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mId);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void GetDB(Context context) 
	{
		// 디비 카피
		AssetManager am = getAssets();
		// The copy runs on every launch and overwrites dataDir/star.db with the asset's contents.
		final File dbFile = new File(getApplicationInfo().dataDir + "/star.db");
		dbFile.getParentFile().mkdirs();
		try {
			dbFile.createNewFile();
			InputStream is = am.open("star.db", AssetManager.ACCESS_BUFFER);
			BufferedInputStream bis = new BufferedInputStream(
					is);
			final BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(dbFile));
			byte[] data = new byte[1024];
			int readByte;
			// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
			while ((readByte =bis.read(data)) != -1) {
				bos.write(data, 0, readByte);
			}

			bos.flush();
			bos.close();
			bis.close();

		} 

		catch (IOException e) {
			Log.d("intro", e.getMessage());
			Toast.makeText(
					this,
					"DB 로딩 실패\n재 설치해주시기 바랍니다.",
					Toast.LENGTH_LONG).show();
		}
	}	
}
