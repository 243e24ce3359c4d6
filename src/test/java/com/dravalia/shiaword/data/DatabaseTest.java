/*
 * Robolectric tests of the database layer. They check that app start opens an empty database and
 * makes the app directory, and that a failing schema creation is rolled back so a later helper can
 * create the schema again. They also cover AudioSoundRecord and AudioSubRecord: loading from XML
 * nodes, inserting, querying, updating and searching. The node helper turns an XML string into its
 * root element and is also used by SubMainTest.
 */
package com.dravalia.shiaword.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dravalia.shiaword.R;
import com.dravalia.shiaword.Stats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Parses the string and returns its document element; malformed XML throws.
	 */
	public static Node node(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void appStartCreatesDatabaseAndDirectory() {
		// The test application is Stats, whose statics are already set when a test starts.
		Stats app = (Stats) RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.app_name), Stats.appName);
		assertTrue(Stats.database.getPath().endsWith("shiaword.db"));
		assertEquals(0, DatabaseUtils.queryNumEntries(Stats.database, "audiosound"));
		assertEquals(0, DatabaseUtils.queryNumEntries(Stats.database, "audiosub"));
		assertTrue(new File(Stats.getAppDir()).isDirectory());
	}

	@Test
	public void failedCreationIsRolledBackAndRetried() {
		Context app = RuntimeEnvironment.getApplication();
		Resources real = app.getResources();
		// Returns the same schema for any raw resource id: one valid statement followed by an
		// incomplete "CREATE" that fails.
		Resources malformed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream("<sql><statement>CREATE TABLE audiosound (id)</statement><statement>CREATE</statement></sql>".getBytes());
			}
		};
		// Closing and deleting forces the next helper to run schema creation from scratch.
		Stats.database.close();
		app.deleteDatabase("shiaword.db");
		// The helper builds its schema when the database is first opened, so the bad statement
		// surfaces here as a RuntimeException.
		assertThrows(RuntimeException.class, () -> new DatabaseHelper(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return malformed;
			}
		}).getWritableDatabase());
		// Because creation runs in a transaction, the failed attempt leaves no table or version
		// behind, so a helper with real resources creates the full schema, with an empty audiosub.
		assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getWritableDatabase(), "audiosub"));
	}

	@Test
	public void audioCatalogue() throws Exception {
		AudioSoundRecord audio = new AudioSoundRecord();
		audio.loadFromXml(node("<audio><aid>7</aid><audio_title>Lecture</audio_title><audio_file>http://localhost/7.mp3</audio_file>"
				+ "<audio_hour>1</audio_hour><audio_minute>2</audio_minute><audio_second>3</audio_second></audio>"));
		// 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 seconds.
		assertEquals(3723, audio.getDuration());
		audio.insertRecord();

		AudioSoundRecord stored = new AudioSoundRecord();
		assertTrue(stored.loadByAid(7));
		assertEquals("http://localhost/7.mp3", stored.getUrl());
		// A newly inserted audio is not active.
		assertEquals(0, AudioSoundRecord.queryActive().getCount());
		stored.setTitle("Renamed");
		stored.markActive();
		assertTrue(stored.updateRecord());

		Cursor active = AudioSoundRecord.queryActive();
		assertTrue(active.moveToFirst());
		audio.loadFromCursor(active);
		assertEquals("Renamed", audio.getTitle());
		// markActive is stored as status 1.
		assertEquals(1, audio.getStatus());
		assertEquals(1, audio.queryAll().getCount());
		// Loading an aid that has no row returns false.
		assertFalse(new AudioSoundRecord().loadByAid(8));
	}

	@Test
	public void subSections() throws Exception {
		// Inserted out of order so the ordering by asid has to come from queryByAid.
		for (int asid : new int[] { 3, 1, 2 }) {
			AudioSubRecord sub = new AudioSubRecord();
			sub.loadFromXml(node("<sub><aid>7</aid><asid>" + asid + "</asid><sa_title1>Part " + asid + "</sa_title1>"
					+ "<sa_hour>1</sa_hour><sa_minute>1</sa_minute><sa_second>" + asid + "</sa_second></sub>"));
			sub.insertRecord();
		}
		AudioSubRecord other = new AudioSubRecord();
		// Belongs to aid 8, so queryByAid(7) must leave it out.
		other.loadFromXml(node("<sub><aid>8</aid><asid>1</asid><sa_title1>Other</sa_title1></sub>"));
		other.insertRecord();

		Cursor subs = AudioSubRecord.queryByAid(7);
		AudioSubRecord sub = new AudioSubRecord();
		for (int asid = 1; asid <= 3; asid++) {
			assertTrue(subs.moveToNext());
			sub.loadFromCursor(subs);
			assertEquals(asid, sub.getAsid());
			// 1 h 1 min plus asid seconds gives 3660 + asid, for example 3662 for asid 2.
			assertEquals(3660 + asid, sub.getSeek());
		}
		assertFalse(subs.moveToNext());

		assertTrue(sub.loadByAidAndAsid(7, 2));
		assertEquals("Part 2", sub.getTitle());
		sub.setSeek(5);
		assertTrue(sub.updateRecord());
		assertTrue(sub.loadByAidAndAsid(7, 2));
		assertEquals(5, sub.getSeek());
		// Aid 8 has no asid 2, so the load reports false.
		assertFalse(sub.loadByAidAndAsid(8, 2));

		// The title is matched as a substring: "art 3" finds only "Part 3".
		Cursor found = sub.searchByTitle("art 3");
		assertTrue(found.moveToFirst());
		assertEquals(1, found.getCount());
		assertEquals("Part 3", found.getString(found.getColumnIndex("title")));
		// queryAll spans both aids: three rows for aid 7 and one for aid 8.
		assertEquals(4, sub.queryAll().getCount());
	}
}
