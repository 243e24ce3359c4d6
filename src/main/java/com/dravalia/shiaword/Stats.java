/*
 * Application subclass that opens the shared writable database once at process start and picks a
 * files directory, exposing both through static fields that the record classes read directly.
 */
package com.dravalia.shiaword;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravalia.shiaword.data.DatabaseHelper;

import java.io.File;

public class Stats extends Application {
	public static SQLiteDatabase database;
	public static boolean initialized = false;
	public static String appName = "Shiaword";
	public static String appDir = "";


	public static String getAppDir() {
		return appDir;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		Log.d("Shiaword", "Starting...");

		appName = this.getResources().getString(R.string.app_name);
		// getWritableDatabase creates the schema through DatabaseHelper on first run.
		database = (new DatabaseHelper(this)).getWritableDatabase();

		File directory = this.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so internal storage
		// is used instead.
		if (directory == null) {
			directory = this.getFilesDir();
		}
		appDir = directory.getAbsolutePath();
		Log.i("Shiaword", "appDir: " + appDir);
		if (!directory.exists()) {
			if (!directory.mkdir()) {
				Log.i("Shiaword", "Unable to create app directory");
			}
		}

	}

	@Override
	public void onTerminate() {

		super.onTerminate();

		Log.d("Shiaword", "Terminating...");

	}

}
