/*
 * Keeps at most one saved login in the local userinfo table. addUser replaces all rows, getUser
 * reads the first row or returns null, and ClearLoginInfo empties the table. BllUser delegates to
 * these methods.
 */
package com.velbevan.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.dbutility.MyDatabaseHelper;
import com.velbevan.model.UserInfo;

public class DalUser {
	private Context context;
	private MyDatabaseHelper db;
	
	public void addUser(String name,String password){
		SQLiteDatabase dbWriter = db.getWritableDatabase();
		
		// Deleting first keeps a single stored user.
		dbWriter.execSQL("delete from userinfo");
		
		String sql = "insert into userinfo values(?,?)";
		String[] parmArr = new String[]{
			name,password
		};
		dbWriter.execSQL(sql,parmArr);
		dbWriter.close();
	}
	
	public UserInfo getUser(){
		SQLiteDatabase dbReader = db.getReadableDatabase();
		String sql = "select * from userinfo";
		Cursor cursor = dbReader.rawQuery(sql, null);
		UserInfo user = null;
		if(cursor.moveToNext()) {
			user = new UserInfo();
			// Columns are read by position, matching the name-then-password order of the insert.
			user.setName(cursor.getString(0));
			user.setPassword(cursor.getString(1));
		}
		cursor.close();
		dbReader.close();
		return user;
	}

	public DalUser(Context context){
		this.context = context;
		this.db = new MyDatabaseHelper(context);
	}
	
	public void ClearLoginInfo(){
		SQLiteDatabase dbWriter = db.getWritableDatabase();
		dbWriter.execSQL("delete from userinfo");
		dbWriter.close();
	}
	
}
