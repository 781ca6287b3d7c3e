/*
 * Drives one radio stream screen. It starts and stops PlayerService with Intents built from the
 * constants, and turns the service's broadcasts back into the button icon, status text and song
 * text. findView wires the views and may start playback at once. onResume registers the receiver,
 * and onDestroy removes it and drops queued UI updates. The seek bar maps 0–100 onto the music
 * stream's volume range.
 */
package com.dranevik.myradio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.net.task.IDBConstantURL;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;
import com.dranevik.myradio.MainActivity;
import com.dranevik.myradio.R;
import com.dranevik.myradio.constanst.IMyRadiosConstants;
import com.dranevik.stream.IStreamConstants;
import com.dranevik.stream.PlayerService;

public class FragmentStream extends DBFragment implements IMyRadiosConstants, IStreamConstants, IDBConstantURL {

	public static final String	TAG	= FragmentStream.class.getSimpleName();

	private MainActivity		mContext;

	private Handler				mUIHandler				= new Handler();
	
	private TextView			mTvStatus;

	private TextView			mTvSongs;

	private Button				mBtnPlay;

	/**
	 * True when a press of the play button is acted on; false from a start request until a PLAY,
	 * STOP or EXCEPTION broadcast sets it again.
	 */
	private boolean				isAllowPressPlay		= true;

	private SeekBar				mSeekBar;
	
	private AudioManager		mAudioManager;
	
	private PlayerBroadcast		mPlayerBroadcast;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stream, container, false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mTvStatus = mRootView.findViewById(R.id.tv_status);
		mTvSongs = mRootView.findViewById(R.id.tv_song);
		mBtnPlay = mRootView.findViewById(R.id.btn_play);
		mSeekBar = mRootView.findViewById(R.id.seek_volumne);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Only the user's changes set the volume, so setProgress in updateVolumne does not write
		// a rounded-down volume back.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					setVolumne(progress);
				}
			}
		});
		updateVolumne();
		mBtnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionPlay();

			}
		});
		
		mTvStatus.setText("");

		mTvSongs.setText("");
		// PlayerService.isStartedPlay is a static flag, so a recreated fragment can show the
		// playing state without restarting the service; otherwise AUTO_PLAY starts the stream as
		// soon as the views exist.
		if (PlayerService.isStartedPlay) {
			updateSong(STATUS_STOP, String.format(FORMAT_INFO_STATE, STATUS_PLAY), "");
		} else {
			if (AUTO_PLAY) {
				onActionPlay();
			}
		}
	}
	
	private void updateVolumne() {
		int currentVolumne =mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int mMaxVolumne =mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// calculate %
		int percent = (int)(100f * currentVolumne / mMaxVolumne);
		mSeekBar.setProgress(percent);
	}
	
	public void onActionPlay() {
		// Offline presses only show dialog 1 and change nothing; while a start is pending, presses
		// are ignored entirely.
		if (isAllowPressPlay) {
			if (!ApplicationUtils.isOnline(mContext)) {
				mContext.showDialogFragment(1);
			}else{
				if (!PlayerService.isStartedPlay) {
					// Start Play
					isAllowPressPlay = false;
					mBtnPlay.setBackgroundResource(R.drawable.icon_pause);
					onPlayStream();
				} else {
					// Stopping leaves presses allowed at once, since no reply from the service is
					// awaited.
					isAllowPressPlay = true;
					mBtnPlay.setBackgroundResource(R.drawable.icon_play);
					onStopStream();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mContext is set only in findView, so this guard skips the work if the views were never
		// bound; offline, any running service is stopped instead of listening for it.
		if (mContext != null) {
			if (!ApplicationUtils.isOnline(mContext)) {
				mContext.showDialogFragment(1);
				Intent mIntent = new Intent(mContext, PlayerService.class);
				mContext.stopService(mIntent);
			}else{
				registerBroadcastReceiver();
			}
		}
	}

	public void registerBroadcastReceiver() {
		if (mPlayerBroadcast == null) {
			mPlayerBroadcast = new PlayerBroadcast();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(INTENT_EXCEPTION);
			mIntentFilter.addAction(INTENT_PLAY);
			mIntentFilter.addAction(INTENT_STOP);
			mIntentFilter.addAction(INTENT_BUFFERING);
			mIntentFilter.addAction(INTENT_UPDATE_SONG);
			mContext.registerReceiver(mPlayerBroadcast, mIntentFilter);
		}
	}

	public void setVolumne(int volumne) {

		int mMaxVolumne = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The percent is scaled back to the stream range and truncated: progress 46 with a maximum
		// of 15 gives 6.9, set as 6, one step below the 7 that produced 46.
		double factor = (double) volumne / 100.0f;
		double mSettingVolumne = factor * mMaxVolumne;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) mSettingVolumne, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void onPlayStream() {
		// Only MP3 or AAC, in any case, start the service; the type picks the integer code sent
		// under KEY_TYPE_STREAM.
		if (!StringUtils.isEmptyString(TYPE_AUDIO_STREAM) && (TYPE_AUDIO_STREAM.equalsIgnoreCase("MP3") || TYPE_AUDIO_STREAM.equalsIgnoreCase("AAC"))) {
			Intent mIntent = new Intent(mContext, PlayerService.class);
			mIntent.putExtra(KEY_URL_PLAY, URL_STREAM);
			mIntent.putExtra(KEY_URL_ROOT_STREAM, URL_ROOT_STREAM);
			if (TYPE_AUDIO_STREAM.equalsIgnoreCase("MP3")) {
				mIntent.putExtra(KEY_TYPE_STREAM, TYPE_STREAM_MP3);
			} else if (TYPE_AUDIO_STREAM.equalsIgnoreCase("AAC")) {
				mIntent.putExtra(KEY_TYPE_STREAM, TYPE_STREAM_AAC);
			}
			
			// A source other than Shoutcast or Icecast adds no KEY_SOURCE_STREAM extra at all.
			if(TYPE_SOURCE_STREAM.equalsIgnoreCase("Shoutcast")){
				mIntent.putExtra(KEY_SOURCE_STREAM, TYPE_SHOUT_CAST);
			}else if(TYPE_SOURCE_STREAM.equalsIgnoreCase("Icecast")){
				mIntent.putExtra(KEY_SOURCE_STREAM, TYPE_ICE_CAST);
			}
			
			mIntent.putExtra(KEY_DEFAULT_INFO, String.format(getString(R.string.format_info_default), getString(R.string.app_name)));
			mContext.startService(mIntent);
		} else {
			mContext.showToast("Please enter TYPE_SOURCE_STREAM from IMyRadiosConstants.java.Please note that : TYPE_SOURCE_STREAM is only MP3 or AAC");
			onStopStream();
			mBtnPlay.setBackgroundResource(R.drawable.icon_play);
		}
	}

	/**
	 * The text is reset here rather than waiting for a STOP broadcast.
	 */
	public void onStopStream() {
		mTvSongs.setText("");
		mTvStatus.setText(String.format(FORMAT_INFO_STATE, STATUS_STOP));
		Intent mIntent = new Intent(mContext, PlayerService.class);
		mContext.stopService(mIntent);

	}

	/**
	 * Posts through mUIHandler so broadcast callbacks can call it; STATUS_STOP as statusBt shows
	 * the pause icon, meaning playing, and any other value shows the play icon.
	 */
	public void updateSong(final String statusBt, final String status, final String songTitle) {
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				if (statusBt.equals(STATUS_STOP)) {
					mBtnPlay.setBackgroundResource(R.drawable.icon_pause);
				} else {
					mBtnPlay.setBackgroundResource(R.drawable.icon_play);
				}
				mTvSongs.setText(songTitle);
				mTvStatus.setText(status);
			}
		});
	}

	/**
	 * Registered for the five service actions; every branch reads KEY_INFO and formats it into the
	 * status line.
	 */
	private class PlayerBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String action = intent.getAction();
					// PLAY re-enables presses and shows the pause icon; STOP and EXCEPTION show
					// the play icon and also stop the service, EXCEPTION adding a channel error
					// toast.
					if (action.equals(INTENT_PLAY)) {
						isAllowPressPlay = true;
						String keyInfo = intent.getStringExtra(KEY_INFO);
						updateSong(STATUS_STOP, String.format(FORMAT_INFO_STATE, keyInfo), "");
					} else if (action.equals(INTENT_STOP)) {
						String keyInfo = intent.getStringExtra(KEY_INFO);
						updateSong(STATUS_PLAY, String.format(FORMAT_INFO_STATE, keyInfo), "");
						isAllowPressPlay = true;
						Intent mIntent = new Intent(mContext, PlayerService.class);
						mContext.stopService(mIntent);
					} else if (action.equals(INTENT_EXCEPTION)) {
						String keyInfo = intent.getStringExtra(KEY_INFO);
						updateSong(STATUS_PLAY, String.format(FORMAT_INFO_STATE, keyInfo), "");
						isAllowPressPlay = true;
						mContext.showToast(R.string.title_channel_error);
						Intent mIntent = new Intent(mContext, PlayerService.class);
						mContext.stopService(mIntent);
					} else if (action.equals(INTENT_UPDATE_SONG)) {
						String keyInfo = intent.getStringExtra(KEY_INFO);
						// Info equal to the format_info_default resource text means there is no
						// song title, so the song line stays blank while the status shows playing.
						if (keyInfo.equals(getString(R.string.format_info_default))) {
							updateSong(STATUS_STOP, String.format(FORMAT_INFO_STATE, STATUS_PLAY), "");
						} else {
							updateSong(STATUS_STOP, String.format(FORMAT_INFO_STATE, STATUS_PLAY), keyInfo);
						}
					}else if (action.equals(INTENT_BUFFERING)) {
						String keyInfo = intent.getStringExtra(KEY_INFO);
						updateSong(STATUS_STOP, String.format(FORMAT_INFO_BUFFERING, keyInfo),"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued updateSong runnables are dropped so none touch views after destruction; the
		// receiver is cleared so a later registration creates a new one.
		mUIHandler.removeCallbacksAndMessages(null);
		if (mPlayerBroadcast != null) {
			mContext.unregisterReceiver(mPlayerBroadcast);
			mPlayerBroadcast = null;
		}
	}
}
