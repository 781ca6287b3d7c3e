/*
 * Runs PlayerService under Robolectric, with ShadowMediaPlayer simulating playback and a local
 * HttpServer serving a Shoutcast and an Icecast status page. A receiver registered in setUp
 * records every broadcast the service sends in mReceived. Song titles come from a background
 * thread, so await alternates idling the main looper with real sleeps until the wanted action
 * appears. Every started service is kept so tearDown can destroy it, which ends its song thread
 * before the server stops.
 */
package com.dranevik.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest implements IStreamConstants {

	/**
	 * Known only to ShadowMediaPlayer; nothing fetches it over the network.
	 */
	private static final String URL_PLAY = "http://127.0.0.1/stream";

	private static final String DEFAULT_INFO = "Escuchas MyRadio";

	/**
	 * Filled by the receiver on the main looper; start clears it, so await sees only the newest
	 * service's broadcasts.
	 */
	private final List<Intent> mReceived = new ArrayList<>();

	private final List<ServiceController<PlayerService>> mServices = new ArrayList<>();

	private HttpServer mServer;

	private String mUrlServer;

	@Before
	public void setUp() throws IOException {
		IntentFilter mFilter = new IntentFilter();
		for (String action : new String[] { INTENT_PLAY, INTENT_STOP, INTENT_EXCEPTION, INTENT_BUFFERING, INTENT_UPDATE_SONG }) {
			mFilter.addAction(action);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				mReceived.add(intent);
			}
		}, mFilter);
		// A ten-minute clip with no preparation delay, so prepareAsync completes as soon as the
		// looper is idled.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL_PLAY), new ShadowMediaPlayer.MediaInfo(600000, 0));

		// Port 0 lets the system pick a free port, read back below for mUrlServer.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/7.html", exchange -> {
			// Answers 403 to any client not presenting a browser user agent, which checks that the
			// service sends USER_AGENT.
			boolean isBrowser = exchange.getRequestHeaders().getFirst("User-Agent").startsWith("Mozilla/");
			// The title contains a comma, which checks the seven-field split limit.
			reply(exchange, isBrowser ? 200 : 403, "<html><body>12,1,40,500,9,128,Artist - Song, Live</body></html>");
		});
		// The first source has no title, so the service must move on to the second.
		mServer.createContext("/ice/status-json.xsl", exchange -> reply(exchange, 200,
				"{\"icestats\":{\"source\":[{\"listeners\":3},{\"title\":\"Ice Song\"}]}}"));
		mServer.start();
		mUrlServer = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		for (ServiceController<PlayerService> mService : mServices) {
			mService.destroy();
		}
		mServer.stop(0);
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] mBytes = body.getBytes(StandardCharsets.UTF_8);
		// Sends the exact length, so the client reads the whole body and stops.
		exchange.sendResponseHeaders(code, mBytes.length);
		try (OutputStream mOut = exchange.getResponseBody()) {
			mOut.write(mBytes);
		}
	}

	/** Starts the service with the extras that FragmentStream puts in its intent. */
	private ServiceController<PlayerService> start(String urlPlay, String urlRoot, int source) {
		mReceived.clear();
		Intent mIntent = new Intent(RuntimeEnvironment.getApplication(), PlayerService.class);
		mIntent.putExtra(KEY_URL_PLAY, urlPlay);
		mIntent.putExtra(KEY_URL_ROOT_STREAM, urlRoot);
		mIntent.putExtra(KEY_TYPE_STREAM, TYPE_STREAM_AAC);
		mIntent.putExtra(KEY_SOURCE_STREAM, source);
		mIntent.putExtra(KEY_DEFAULT_INFO, DEFAULT_INFO);
		// Builds a new service instance for every call; flags 0 and start id 1.
		ServiceController<PlayerService> mService = Robolectric.buildService(PlayerService.class, mIntent).create().startCommand(0, 1);
		mServices.add(mService);
		return mService;
	}

	/** The KEY_INFO of the first broadcast with this action, waiting for the song thread. */
	private String await(String action) throws InterruptedException {
		// Up to 200 rounds of 25 ms looper time plus 25 ms of real sleep: about 5 seconds of real
		// time before giving up.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			for (Intent mIntent : mReceived) {
				if (mIntent.getAction().equals(action)) {
					return mIntent.getStringExtra(KEY_INFO);
				}
			}
			// Idling the looper does not run the song thread, so a real sleep gives it time to
			// download and broadcast.
			Thread.sleep(25);
		}
		// fail throws, so the return below is never reached.
		fail("no broadcast " + action);
		return null;
	}

	@Test
	public void startPlaysAndDestroyEnds() throws InterruptedException {
		// With a null root and no cast source, readSong downloads nothing and returns the default
		// info.
		ServiceController<PlayerService> mService = start(URL_PLAY, null, TYPE_NONE_CAST);
		assertEquals(STATUS_PLAY, await(INTENT_PLAY));
		assertTrue(PlayerService.isStartedPlay);
		assertEquals(DEFAULT_INFO, await(INTENT_UPDATE_SONG));

		mService.destroy();
		assertFalse(PlayerService.isStartedPlay);
	}

	@Test
	public void playerErrorsBroadcastException() throws InterruptedException {
		String mUrlBroken = "http://127.0.0.1/broken";
		ShadowMediaPlayer.MediaInfo mInfo = new ShadowMediaPlayer.MediaInfo(600000, 0);
		// Makes the player report error 1 with extra 0 at 100 ms into playback, after prepare has
		// succeeded.
		mInfo.scheduleErrorAtOffset(100, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mUrlBroken), mInfo);
		start(mUrlBroken, null, TYPE_NONE_CAST);
		assertEquals(STATUS_ERROR, await(INTENT_EXCEPTION));

		String mUrlMissing = "http://127.0.0.1/missing";
		// Makes setDataSource throw, which reaches the catch in onStartCommand.
		ShadowMediaPlayer.addException(DataSource.toDataSource(mUrlMissing), new IOException("no source"));
		start(mUrlMissing, null, TYPE_NONE_CAST);
		assertEquals(STATUS_ERROR, await(INTENT_EXCEPTION));
	}

	@Test
	public void nowPlayingReadsTheServersTitle() throws InterruptedException {
		start(URL_PLAY, mUrlServer, TYPE_SHOUT_CAST);
		assertEquals("Artist - Song, Live", await(INTENT_UPDATE_SONG));

		start(URL_PLAY, mUrlServer + "ice/", TYPE_ICE_CAST);
		assertEquals("Ice Song", await(INTENT_UPDATE_SONG));

		// No context matches /none/7.html, so the server answers 404 and the service falls back to
		// the default info.
		start(URL_PLAY, mUrlServer + "none/", TYPE_SHOUT_CAST);
		assertEquals(DEFAULT_INFO, await(INTENT_UPDATE_SONG));
	}
}
