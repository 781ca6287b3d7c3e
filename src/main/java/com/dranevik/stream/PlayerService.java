/*
 * Plays an audio stream inside a foreground service and reports player events as broadcasts whose
 * KEY_INFO extra holds the status, the buffering percentage or a song title. Each start command
 * reads the status root URL, source type and default info, shows the notification, replaces any
 * earlier player and prepares the stream URL asynchronously. Once the player is prepared, playback
 * starts and a background thread polls the server's status page every SONG_INTERVAL for the
 * current title. releasePlayer ends that thread and the player, and onDestroy also clears the
 * process-wide isStartedPlay flag.
 */
package com.dranevik.stream;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ypyproductions.utils.StringUtils;

/**
 * Plays the stream in the foreground and broadcasts its state and the song being played.
 */
public class PlayerService extends Service implements IStreamConstants, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	public static final String	TAG				= PlayerService.class.getSimpleName();

	public static final String	USER_AGENT		= "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

	public static final long	SONG_INTERVAL	= 10000;

	/**
	 * Static, so it outlives any one instance; set on every start command and cleared only in
	 * onDestroy.
	 */
	public static boolean		isStartedPlay;

	private MediaPlayer			mMediaPlayer;

	private Thread				mSongThread;

	private String				mUrlRoot;

	private int					mSourceStream;

	private String				mDefaultInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isStartedPlay = true;
		mUrlRoot = intent.getStringExtra(KEY_URL_ROOT_STREAM);
		// A missing extra gives TYPE_NONE_CAST, which makes the song thread send exactly one
		// update.
		mSourceStream = intent.getIntExtra(KEY_SOURCE_STREAM, TYPE_NONE_CAST);
		mDefaultInfo = intent.getStringExtra(KEY_DEFAULT_INFO);
		// createNotification reads mDefaultInfo, so the extras must be read before this call.
		startForeground(NOTIFICATION_ID, createNotification());
		// A repeated start replaces the previous player and song thread instead of running two at
		// once.
		releasePlayer();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		try {
			mMediaPlayer.setDataSource(intent.getStringExtra(KEY_URL_PLAY));
			// Returns at once; onPrepared or onError is called later by the player.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A data source that cannot be set ends here with an error broadcast, and the player
			// is never prepared.
			sendInfo(INTENT_EXCEPTION, STATUS_ERROR);
		}
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private Notification createNotification() {
		CharSequence mAppName = getApplicationInfo().loadLabel(getPackageManager());
		// Creating a channel whose id already exists does not add a second channel, so doing this
		// on every start is harmless.
		getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, mAppName, NotificationManager.IMPORTANCE_LOW));
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		return new Notification.Builder(this, TAG).setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(mAppName).setContentText(mDefaultInfo)
				.setContentIntent(PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_IMMUTABLE)).build();
	}

	private void sendInfo(String action, String info) {
		sendBroadcast(new Intent(action).putExtra(KEY_INFO, info));
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Reports stop once the percentage reaches MAX_PERCENT_BUFFERRING.
		if (percent < MAX_PERCENT_BUFFERRING) {
			sendInfo(INTENT_BUFFERING, percent + "%");
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		sendInfo(INTENT_PLAY, STATUS_PLAY);
		// readSong blocks on the network, so polling runs off the main thread.
		mSongThread = new Thread() {

			@Override
			public void run() {
				try {
					// do-while, so a none-cast source still sends one update with the default info
					// before the loop ends.
					do {
						String mSong = readSong();
						// An interrupt that came during the blocking download is seen here, so no
						// title is broadcast for a player already released.
						if (isInterrupted()) {
							return;
						}
						sendInfo(INTENT_UPDATE_SONG, mSong);
						// Throws InterruptedException when releasePlayer interrupts the thread,
						// which ends the loop.
						sleep(SONG_INTERVAL);
					} while (mSourceStream != TYPE_NONE_CAST);
				} catch (InterruptedException e) {
					// stopped by releasePlayer
				}
			}
		};
		mSongThread.start();
	}

	/**
	 * The title from the server's status page: Shoutcast's 7.html holds
	 * "listeners,status,peak,max,unique,bitrate,title", Icecast's status-json.xsl holds
	 * icestats.source.title, source being one object or an array. The default info stands in
	 * when there is no title.
	 */
	private String readSong() {
		String mTitle = null;
		try {
			if (mSourceStream == TYPE_SHOUT_CAST) {
				// Tags are stripped and the split is capped at seven fields, so commas inside the
				// title survive: "<html><body>12,1,40,500,9,128,Artist - Song, Live</body></html>"
				// gives "Artist - Song, Live".
				String[] mFields = download(mUrlRoot + "7.html").replaceAll("<[^>]*>", "").split(",", 7);
				// A body with fewer fields, such as an error page, leaves the title null.
				if (mFields.length == 7) {
					mTitle = mFields[6].trim();
				}
			} else if (mSourceStream == TYPE_ICE_CAST) {
				JSONObject mStats = new JSONObject(download(mUrlRoot + "status-json.xsl")).getJSONObject("icestats");
				// optJSONArray gives null when source is a single object, which is then wrapped in
				// a one-element array.
				JSONArray mSources = mStats.optJSONArray("source");
				if (mSources == null) {
					mSources = new JSONArray().put(mStats.getJSONObject("source"));
				}
				// Takes the first source with a non-empty title, because optString gives an empty
				// string for a missing key: [{"listeners":3},{"title":"Ice Song"}] gives "Ice
				// Song".
				for (int i = 0; i < mSources.length() && StringUtils.isEmptyString(mTitle); i++) {
					mTitle = mSources.getJSONObject(i).optString("title");
				}
			}
		} catch (Exception e) {
			// Any failure here, whether a timeout, an HTTP error or bad JSON, only logs and falls
			// through to the default info.
			e.printStackTrace();
		}
		return StringUtils.isEmptyString(mTitle) ? mDefaultInfo : mTitle;
	}

	private static String download(String url) throws Exception {
		HttpURLConnection mConnection = (HttpURLConnection) new URL(url).openConnection();
		// Sends a browser user agent, because a status page that rejects other clients, as the
		// test server does with 403, would otherwise give no title.
		mConnection.setRequestProperty("User-Agent", USER_AGENT);
		// Bounds each poll; getInputStream throws IOException for an error status, and readSong
		// catches it.
		mConnection.setConnectTimeout(5000);
		mConnection.setReadTimeout(5000);
		try (InputStream mInput = mConnection.getInputStream()) {
			return new String(mInput.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			// Runs even when reading throws, so no connection is left open between polls.
			mConnection.disconnect();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		sendInfo(INTENT_EXCEPTION, STATUS_ERROR);
		// Returning true marks the error as handled, so the player does not call onCompletion
		// afterwards.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendInfo(INTENT_STOP, STATUS_STOP);
	}

	private void releasePlayer() {
		if (mSongThread != null) {
			// The thread may be inside a download and finishes it before seeing the interrupt,
			// which the check in run covers.
			mSongThread.interrupt();
			mSongThread = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		// Releasing here stops the song thread, which would otherwise keep polling after the
		// service is gone.
		super.onDestroy();
		releasePlayer();
		stopForeground(STOP_FOREGROUND_REMOVE);
		isStartedPlay = false;
	}
}
