/*
 * Robolectric tests of SubMain against a seeded database. One active audio with aid 7 and the
 * shared test URL has two sub-sections, inserted out of order, at 1:02 and 1:01. The tests check
 * the listing order, registration with ShiawordService, the intents sent by the list and buttons,
 * and progress text coming from a real service instance.
 */
package com.dravalia.shiaword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalia.shiaword.R;
import com.dravalia.shiaword.ShiawordService;
import com.dravalia.shiaword.ShiawordServiceTest;
import com.dravalia.shiaword.data.AudioSoundRecord;
import com.dravalia.shiaword.data.AudioSubRecord;
import com.dravalia.shiaword.data.DatabaseTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SubMainTest {
	private ActivityController<SubMain> controller;
	private SubMain activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AudioSoundRecord audio = new AudioSoundRecord();
		audio.loadFromXml(DatabaseTest.node("<audio><aid>7</aid><audio_file>" + ShiawordServiceTest.URL + "</audio_file></audio>"));
		// Only an active audio is picked up by SubMain's onCreate.
		audio.markActive();
		audio.insertRecord();
		// Inserted as 2 then 1, so the listed order must come from the query, not from insertion
		// order.
		for (int asid : new int[] { 2, 1 }) {
			AudioSubRecord sub = new AudioSubRecord();
			// Minute 1 and second asid give seeks of 61 and 62 seconds.
			sub.loadFromXml(DatabaseTest.node("<sub><aid>7</aid><asid>" + asid + "</asid><sa_title1>Part " + asid
					+ "</sa_title1><sa_minute>1</sa_minute><sa_second>" + asid + "</sa_second></sub>"));
			sub.insertRecord();
		}
		// setup() takes the activity through create, start and resume, so onCreate has run.
		controller = Robolectric.buildActivity(SubMain.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.subs);
	}

	private Intent nextService() {
		// Each call takes the next queued intent, so successive calls return the commands in the
		// order they were sent.
		return shadowOf(activity).getNextStartedService();
	}

	@Test
	public void listsActiveAudioAndRegistersWithService() {
		assertSame(activity, ShiawordService.mainActivity);
		assertEquals(2, list.getCount());
		// Creates the row views, which the ListView does not build on its own in the test.
		shadowOf(list).populateItems();
		assertEquals("Part 1", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Part 2", ((TextView) list.getChildAt(1)).getText().toString());
		controller.destroy();
		assertNull(ShiawordService.mainActivity);
	}

	@Test
	public void controlsStartService() {
		// Position 1 is "Part 2", asid 2, whose seek is 62.
		shadowOf(list).performItemClick(1);
		Intent seek = nextService();
		assertEquals("com.miciniti.shiaword.INTENT_SEEK", seek.getAction());
		assertEquals(ShiawordService.class.getName(), seek.getComponent().getClassName());
		assertEquals(ShiawordServiceTest.URL, seek.getStringExtra("com.miciniti.shiaword.URL"));
		assertEquals(62, seek.getIntExtra("com.miciniti.shiaword.TIME", -1));
		activity.findViewById(R.id.pause).performClick();
		assertEquals("com.miciniti.shiaword.INTENT_PAUSE", nextService().getAction());
		activity.findViewById(R.id.stop).performClick();
		assertEquals("com.miciniti.shiaword.INTENT_STOP", nextService().getAction());
	}

	@Test
	public void showsProgressWhilePlaying() throws Exception {
		// Registered here because this class does not run ShiawordServiceTest's setUp.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ShiawordServiceTest.URL),
				new ShadowMediaPlayer.MediaInfo(ShiawordServiceTest.DURATION, 0));
		shadowOf(list).performItemClick(1);
		// The service receives the activity's own seek intent; with nothing playing, a seek starts
		// playback at 62 s.
		ServiceController<ShiawordService> service = Robolectric.buildService(ShiawordService.class, nextService());
		service.create().startCommand(0, 1);
		TextView position = activity.findViewById(R.id.position);
		// 62000 ms of 3723000 ms, pushed to the registered activity and formatted by SubMain.
		ShiawordServiceTest.await(() -> position.getText().toString().equals("1:02 / 62:03"));
		// Destroying the service releases its player so it does not outlive the test.
		service.destroy();
	}
}
