/*
 * Robolectric tests that drive the player screen in MainActivity from outside. They open the
 * activity, read which service intents it started or stopped through the shadow application, send
 * the same broadcasts PlayerService sends, and check the button icon, status texts, dialogs,
 * toasts and volume. The main looper is idled after each step, because startup work and broadcast
 * delivery queue on it and would not run otherwise. Some tests set the static
 * PlayerService.isStartedPlay directly, so tearDown clears it to keep it from carrying over into
 * the next test.
 */
package com.dranevik.myradio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranevik.myradio.MainActivity;
import com.dranevik.myradio.R;
import com.dranevik.myradio.constanst.IMyRadiosConstants;
import com.dranevik.stream.IStreamConstants;
import com.dranevik.stream.PlayerService;

@RunWith(RobolectricTestRunner.class)
public class FragmentStreamTest implements IMyRadiosConstants, IStreamConstants {

	private Application mApp;

	private ShadowApplication mShadowApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mShadowApp = shadowOf(mApp);
	}

	@After
	public void tearDown() {
		PlayerService.isStartedPlay = false;
	}

	private MainActivity open() {
		// setup runs the activity through create, start and resume; the idle then runs work they
		// posted, such as the automatic start of the stream.
		MainActivity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return mActivity;
	}

	private static void idle() {
		// The paused main looper runs queued tasks only when asked, so this flushes posted work
		// and pending broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(String action, String info) {
		// Sent through the application, so receivers registered by the screen get it; the idle
		// then delivers it.
		mApp.sendBroadcast(new Intent(action).putExtra(KEY_INFO, info));
		idle();
	}

	private static void assertIcon(MainActivity mActivity, int resId) {
		Button mButton = mActivity.findViewById(R.id.btn_play);
		// Drawables loaded from the same resource share one constant state, so this checks which
		// image the button shows without comparing pixels.
		assertSame(mActivity.getDrawable(resId).getConstantState(), mButton.getBackground().getConstantState());
	}

	private static String text(MainActivity mActivity, int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	@Test
	public void openingAutoPlaysTheStream() {
		MainActivity mActivity = open();
		// Takes the start from the queue; the other tests also take it first, so their later
		// checks see only new starts.
		Intent mIntent = mShadowApp.getNextStartedService();
		assertEquals(PlayerService.class.getName(), mIntent.getComponent().getClassName());
		assertEquals(URL_STREAM, mIntent.getStringExtra(KEY_URL_PLAY));
		assertEquals(URL_ROOT_STREAM, mIntent.getStringExtra(KEY_URL_ROOT_STREAM));
		assertEquals(TYPE_STREAM_AAC, mIntent.getIntExtra(KEY_TYPE_STREAM, 0));
		assertEquals(TYPE_SHOUT_CAST, mIntent.getIntExtra(KEY_SOURCE_STREAM, 0));
		// The default info is format_info_default filled in with the app name.
		assertEquals(String.format(mActivity.getString(R.string.format_info_default), mActivity.getString(R.string.app_name)),
				mIntent.getStringExtra(KEY_DEFAULT_INFO));
		// The pause icon shows right after the automatic start, before any broadcast arrives.
		assertIcon(mActivity, R.drawable.icon_pause);
	}

	@Test
	public void playButtonIgnoresPressesUntilPlayThenStops() {
		MainActivity mActivity = open();
		mShadowApp.getNextStartedService();
		Button mButton = mActivity.findViewById(R.id.btn_play);
		// With isStartedPlay false and no play broadcast yet, a click neither starts nor stops the
		// service.
		mButton.performClick();
		assertNull(mShadowApp.getNextStartedService());
		assertNull(mShadowApp.getNextStoppedService());

		// Sets the flag the service would set in onStartCommand, since no real service runs here.
		PlayerService.isStartedPlay = true;
		broadcast(INTENT_PLAY, STATUS_PLAY);
		mButton.performClick();
		assertEquals(PlayerService.class.getName(), mShadowApp.getNextStoppedService().getComponent().getClassName());
		assertIcon(mActivity, R.drawable.icon_play);
		// The status texts are the Spanish strings the user sees.
		assertEquals("Estado: Apagado", text(mActivity, R.id.tv_status));
	}

	@Test
	public void offlineShowsDialogAndStartsNothing() {
		ConnectivityManager mConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ApplicationUtils.isOnline returns false.
		shadowOf(mConnectivity).setActiveNetworkInfo(null);
		MainActivity mActivity = open();
		assertNull(mShadowApp.getNextStartedService());
		// The screen still sends a stop for the service when offline.
		assertEquals(PlayerService.class.getName(), mShadowApp.getNextStoppedService().getComponent().getClassName());
		// Counts the dialogs shown so far, so the click below can be checked to add exactly one
		// more.
		int mShown = ShadowDialog.getShownDialogs().size();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		mActivity.findViewById(R.id.btn_play).performClick();
		assertEquals(mShown + 1, ShadowDialog.getShownDialogs().size());
		assertNull(mShadowApp.getNextStartedService());
	}

	@Test
	public void seekBarFollowsAndSetsTheMusicVolume() {
		AudioManager mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		// The asserted numbers fit integer scaling against a maximum volume of 15: volume 7 gives
		// progress 7*100/15 = 46, and progress 60 gives 60*15/100 = 9.
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		MainActivity mActivity = open();
		SeekBar mSeekBar = mActivity.findViewById(R.id.seek_volumne);
		assertEquals(46, mSeekBar.getProgress());
		assertEquals(7, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Calls the listener directly, as a user drag would, with fromUser true.
		shadowOf(mSeekBar).getOnSeekBarChangeListener().onProgressChanged(mSeekBar, 60, true);
		assertEquals(9, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playerBroadcastsUpdateTheScreen() {
		MainActivity mActivity = open();
		mShadowApp.getNextStartedService();

		broadcast(INTENT_PLAY, STATUS_PLAY);
		assertEquals("Estado: En Vivo", text(mActivity, R.id.tv_status));

		// Buffering replaces the status line instead of adding a second one.
		broadcast(INTENT_BUFFERING, "40%");
		assertEquals("Buffering: 40%", text(mActivity, R.id.tv_status));

		broadcast(INTENT_UPDATE_SONG, "Artist - Song");
		assertEquals("Artist - Song", text(mActivity, R.id.tv_song));
		assertIcon(mActivity, R.drawable.icon_pause);

		// A stop broadcast resets the icon and also stops the service.
		broadcast(INTENT_STOP, STATUS_STOP);
		assertIcon(mActivity, R.drawable.icon_play);
		assertEquals("Estado: Apagado", text(mActivity, R.id.tv_status));
		assertEquals(PlayerService.class.getName(), mShadowApp.getNextStoppedService().getComponent().getClassName());

		// An error shows the channel error toast and stops the service as well.
		broadcast(INTENT_EXCEPTION, STATUS_ERROR);
		assertEquals("Estado: Error", text(mActivity, R.id.tv_status));
		assertEquals(mActivity.getString(R.string.title_channel_error), ShadowToast.getTextOfLatestToast());
		assertEquals(PlayerService.class.getName(), mShadowApp.getNextStoppedService().getComponent().getClassName());
	}
}
