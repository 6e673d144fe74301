/*
 * Keeps a short most-recent-first history of search queries in a separate SQLite database with a
 * single table of display text, query text and insertion time. init must run first because it
 * opens the db handle that the other methods use. insertSuggestion deletes any earlier row with
 * the same text, inserts a new timestamped row, then trims the table to the MAX_SUGGESTIONS newest
 * rows. The read methods return rows ordered by date, newest first.
 */
package com.dravoria.android.grocery.base.persistence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Singleton
public class SuggestionDatabaseManager {
	
	public static final String DB_SUGGESTION = "suggestions.db";
	public static final String TABLE_SUGGESTION = "suggestions";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_DISPLAY = "display";
	public static final String FIELD_QUERY = "query";
	public static final String FIELD_DATE = "date";
	public static final int MAX_SUGGESTIONS = 10;

	private SQLiteDatabase db;
	private SuggestionHelper suggestionHelper;
	@Inject
	private Logger log;

	
	public void init(Context context) {
		suggestionHelper = new SuggestionHelper(context, DB_SUGGESTION, null, 1);
		db = suggestionHelper.getWritableDatabase();
	}
	

	/**
	 * Returns -1 for null or blank input, otherwise the id from insert; the text is stored as
	 * given and is trimmed only for the blank check.
	 */
	public long insertSuggestion(String query) {
		long id = -1l;
		// in case the suggestion already exists delete it.
		if (query != null  &&  !StringUtil.isNullOrEmpty(query.trim())) {
			deleteExisiting(query);
			ContentValues values = new ContentValues();
			values.put(FIELD_DISPLAY, query);
			values.put(FIELD_QUERY, query);
			values.put(FIELD_DATE, new Date().getTime());
			
			id = db.insert(TABLE_SUGGESTION, null, values);
			maintainMaximum();
		}
		
		return id;
	}

	
	public Cursor getSuggestions() {
		// The empty selection adds no WHERE, so every row is returned.
		return db.query(TABLE_SUGGESTION, 
				new String[] {FIELD_ID, FIELD_DISPLAY}, 
				"", 
				null, null, null, 
				FIELD_DATE + " DESC");
	}
	
	
	public List<String> getSuggestionStrings() {
		List<String> items = new ArrayList<String>();
		
		Cursor c = getSuggestions();
		try {
			if (c.moveToFirst()) {
				do {
					String data = c.getString(c.getColumnIndex(FIELD_DISPLAY));
					items.add(data);
				} while(c.moveToNext());
			}
		} finally {
			c.close();
		}
		return items;
	}
	
	
	private void maintainMaximum() {
		// Keeps the rows whose _id is among the ten with the latest date; for example, with eleven
		// rows the oldest one is deleted.
		db.delete(TABLE_SUGGESTION, FIELD_ID + " NOT IN " + 
				"(SELECT " + FIELD_ID + " from " + TABLE_SUGGESTION + " " +
				"ORDER BY " + FIELD_DATE + " DESC LIMIT " + MAX_SUGGESTIONS + ")", null);
	}
	
	
	private void deleteExisiting(String query) {
		// sqlEscapeString quotes and escapes the text, so only rows whose display exactly matches
		// it are removed.
		db.delete(TABLE_SUGGESTION, FIELD_DISPLAY + " = " + DatabaseUtils.sqlEscapeString(query), null);
	}
	
	
	public void clearSuggestions() {
		// An empty where clause deletes every row.
		db.delete(TABLE_SUGGESTION, "", null);
	}
	
	
	
	private class SuggestionHelper extends SQLiteOpenHelper {

		public SuggestionHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_SUGGESTION + " (" +
					"_id integer primary key autoincrement, " +
					"display text," +
					"query text," +
					"date numeric" +
					");");
			log.d(SuggestionDatabaseManager.this.getClass(), "DB CREATED");				
		}

		/**
		 * The helper is always opened with version 1, so this is not called.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
}
