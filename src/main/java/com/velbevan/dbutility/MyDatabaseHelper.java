/*
 * Opens the local SQLite file my.db at schema version 1; on first creation it builds a user table
 * keyed by name and a name/value settings table, then seeds two settings to true.
 */
package com.velbevan.dbutility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	final String CREATE_TABLE_USERINFO = "create table userinfo ("
			+ "name varchar(50) not null primary key,"
			+ "password varchar(50) not null)";
	final String CREATE_TABLE_SYSTEM_SETUP = "create table systemsetup("
			+ "name varchar(50) not null primary key,"
			+ "[value] varchar(100) not null)";

	public MyDatabaseHelper(Context context) {
		super(context, "my.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USERINFO);
		db.execSQL(CREATE_TABLE_SYSTEM_SETUP);
		// Seeds run only when the file is first created, and the name primary key rejects a repeat
		// insert of the same setting.
		db.execSQL("insert into systemsetup values('savelogininfo','true')");
		db.execSQL("insert into systemsetup values('autologin','true')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
