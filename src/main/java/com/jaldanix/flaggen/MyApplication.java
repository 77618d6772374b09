/*
 * Keeps one lazily opened fry.db handle per process; every getMyDB call after the first returns
 * that same database.
 */
package com.jaldanix.flaggen;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class MyApplication extends Application {

	SQLiteDatabase myDB = null; 
	
	public SQLiteDatabase getMyDB() {
		if (myDB == null) {
			myDB = openOrCreateDatabase("fry.db", MODE_PRIVATE, null);
			return myDB;
		}
		else {
			return myDB;
		}
	}
}
