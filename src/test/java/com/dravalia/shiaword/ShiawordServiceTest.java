/*
 * Robolectric tests drive ShiawordService through start-command intents carrying URL and TIME
 * extras, against a shadow media player registered for that URL. The service works on its own
 * threads, so most checks poll with await, which also drains the main looper where player
 * callbacks are posted. Results are read from the player's playing position and from the
 * broadcasts the application recorded. Each test gets a freshly created service in setUp,
 * destroyed in tearDown.
 */
package com.dravalia.shiaword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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

@RunWith(RobolectricTestRunner.class)
public class ShiawordServiceTest {
	public static final String URL = "http://localhost/lecture.mp3";
	/**
	 * Milliseconds, 1 h 2 min 3 s; SubMainTest formats it as "62:03".
	 */
	public static final int DURATION = 3723000;

	/**
	 * Duration and a preparation delay of 0, so the shadow player prepares without a simulated
	 * wait.
	 */
	private final ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
	private ServiceController<ShiawordService> controller;
	private ShiawordService service;

	@Before
	public void setUp() {
		// Registered before the service exists so the player finds media info when its data source
		// is set to URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), stream);
		controller = Robolectric.buildService(ShiawordService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** Waits, a bounded time, for what the service's own threads do; the main looper runs meanwhile. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s, before the assertion below fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void command(String action, int time) {
		Intent intent = new Intent("com.miciniti.shiaword." + action);
		intent.putExtra("com.miciniti.shiaword.URL", URL);
		intent.putExtra("com.miciniti.shiaword.TIME", time);
		// Flags 0 and start id 1; the controller delivers the intent to onStartCommand.
		controller.withIntent(intent).startCommand(0, 1);
	}

	private static Intent broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searches newest first so a repeated action yields its latest broadcast; null when none
		// was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().equals("com.miciniti.shiaword." + action)) {
				return sent.get(i);
			}
		}
		return null;
	}

	private int position() {
		MediaPlayer player = service.player;
		// -1 means no player or not playing, which keeps it distinct from a real position of 0.
		return player != null && player.isPlaying() ? player.getCurrentPosition() : -1;
	}

	@Test
	public void playStartsAtTimeAndBroadcastsDuration() throws Exception {
		command("INTENT_PLAY", 0);
		await(() -> position() == 0);
		// PLAY takes its time in milliseconds, and a second PLAY repositions the running player.
		command("INTENT_PLAY", 95000);
		await(() -> position() == 95000);
		Intent played = broadcast("INTENT_PLAY");
		assertEquals(95000, played.getIntExtra("com.miciniti.shiaword.TIME", -1));
		assertEquals(DURATION, played.getIntExtra("com.miciniti.shiaword.DURATION", -1));
	}

	@Test
	public void seekWhilePlayingMovesToSeconds() throws Exception {
		command("INTENT_PLAY", 0);
		await(() -> position() == 0);
		// SEEK takes seconds, 95 becoming 95000 ms; the position is asserted at once with no
		// await, so a seek while playing takes effect within the command.
		command("INTENT_SEEK", 95);
		assertEquals(95000, position());
		assertEquals(95, broadcast("INTENT_SEEK").getIntExtra("com.miciniti.shiaword.TIME", -1));
	}

	@Test
	public void seekWhileStoppedStartsPlayingAtSeconds() throws Exception {
		command("INTENT_SEEK", 95);
		await(() -> position() == 95000);
		// Starting playback from a seek sends no SEEK broadcast.
		assertNull(broadcast("INTENT_SEEK"));
	}

	@Test
	public void pauseBroadcastsPosition() throws Exception {
		command("INTENT_PLAY", 95000);
		await(() -> position() == 95000);
		command("INTENT_PAUSE", 0);
		assertFalse(service.player.isPlaying());
		assertEquals(95000, broadcast("INTENT_PAUSE").getIntExtra("com.miciniti.shiaword.TIME", -1));
	}

	@Test
	public void stopReleasesPlayer() throws Exception {
		command("INTENT_PLAY", 0);
		await(() -> position() == 0);
		command("INTENT_STOP", 0);
		await(() -> service.player == null && broadcast("INTENT_STOP") != null);
	}

	@Test
	public void endOfServiceReleasesPlayer() throws Exception {
		command("INTENT_PLAY", 0);
		await(() -> position() == 0);
		controller.destroy();
		await(() -> service.player == null && broadcast("INTENT_STOP") != null);
	}

	@Test
	public void streamErrorIsBroadcast() throws Exception {
		stream.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		command("INTENT_PLAY", 0);
		await(() -> position() == 0);
		// Moves the clock past the error scheduled 1000 ms into playback so the shadow fires it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("what: 1 extra: -1004", broadcast("INTENT_ERROR").getStringExtra("com.miciniti.shiaword.ERROR"));
	}

	@Test
	public void intentWithoutExtrasIsIgnored() throws Exception {
		controller.withIntent(new Intent("com.miciniti.shiaword.INTENT_PLAY")).startCommand(0, 1);
		// There is no state to poll for, so a fixed pause gives the service's threads time to act
		// before checking that nothing happened.
		Thread.sleep(200);
		assertNull(service.player);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
