/*
 * Shows the sub-sections of the active audio in a list and drives the playback service with
 * start-service intents. onCreate loads the first active audio row, then lists the sub rows that
 * share its aid, and registers the activity with the service through a static setter. onDestroy
 * clears that setter. List clicks send a seek, and the pause and stop buttons send their own
 * actions. Every intent carries the audio's URL and a time. The service reports back through
 * updateProgress, which hands the work to the UI thread.
 */
package com.dravalia.shiaword.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dravalia.shiaword.R;
import com.dravalia.shiaword.ShiawordService;
import com.dravalia.shiaword.data.AudioSoundRecord;
import com.dravalia.shiaword.data.AudioSubRecord;

public class SubMain extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Filled from the active row in onCreate; its aid selects the listed sections and its URL goes
	 * into every command.
	 */
	private final AudioSoundRecord audio = new AudioSoundRecord();
	private ProgressBar progressBar;
	private TextView positionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_main);
		progressBar = findViewById(R.id.progress);
		positionText = findViewById(R.id.position);
		findViewById(R.id.pause).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);

		Cursor active = AudioSoundRecord.queryActive();
		// With no active row, the audio keeps its unloaded state and its aid is still used for the
		// sub query below.
		if (active.moveToFirst()) {
			audio.loadFromCursor(active);
		}
		// Only the first active row is read, so the cursor can be closed at once.
		active.close();
		ListView list = findViewById(R.id.subs);
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				AudioSubRecord.queryByAid(audio.getAid()), new String[] { "title" }, new int[] { android.R.id.text1 }, 0));
		list.setOnItemClickListener(this);

		// The service pushes progress to this activity while it is registered; onDestroy must undo
		// this.
		ShiawordService.setMainActivity(this);
	}

	@Override
	protected void onDestroy() {
		ShiawordService.setMainActivity(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AudioSubRecord sub = new AudioSubRecord();
		sub.loadFromCursor((Cursor) parent.getItemAtPosition(position));
		// The seek value is whole seconds, for example 1 min 2 s gives 62, and it is narrowed to
		// int for the TIME extra.
		command("com.miciniti.shiaword.INTENT_SEEK", (int) sub.getSeek());
	}

	@Override
	public void onClick(View view) {
		// Any clicked view other than pause is taken as stop, and neither sends a time.
		command(view.getId() == R.id.pause ? "com.miciniti.shiaword.INTENT_PAUSE" : "com.miciniti.shiaword.INTENT_STOP", 0);
	}

	private void command(String action, int time) {
		// An explicit component plus an action, so the service gets the action through
		// onStartCommand.
		Intent intent = new Intent(action, null, this, ShiawordService.class);
		intent.putExtra("com.miciniti.shiaword.URL", audio.getUrl());
		intent.putExtra("com.miciniti.shiaword.TIME", time);
		startService(intent);
	}

	/**
	 * Time and total are milliseconds and may arrive off the UI thread, so the views are touched
	 * only inside runOnUiThread; 62000 of 3723000 shows "1:02 / 62:03".
	 */
	public void updateProgress(final int time, final int total) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setMax(total);
				progressBar.setProgress(time);
				positionText.setText(minutes(time) + " / " + minutes(total));
			}
		});
	}

	/**
	 * Integer division drops partial seconds and there is no hour field, so 3723000 ms gives 3723
	 * s, shown as "62:03"; the seconds are zero-padded to two digits.
	 */
	private static String minutes(int millis) {
		int seconds = millis / 1000;
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}
}
