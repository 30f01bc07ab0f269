package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 첫 실행 때 한 번만 보이는 인사 화면. 버튼을 누르면 닫힌다.
public class HelloActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The activity is its own listener, so this onClick only ever serves main_btn.
		findViewById(R.id.main_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// A tap only closes the greeting; nothing is stored here.
		finish();
	}
}
