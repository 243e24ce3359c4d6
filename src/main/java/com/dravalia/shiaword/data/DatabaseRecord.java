/*
 * Base for table rows: subclasses supply the table name, key column, column list and
 * toContentValues, and inherit insert, update by id and full-table queries against the static
 * database held in Stats.
 */
package com.dravalia.shiaword.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dravalia.shiaword.Stats;

abstract class DatabaseRecord {
	protected String logTag = "DatabaseObject";
	protected String tableName;
	protected String[] columns = new String[0];
	protected String idColumn = "_id";
	public long id;

	public DatabaseRecord(String table, String key, String[] newColumns) {
		
		tableName = table;
		idColumn = key;
		columns = newColumns;
		id = 0;
	}

	public Cursor queryAll() {
		
		Log.i(logTag, "Loading table " + tableName);
		return Stats.database.query(tableName, columns, null, null, null, null, null);
	}

	protected abstract ContentValues toContentValues();
	
	public final long insertRecord() {
		
		ContentValues values = toContentValues();
		// Returns the new row id, or -1 if the insert failed; the id field is not set from it.
		return Stats.database.insert(tableName, null, values);
	}

	public final boolean updateRecord() {
		
		ContentValues values = toContentValues();
		// Matches the key column against the current id and returns true only if at least one row
		// changed, so false when no row has that id.
		return (0 < Stats.database.update(tableName, values, idColumn + "=" + id, null));
	}

}
