/*
 * Reads and writes name/value settings in the local systemsetup table, opening and closing a
 * database handle on every call.
 */
package com.velbevan.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.dbutility.MyDatabaseHelper;

public class DalSystemSetup {
	
	private Context context;
	private MyDatabaseHelper db;
	
	public DalSystemSetup(Context context){
		this.context = context;
		db = new MyDatabaseHelper(context);
	}
	
	public String getSetup(String key){
		String result = null;
		SQLiteDatabase dbReader = db.getReadableDatabase();
		Cursor cursor = dbReader.rawQuery("select [value] from systemsetup where [name]=?", new String[]{key});
		// Only the first matching row is read; if no row has the key, null is returned.
		if(cursor.moveToNext()){
			result = cursor.getString(0);
		}
		cursor.close();
		dbReader.close();
		return result;
		
	}
	
	public void setSetup(String key,String value){
		SQLiteDatabase dbWriter = db.getWritableDatabase();
		// Updates an existing row only; a name with no row writes nothing.
		String sql = "update systemsetup set [value]=? where [name]=?" ;
		Object[] parmArr = new Object[]{value,key};
		dbWriter.execSQL(sql,parmArr);
		dbWriter.close();
	}
	
}
