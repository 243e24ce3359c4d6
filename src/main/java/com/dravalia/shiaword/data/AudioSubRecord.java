/*
 * Row model for the audiosub table, rows identified by the pair aid and asid and holding a seek
 * offset in seconds. Loading mirrors AudioSoundRecord, from XML child elements or from a cursor in
 * COLUMNS order, with writes going through DatabaseRecord. Static and instance queries list rows
 * by aid, match one pair or search titles in the shared database.
 */
package com.dravalia.shiaword.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dravalia.shiaword.Stats;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AudioSubRecord extends DatabaseRecord {

	long aid = 0;
	/**
	 * Matched together with aid by loadByAidAndAsid.
	 */
	long asid = 0;
	String title = "";
	/**
	 * Offset in whole seconds, built from the hour, minute and second elements.
	 */
	long seek = 0;
	long stamp = 0;

	static String[] COLUMNS = new String[] {
		"_id",
		"aid",
		"asid",
		"title",
		"seek",
		"stamp"
	};
	
	public AudioSubRecord() {
		super("audiosub", "_id", COLUMNS);
	}

	public long getAid() {
		return aid;
	}

	public long getAsid() {
		return asid;
	}

	public String getTitle() {
		return title;
	}

	public long getSeek() {
		return seek;
	}

	@Override
	protected ContentValues toContentValues() {
		
		ContentValues values = new ContentValues();
		
		values.put("aid", this.aid);
		values.put("asid", this.asid);
		values.put("title", this.title);
		values.put("seek", this.seek);
		values.put("stamp", this.stamp);

		return values;
	}
	
	public void setTitle(String value) {
		title = value;
	}

	public void setSeek(long value) {
		seek = value;
	}

	/**
	 * searchByTitle's SELECT * only lines up with these indexes if the table declares its columns
	 * in COLUMNS order.
	 */
	public final void loadFromCursor(Cursor cursor) {
		
		id = cursor.getLong(0);
		aid = cursor.getLong(1);
		asid = cursor.getLong(2);
		title = cursor.getString(3);
		seek = cursor.getLong(4);
		stamp = cursor.getLong(5);
	}

	public final void loadFromXml(Node node) {
		
		int hour = 0, minute = 0, second = 0;
		NodeList nodes = node.getChildNodes();
		
	    // The extra pass at the length gets null from item and is skipped.
	    for (int i = 0; i <= nodes.getLength(); i++ ) {

	        Node entry = nodes.item(i);
	        if (entry == null)
	        	continue;
	        if (entry.getNodeType() == Node.ELEMENT_NODE) {
		        String field = entry.getNodeName();
		        if (field.equals("aid")) {
		        	aid = Long.parseLong(entry.getTextContent());
		        } else if (field.equals("asid")) {
		        	asid = Long.parseLong(entry.getTextContent());
		        } else if (field.equals("sa_title1")) {
		        	title = entry.getTextContent();
		        } else if (field.equals("sa_hour")) {
		        	hour = Integer.parseInt(entry.getTextContent());
		        } else if (field.equals("sa_minute")) {
		        	minute = Integer.parseInt(entry.getTextContent());
				} else if (field.equals("sa_second")) {
					second = Integer.parseInt(entry.getTextContent());
				}
	        }
	    }
	    // Computed once after the loop: 0 h 5 min 30 s gives 330.
	    seek = hour * 60 * 60 + minute * 60 + second;
	}

	public boolean loadByAidAndAsid(long newAid, long newAsid) {
		
		Cursor cursor = null;

		try {
			// Both ids go into the selection; only the first match is loaded, and false means no
			// match or an error.
			cursor = Stats.database.query(true, tableName, columns, "aid=" + newAid + " AND asid=" + newAsid, null, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				loadFromCursor(cursor);
				cursor.close();
				return true;
			}
		} catch (Exception exception) {
			Log.i("AudioSub", "Exception: " + exception.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}

	public static Cursor queryByAid(long aid) {
		
		// Rows come back ordered by asid within the given aid; the caller closes the cursor.
		return Stats.database.query("audiosub", COLUMNS, "aid=" + aid, null, null, null, "asid ASC", null);
	}

	public Cursor searchByTitle(String value) {
		
		StringBuilder query = new StringBuilder("SELECT * FROM ");
		query.append(tableName);
        query.append(" WHERE title LIKE ? ORDER BY aid ASC");

        String[] args = new String[1];
        // Wildcards on both sides match the value anywhere in the title, so "dua" becomes "%dua%";
        // it is bound as an argument, so quotes in it need no escaping.
        args[0] = "%" + value + "%";
        
        return Stats.database.rawQuery(query.toString(), args);
	}

	@Override
	public String toString() {
		
		// Splits seek back into parts: 3723 gives hour 1, minute 2, second 3.
		return "aid: " + aid + " asid: " + asid + " title: " + title
				+ " hour: " + seek / 3600 + " minute: " + (seek / 60) % 60
				+ " second: " + seek % 60 + " stamp: " + stamp;
	}

	@Override
	public final Cursor queryAll() {
		
		// Overrides the base query to sort by aid.
		return Stats.database.query("audiosub", COLUMNS, null, null, null, null, "aid ASC");
	}
}
