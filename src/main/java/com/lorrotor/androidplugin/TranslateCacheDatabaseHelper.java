/*
 * Caches message translations in a SQLite table with one row per message id and target language,
 * holding the translated text and the source language. getTranslateText reads a row back as a
 * pair. insertTranslateText replaces any existing row for the same message and language.
 */
package com.lorrotor.androidplugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

public class TranslateCacheDatabaseHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "translate_db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME_TRANSLATE = "translate_cache";


	/**
	 * Column names shared by the schema in onCreate and by the queries, so a rename must change
	 * only this interface.
	 */
	private interface TRANSLATE_COLOUM_NAME{
		String ID = "id";
		String MESSAGEID = "message_id";
		String TARGETLANGUAGE = "target_language";
		String TRANSLATETEXT = "translate_text";
		String SOURCELANGUAGE = "source_language";
	}

	public TranslateCacheDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+ TABLE_NAME_TRANSLATE +"("
				+ TRANSLATE_COLOUM_NAME.ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TRANSLATE_COLOUM_NAME.MESSAGEID +" INTEGER NOT NULL,"
				+ TRANSLATE_COLOUM_NAME.TARGETLANGUAGE +" TEXT NOT NULL,"
				+ TRANSLATE_COLOUM_NAME.TRANSLATETEXT +" TEXT,"
				+ TRANSLATE_COLOUM_NAME.SOURCELANGUAGE +" TEXT"
				+ ")");
		
		// This unique index on message_id and target_language is what lets CONFLICT_REPLACE in
		// insertTranslateText overwrite a row instead of adding a duplicate.
		db.execSQL("create unique index uk_translate on " + TABLE_NAME_TRANSLATE + "(" + TRANSLATE_COLOUM_NAME.MESSAGEID + ","
				+ TRANSLATE_COLOUM_NAME.TARGETLANGUAGE + ")");

	}

	/**
	 * Returns null when no row matches. Otherwise the pair's first element is the translated text
	 * and its second is the source language, and either may be null. The message id is bound as
	 * text, and SQLite's INTEGER column affinity converts it for the comparison. The limit "1"
	 * fetches at most one row.
	 */
	public Pair<String, String> getTranslateText(long messageID, String language){
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_TRANSLATE, new String[] {TRANSLATE_COLOUM_NAME.TRANSLATETEXT, TRANSLATE_COLOUM_NAME.SOURCELANGUAGE},
				TRANSLATE_COLOUM_NAME.MESSAGEID + "=? and "+ TRANSLATE_COLOUM_NAME.TARGETLANGUAGE+ "=?",
				new String[] {messageID+"", language},null,null,null,"1");
		Pair<String, String> pair = null;
		if (cursor.moveToNext()) {
			String translateText = cursor.getString(0);
			String sourceLanguage = cursor.getString(1);
			pair = new Pair<String, String>(translateText, sourceLanguage);
		}
		cursor.close();
		return pair;
	}

	public void insertTranslateText(long messageID, String targetLanguage, String translateText, String sourceLanguage){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues(4);
		contentValues.put(TRANSLATE_COLOUM_NAME.MESSAGEID, messageID);
		contentValues.put(TRANSLATE_COLOUM_NAME.TARGETLANGUAGE, targetLanguage);
		contentValues.put(TRANSLATE_COLOUM_NAME.TRANSLATETEXT, translateText);
		contentValues.put(TRANSLATE_COLOUM_NAME.SOURCELANGUAGE, sourceLanguage);
		// On conflict, REPLACE deletes the old row and inserts a new one, so the replacement gets
		// a fresh autoincrement id.
		db.insertWithOnConflict(TABLE_NAME_TRANSLATE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
