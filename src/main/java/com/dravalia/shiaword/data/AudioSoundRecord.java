/*
 * Row model for the audiosound table: fields are filled either from an XML element's children or
 * from a cursor in COLUMNS order, and written back through DatabaseRecord's insert and update. The
 * duration is held as whole seconds. Lookups go through the shared database in Stats.
 */
package com.dravalia.shiaword.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dravalia.shiaword.Stats;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AudioSoundRecord extends DatabaseRecord {

	/**
	 * External identifier matched by loadByAid, separate from the row _id.
	 */
	long aid = 0;
	String title = "";
	String url = "";
	String localPath = "";
	long duration = 0;
	long stamp = 0;
	/**
	 * 1 marks a row as active; queryActive selects only those.
	 */
	int status = 0;

	/**
	 * loadFromCursor reads by position, so any cursor passed to it must return these columns in
	 * this order.
	 */
	static String[] COLUMNS = new String[] {
		"_id",
		"aid",
		"title",
		"url",
		"local",
		"duration",
		"stamp",
		"status"
	};

	public AudioSoundRecord() {
		super("audiosound", "_id", COLUMNS);
	}

	public long getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public int getStatus() {
		return status;
	}

	@Override
	protected ContentValues toContentValues() {
		
		// _id is left out, so an insert gets a new row id and an update keeps the existing one.
		ContentValues values = new ContentValues();
		
		values.put("aid", this.aid);
		values.put("title", this.title);
		values.put("url", this.url);
		values.put("local", this.localPath);
		values.put("duration", this.duration);
		values.put("stamp", this.stamp);
		values.put("status", this.status);

		return values;
	}

	public final void loadFromCursor(Cursor cursor) {
		
		// Indexes 0 to 7 follow COLUMNS.
		id = cursor.getLong(0);
		aid = cursor.getLong(1);
		title = cursor.getString(2);
		url = cursor.getString(3);
		localPath = cursor.getString(4);
		duration = cursor.getLong(5);
		stamp = cursor.getLong(6);
		status = cursor.getInt(7);
	}

	public void setTitle(String value) {
		title = value;
	}
	
	public void setUrl(String value) {
		url = value;
	}
	
	public void setLocalPath(String value) {
		localPath = value;
	}
	
	public void setDuration(long value) {
		duration = value;
	}
	
	public void markActive() {
		status = 1;
	}

	public final void loadFromXml(Node node) {
		
		// Time parts default to 0 when their element is absent.
		int hour = 0, minute = 0, second = 0;
		NodeList nodes = node.getChildNodes();
		
	    // item returns null for the index equal to the length, and the null check skips it;
	    // non-element children such as whitespace text fail the type check.
	    for (int i = 0; i <= nodes.getLength(); i++ ) {
	    	
	        Node entry = nodes.item(i);
	        if (entry == null)
	        	continue;
	        if (entry.getNodeType() == Node.ELEMENT_NODE) {
		        String field = entry.getNodeName();
		        // A non-numeric value throws NumberFormatException out of this method after
		        // earlier fields were already assigned.
		        if (field.equals("aid")) {
		        	aid = Long.parseLong(entry.getTextContent());
		        } else if (field.equals("audio_title")) {
		        	title = entry.getTextContent();
		        } else if (field.equals("audio_file")) {
		        	url = entry.getTextContent();
		        } else if (field.equals("audio_hour")) {
		        	hour = Integer.parseInt(entry.getTextContent());
		        } else if (field.equals("audio_minute")) {
		        	minute = Integer.parseInt(entry.getTextContent());
		        } else if (field.equals("audio_second")) {
		        	second = Integer.parseInt(entry.getTextContent());
				}
		        // Recomputed after every element, so the last pass holds all three parts: 1 h 2
		        // min 3 s gives 3600 + 120 + 3 = 3723.
		        duration = 60 * 60 * hour + 60 * minute + second;
	        }
	    }
	}

	public static Cursor queryActive() {
		
		Log.i("AudioSound", "Loading table " + "audiosound" + " by status = 1");
		// The caller owns the returned cursor and must close it.
		return Stats.database.query("audiosound", COLUMNS, "status=1", null, null, null, "_id ASC", null);
	}

	public boolean loadByAid(long value) {
		
		Cursor cursor = null;

		try {
			// Only the first matching row is loaded; true is returned only when a row was found,
			// and errors are logged and reported as false.
			cursor = Stats.database.query(true, tableName, columns, "aid=" + value, null, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				loadFromCursor(cursor);
				cursor.close();
				return true;
			}
		} catch (Exception exception) {
			Log.i("AudioSound", "Exception: " + exception.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}

	@Override
	public String toString() {
		
		return "id: " + id + " aid: " + aid + " title: " + title
				+ " url: " + url + " local: " + localPath
				+ " duration: " + duration + " stamp: " + stamp 
				+ " status: " + status;
	}
}
