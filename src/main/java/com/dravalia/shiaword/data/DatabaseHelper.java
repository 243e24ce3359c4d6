/*
 * Builds the SQLite schema on first open by reading SQL from an XML raw resource, running each
 * statement element's text through execSQL in document order. The database is version 1 of
 * shiaword.db; an upgrade drops the audiosound table and replays the same statements.
 */
package com.dravalia.shiaword.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravalia.shiaword.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "shiaword.db";

	protected Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//parse file
		try (InputStream input = this.context.getResources().openRawResource(R.raw.sql)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(input,null);
			NodeList nodes = document.getElementsByTagName("statement");
		    for (int i = 0; i < nodes.getLength(); i++ ) {
		        Node node = nodes.item(i);
		        // Only the first child node is read, so each statement's SQL must sit in a single
		        // text node.
		        Node textNode = node.getChildNodes().item(0);
		        String sql = textNode.getNodeValue();
				Log.i("Database", "SQL: " + sql);
		        db.execSQL(sql);
		    }
		} catch (Exception exception) {
			Log.i("Database", "onCreate Error: " + exception.toString());
			// Rethrowing passes the failure to the caller of getWritableDatabase rather than
			// opening the database as if creation succeeded.
			throw new RuntimeException(exception);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Database",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Only audiosound is dropped before the statements run again.
		db.execSQL("DROP TABLE IF EXISTS " + "audiosound");
		onCreate(db);
	}
}
