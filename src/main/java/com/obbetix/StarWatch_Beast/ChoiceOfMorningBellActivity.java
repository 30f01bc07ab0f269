/*
 * Lets the user choose the morning bell from a fixed list of five names, plays a preview on each
 * tap, and saves the choice on confirm. init loads the saved bell name from the alarm-settings
 * preferences and finds its position. onItemClick updates both morningBell and index, then the
 * adapter redraws the check mark. The confirm button hands index and name to the alarm settings
 * screen through AppManager and writes the name back to preferences. The preview file is picked by
 * position, not by name.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.StarWatch.util.AppManager;
import com.obbetix.android.common.Constants;

import java.io.IOException;
import java.util.ArrayList;

public class ChoiceOfMorningBellActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private MediaPlayer mMediaPlayer;
	private ListView mMorningBellListView;
	private MorningListAdapter adapter;
	private ArrayList<String> mMorningBellList;
	private ImageView ivMorningBell_Confirm;
	/**
	 * Name of the selected bell; getView checks the row whose title equals it, and onClick saves
	 * it.
	 */
	private String morningBell;
	/**
	 * The position of morningBell in the list: the saved bell until a row is tapped.
	 */
	int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_morning_bell);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMorningBellList != null)
			mMorningBellList.clear();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the preview outright; the field still points at the released
		// player, so the next playVoice call's stop throws and is ignored.
		if(mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			catch(IllegalArgumentException e)
			{}
			catch(IllegalStateException e)
			{}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// index and morningBell are set together so the preview, the check mark and the confirm
		// handler all agree on the row.
		morningBell = mMorningBellList.get(position);
		index  = position;
		playVoice(mMorningBellList.get(position));
		adapter.notifyDataSetChanged();
	}

	private void init()
	{
		// The default equals the first list entry, so with nothing saved, index is 0.
		morningBell = getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).getString(Constants.MORNING_BELL, "Beautiful");
		mMorningBellListView = (ListView) findViewById(R.id.MorningBellList);
		ivMorningBell_Confirm = (ImageView) findViewById(R.id.morning_bell_comfirm);
		ivMorningBell_Confirm.setOnClickListener(this);

		mMorningBellList = new ArrayList<String>();
		getMorningBellList();
		index = mMorningBellList.indexOf(morningBell);
		adapter = new MorningListAdapter(this);
		mMorningBellListView.setAdapter(adapter);
		mMorningBellListView.setOnItemClickListener(this);

		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.morning_bell);
		if(getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).getBoolean("Eng", false))
		{
			rlBg.setBackgroundResource(R.drawable.a_moring_bell_bg_e);
		}
		else
		{
			rlBg.setBackgroundResource(R.drawable.a_moring_bell_bg);

		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.morning_bell_comfirm:
			// If no row was tapped, this returns the bell loaded in init.
			AppManager.getInstance().GetAlarmSettingActivity().SetMorningBell(index, mMorningBellList.get(index));
			AppManager.getInstance().GetAlarmSettingActivity().SettingView();
			// The name is saved after the settings screen is updated; without a tap the same value
			// is written back.
			getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).edit().putString(Constants.MORNING_BELL, morningBell).commit();
			finish();
			break;
		}
	}

	private void getMorningBellList()
	{
		// Positions 0 to 4 map to files bell_01.ogg to bell_05.ogg in playVoice, so reordering
		// these entries changes which sound each name plays.
		mMorningBellList.add("Beautiful");
		mMorningBellList.add("Fiction");
		mMorningBellList.add("이럴 줄 알았어");
		mMorningBellList.add("Shock");
		mMorningBellList.add("숨(Soom)");

	}
	private void playVoice(String choiceOfBell)
	{
		if(mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			catch(IllegalArgumentException e)
			{}
			catch(IllegalStateException e)
			{}
		}
		mMediaPlayer = new MediaPlayer();
		final AssetManager am = getAssets();
		final AssetFileDescriptor descriptor;
		try {
			// The file comes from index, not from the choiceOfBell argument: tapping position 3,
			// "Shock", opens "bell_04.ogg".
			descriptor = am.openFd(String.format("bell_%02d.ogg", index+1));
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			descriptor.close();
		}
		catch(IllegalArgumentException e)
		{}
		catch(IllegalStateException e)
		{}
		catch(IOException e)
		{}
	}
	class MorningListAdapter extends BaseAdapter
	{
		Context context;

		public MorningListAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {

			return mMorningBellList.size();
		}
		public Object getItem(int position) {
			return mMorningBellList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Reuses the voice list's row layout; the holder caches the child views of a recycled
			// row.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.alarm_voice_list, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.AlarmVoiceList_title);
				holder.ivPlay = (ImageView) convertView.findViewById(R.id.AlarmVoiceList_play);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.AlarmVoiceList_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(mMorningBellList.get(position));
			if(mMorningBellList.get(position).equals(morningBell))
			{
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				// A recycled row may still carry a visible check mark, so every other row hides it
				// explicitly.
				holder.ivCheck.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder
		{
			public TextView tvTitle;
			public ImageView ivPlay;
			public ImageView ivCheck;	
		}
	}
}
