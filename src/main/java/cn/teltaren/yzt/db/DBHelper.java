/*
 * Defines the local SQLite schema through Android's SQLiteOpenHelper. It holds six tables: units,
 * subjects, sentences, stored mobile numbers, the word-king library and the per-child word
 * records. DBManager and KwordDBManager each build their own instance, so both work on the same
 * database file. A version change drops every table and rebuilds it empty, so no rows survive an
 * upgrade.
 */
package cn.teltaren.yzt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private  static  final String DATABASE_NAME = "yzt.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * which empties all six tables.
	 */
	private static final int DATABASE_VERSION = 7;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the file is first created and again from onUpgrade after the drops, so a new table
	 * must be added here and to the drop list below.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String unit = "CREATE TABLE unit(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "unit_id INTEGER,"
				+ "unit_num INTEGER,"
				+ "grade_level INTEGER,"
				+ "unit_title VARCHAR(32),"
				+ "unit_publisher_id INTEGER,"
				+ "module VARCHAR(32))";
		db.execSQL(unit);
		String subject = "CREATE TABLE subject(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "subject_id INTEGER,"
				+ "subject_title VARCHAR(32),"
				+ "courser_type INTEGER,"
				+ "unit_id INTEGER)";
		db.execSQL(subject);
		String sentence = "CREATE TABLE sentence(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER,"
				+ "subject_id INTEGER,"
				+ "courser_type INTEGER,"
				+ "conversation TEXT,"
				+ "author VARCHAR(32),"
				+ "audiourl VARCHAR(200),"
				+ "orderid INTEGER)";
		db.execSQL(sentence);
		
		String mobile = "CREATE TABLE mobile(_id INTEGER PRIMARY KEY AUTOINCREMENT,mobilenum VARCHAR(32))";
		db.execSQL(mobile);
		
		//单词王库表
		String kword_library = "CREATE TABLE kword_library(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id VARCHAR(32),grade_id INTEGER,word VARCHAR(32),wordcn VARCHAR(32),picurl VARCHAR(32),type INTEGER)";
		db.execSQL(kword_library);
		
		//用户单词库表
		String kword_user = "CREATE TABLE kword_user(kword_id VARCHAR(32),word_id INTEGER,child_id VARCHAR(32))";
		// kword_user has no primary key, so the same kword_id, word_id and child_id triple can be
		// stored more than once.
		db.execSQL(kword_user);
		
	}

	/**
	 * Both version numbers are ignored. DROP ... IF EXISTS keeps a missing table from failing the
	 * upgrade before onCreate rebuilds the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String unit = "DROP TABLE if exists unit";
		db.execSQL(unit);
		String subject = "DROP TABLE if exists subject";
		db.execSQL(subject);
		String sentence = "DROP TABLE if exists sentence";
		db.execSQL(sentence);
		
		//手机号码表
		String mobile = "DROP TABLE if exists mobile";
		db.execSQL(mobile);
		
		//单词王库表
		String kword_library = "DROP TABLE if exists kword_library";
		db.execSQL(kword_library);
		
		//用户单词库表
		String kword_user = "DROP TABLE if exists kword_user";
		db.execSQL(kword_user);
		
		onCreate(db);
	}

}
