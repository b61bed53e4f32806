/*
 * Describes the SQLite database ads_service_db with three tables, ads, statistics and countries,
 * and exposes their names and columns as constants for other code. onCreate builds all three
 * tables when the database is first created. onUpgrade is empty, so raising DB_VERSION leaves the
 * existing tables as they are.
 */
package com.taltarel.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AndroidOpenDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "ads_service_db";

	/**
	 * Android compares this number with the stored version to decide whether onUpgrade runs on an
	 * existing database.
	 */
	public static final int DB_VERSION = 1;

	public static final String TABLE_NAME_ADS = "ads";
	public static final String TABLE_NAME_STATISTICS = "statistics";
	public static final String TABLE_NAME_countries = "countries";
	// ads table columns
	public static final String COLUMN_ADS_id = "id";
	public static final String COLUMN_ADS_package = "package";
	public static final String COLUMN_ADS_ads_type = "ads_type";
	public static final String COLUMN_ADS_used = "used";
	public static final String COLUMN_ADS_priority = "priority";
	public static final String COLUMN_ADS_title_en = "title_en";
	public static final String COLUMN_ADS_title_ar = "title_ar";
	public static final String COLUMN_ADS_image = "image";

	public static final String COLUMN_countries_id = "id";
	public static final String COLUMN_countries_country = "country";

	public static final String COLUMN_STATISTICS_id = "id";
	public static final String COLUMN_STATISTICS_impression = "impression";
	public static final String COLUMN_STATISTICS_click = "click";
	public static final String COLUMN_STATISTICS_install = "install";

	// create table
	String sqlQueryToCreateAdsTable = "create table if not exists "
			+ TABLE_NAME_ADS + " ( " + COLUMN_ADS_id
			+ " integer primary key autoincrement, "
			+ COLUMN_ADS_package + " VARCHAR( 100 ) not null, "
			+ COLUMN_ADS_ads_type + " VARCHAR( 10 ) not null, "
			+ COLUMN_ADS_used + " VARCHAR( 1 ) not null, "
			+ COLUMN_ADS_priority + " VARCHAR( 5 ) not null, "
			+ COLUMN_ADS_title_en + " VARCHAR( 30 ) not null, "
			+ COLUMN_ADS_title_ar + " VARCHAR( 30 ) not null, "
			+ COLUMN_ADS_image + " TEXT );";

	/**
	 * The id here is a plain integer, not a key, so several rows may share one id.
	 */
	String sqlQueryToCreateStatisticsTable = "create table if not exists "
			+ TABLE_NAME_STATISTICS + " ( " + COLUMN_STATISTICS_id + " integer , "
			+ COLUMN_STATISTICS_impression + " VARCHAR( 100 ) not null, "
			+ COLUMN_STATISTICS_click + " VARCHAR( 10 ) not null, "
			+ COLUMN_STATISTICS_install + " TEXT );";

	/**
	 * SQLite does not enforce VARCHAR lengths, so longer codes are stored as given.
	 */
	String sqlQueryToCreateCountriesTable = "create table if not exists "
			+ TABLE_NAME_countries + " ( " + COLUMN_countries_id
			+ " integer primary key autoincrement, "
			+ COLUMN_countries_country + " VARCHAR( 3 ) not null );";

	public AndroidOpenDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet; "if not exists" in each statement makes
	 * a repeated execution harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Execute the query.
		db.execSQL(sqlQueryToCreateAdsTable);
		// Execute the query.
		db.execSQL(sqlQueryToCreateStatisticsTable);
		db.execSQL(sqlQueryToCreateCountriesTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int j) {
	}
}
