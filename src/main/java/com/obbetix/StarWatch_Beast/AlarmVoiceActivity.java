/*
 * Lets the user pick the alarm voice from a fixed three-entry list, previews it on tap, and hands
 * the choice back on confirm. A tap stores the voice name and a member key in the alarm-settings
 * preferences, redraws the check marks and plays a clip from the app's assets. The confirm button
 * passes the position and name to the alarm settings screen through AppManager. The list position
 * is the shared key: init and onItemClick set index and voiceName, SelectIndex and PlayVoice
 * switch on index, and getView compares each row against voiceName.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.Random;

public class AlarmVoiceActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private MediaPlayer mMediaPlayer;
	private ListView mVoiceListView;
	private VoiceListAdapter adapter;
	private ArrayList<String> mVoiceList;
	private ImageView ivVoice_Confirm;
	/**
	 * Title of the selected entry; getView shows the check mark only on the row whose title equals
	 * it.
	 */
	private String voiceName;
	private String name = null;
	/**
	 * SelectIndex stores false in each of its three cases, so "VoiceRandom" is saved as false.
	 */
	boolean isRandom = false;
	/**
	 * List position of the selected voice: 0, 1 or 2, matching the order in getVoiceList.
	 */
	private int index;
	Random mRandom = new Random();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_voice);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVoiceList != null)
			mVoiceList.clear();
		if(mMediaPlayer != null)
			mMediaPlayer.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pause throws IllegalStateException when the player never reached a playable state, for
		// example after a failed prepare, so the exception is swallowed.
		if(mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.pause();
			}
			catch(IllegalArgumentException e)
			{}
			catch(IllegalStateException e)
			{}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mMediaPlayer != null)
			mMediaPlayer.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The name is committed before SelectIndex runs, and notifyDataSetChanged comes after
		// voiceName changes so getView moves the check mark to the tapped row.
		voiceName = mVoiceList.get(position);
		index = position;
		SharedPreferences.Editor mEditor = getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).edit();
		mEditor.putString(Constants.ALRAM_VOICE, voiceName).commit();
		SelectIndex();
		adapter.notifyDataSetChanged();	
		PlayVoice();

	}
	public void SelectIndex()
	{
		// Maps the position to a member key, for example position 2 stores "_hyuna"; any other
		// position leaves name unchanged.
		switch(index)
		{
		case 0:
			name = "beast";
			isRandom = false;
			break;
		case 1:
			name = "show";
			isRandom = false;
			break;

		case 2:
			name = "_hyuna";
			isRandom = false;
			break;
		}
		SharedPreferences.Editor mEditor = getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).edit();
		mEditor.putString(Constants.MEMBER_VOICE, name).commit();
		mEditor.putBoolean("VoiceRandom", isRandom).commit();

	}
	private void PlayVoice()
	{

		// Stops and releases the previous preview so two clips never overlap; a player in the
		// wrong state throws, which is ignored before a new one is made.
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
		switch(index)
		{
		case 0:

			// nextInt(4) yields 0 to 3, so this plays one of "beast00.ogg" through "beast03.ogg";
			// the "show" case works the same way.
			PlaySound(String.format("beast%02d.ogg", mRandom.nextInt(4)), false);
			break;
		case 1:
			PlaySound(String.format("show%02d.ogg", mRandom.nextInt(4)), false);
			break;
		case 2:
			// The Hyun A entry starts with a fixed clip and passes true so PlaySound chains a
			// second clip.
			PlaySound("show04.ogg", true);
			break;			
		}
	}

	public void PlaySound(String path, boolean isHyuna)
	{
		// Each call builds a new player and replaces the field; PlayVoice has already released the
		// previous one.
		mMediaPlayer = new MediaPlayer();
		final AssetManager am = getAssets();
		final String tempPath;
		final AssetFileDescriptor descriptor;
		try {
			
			// openFd returns the asset's offset and length inside the package file, which is why
			// setDataSource takes all three values.
			descriptor = am.openFd(path);
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			// The descriptor is closed only after prepare, once the player has read what it needs
			// to set up.
			descriptor.close();
		}
		catch(IllegalArgumentException e)
		{}
		catch(IllegalStateException e)
		{}
		catch(IOException e)
		{}

		if(isHyuna)
		{
			// After the intro clip, play a random Hyun A clip
			tempPath =  String.format("h%02d%s.ogg", mRandom.nextInt(12)+1, "_hyuna");
			// tempPath is chosen before the first clip ends: nextInt(12) returns 0 to 11, so a
			// draw of 4 gives "h05_hyuna.ogg".
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try
					{
						// The listener swaps the field to a fresh player, so later calls to pause
						// or release act on the second clip.
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();

						final AssetFileDescriptor descriptor =  am.openFd(tempPath);
						mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
						mMediaPlayer.prepare();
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
			});
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.alarm_voice_comfirm:
			// index is the saved voice until an item is tapped.
			AppManager.getInstance().GetAlarmSettingActivity().SetVoiceName(index, mVoiceList.get(index));
			// Asks the settings screen to redraw with the new voice before this screen closes.
			AppManager.getInstance().GetAlarmSettingActivity().SettingView();
			finish();
			break;
		}
	}
	private void init()
	{
		mVoiceListView = (ListView) findViewById(R.id.AlarmVoiceList);
		ivVoice_Confirm = (ImageView) findViewById(R.id.alarm_voice_comfirm);
		ivVoice_Confirm.setOnClickListener(this);

		// The default equals the first entry of getVoiceList, so with nothing saved, index becomes
		// 0.
		voiceName =getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).getString(Constants.ALRAM_VOICE, "비스트(Beast)");
		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.alarm_voice);
		if(getSharedPreferences(Constants.ALRAM_SETTING , MODE_PRIVATE).getBoolean("Eng", false))
		{
			rlBg.setBackgroundResource(R.drawable.a_voice_bg_e);
		}
		else
		{
			rlBg.setBackgroundResource(R.drawable.a_voice_bg);
		
		}
		mVoiceList = new ArrayList<String>();
		getVoiceList();
		// indexOf compares with equals, so the saved name has to match a list entry exactly.
		index = mVoiceList.indexOf(voiceName);
		adapter = new VoiceListAdapter(this);
		mVoiceListView.setAdapter(adapter);
		mVoiceListView.setOnItemClickListener(this);
	}

	/**
	 * The order of these adds fixes positions 0 to 2, which SelectIndex, PlayVoice and the confirm
	 * handler all rely on.
	 */
	private void getVoiceList()
	{
		mVoiceList.add("비스트(Beast)");
		mVoiceList.add("일반(Normal)");
		mVoiceList.add("김현아(Hyun A)");

	}

	class VoiceListAdapter extends BaseAdapter
	{
		Context context;

		public VoiceListAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {

			return mVoiceList.size();
		}
		public Object getItem(int position) {
			return mVoiceList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled; the holder caches the child views so findViewById runs only when
			// a row is first inflated.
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
			
			holder.tvTitle.setText(mVoiceList.get(position));
			if(mVoiceList.get(position).equals(voiceName))
			{
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				// The else branch is needed because a recycled row may still show the check mark
				// from its previous position.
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
