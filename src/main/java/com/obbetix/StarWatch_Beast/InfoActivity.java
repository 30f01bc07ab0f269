/*
 * Shows the info layout and waits for its confirm button; the tap starts the alarm settings
 * screen, then finishes this screen so it is not returned to.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// 앱 정보 화면. 확인을 누르면 설정 화면을 다시 연다.
public class InfoActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		findViewById(R.id.info_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(InfoActivity.this, AlarmSettingActivity.class);
		startActivity(intent);
		finish();
	}
}
