/*
 * Wraps the ads, countries and statistics tables opened through AndroidOpenDbHelper and mirrors
 * each ad's usage count into the file aldata.txt under ConstValues.path. The constructor makes
 * that directory and opens the database. Most methods then reopen the shared sqliteDatabase field,
 * run one insert, query, update or delete and close it, while update_Ads_Used,
 * update_Ads_Used_FromSDcard, getAd_ByType and delete_data open their own connection. Ad queries
 * return a row as an eight-element array in column order, choosing the first whose package is not
 * installed. Counts move between table and file: update_Ads_Used writes one count to both, and
 * update_Ads_Used_FromSDcard copies every file count into the table.
 */
package com.taltarel.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class init_db {

	Context mContext;
	/**
	 * Shared handle reassigned and closed by most methods, so it is not left open between calls.
	 */
	SQLiteDatabase sqliteDatabase;	
	AndroidOpenDbHelper androidOpenDbHelperObj;
	
	/**
	 * Constructor 
	 * @param contextT = 'this' 
	 */
	public init_db(Context contextT) {
		mContext = contextT;
		
		// Creates the folder holding the ad images and aldata.txt if it is absent.
		File dir = new File(ConstValues.path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		androidOpenDbHelperObj=new AndroidOpenDbHelper(mContext);
		sqliteDatabase=androidOpenDbHelperObj.getWritableDatabase();
	}
	
	/**
	 * Insert Ad in Data Base
	 * @param package_name
	 * @param ads_type
	 * @param used
	 * @param priority
	 * @param title_en
	 * @param title_ar
	 * @param image 
	 */
	public void insert_Ads_T(String package_name, String ads_type, String used, String priority,
							String title_en, String title_ar, String image){
		
		sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put("package", package_name);
		contentValues.put("ads_type", ads_type);
		contentValues.put("used", used);
		contentValues.put("priority", priority);
		contentValues.put("title_en", title_en);
		contentValues.put("title_ar", title_ar);
		contentValues.put("image", image);
		
		sqliteDatabase.insert("ads", null, contentValues);
		sqliteDatabase.close();
	}
	
	/**
	 * Insert Country in Data Base
	 * @param country
	 */
	public void insert_Countries_T(String country){
		// Skips the insert when the country is already stored, so this method adds each country
		// name at most once.
		if(!isCountryExist(country)){
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
	
			ContentValues contentValues = new ContentValues();
			contentValues.put("country", country);
			
			sqliteDatabase.insert("countries", null, contentValues);
			sqliteDatabase.close();
		}
	}
	
	/**
	 * Update Data in Table. Synchronized with update_Ads_Used_FromSDcard: the promo receiver's two
	 * timers call both on one instance, each from its own thread.
	 */
	public synchronized void update_Ads_Used(String id){
		
		try {
			SQLiteDatabase sqliteDatabaseU =new AndroidOpenDbHelper(mContext).getWritableDatabase();
			
			// select_Ads_Used returns "" when no row has this id, and Integer.valueOf then throws;
			// the catch prints it and neither the table nor the file changes.
			int used = Integer.valueOf(select_Ads_Used(id));
			
			ContentValues contentValues = new ContentValues();
			
			// Example: a stored count of 3 becomes 4 in the table, and for id 5 a file line
			// starting "#5#" is rewritten as "#5#4#".
			used++;
			contentValues.put("used", used);
			
			String[] whereClauseArgument = { id };
			System.out.println("whereClauseArgument[0] is :" + whereClauseArgument[0]);
			sqliteDatabaseU.update("ads", contentValues, "id=?", whereClauseArgument);
			sqliteDatabaseU.close();
			
			//---update in SDcard for row: id
			
			File file = new File(ConstValues.path +"/aldata.txt");
	        // If the file is missing, FileReader throws after the table was already updated, so
	        // the table count moves ahead of the file.
	        BufferedReader dataIO = new BufferedReader(new FileReader(file));
	        String strLine = null;
	        String storedString = new String();
	        
	        // Rebuilds the whole file in memory joined by newlines, rewriting only lines whose
	        // prefix is exactly "#id#", so id 5 does not match a line for 51.
	        while ((strLine = dataIO.readLine()) != null)
	        {
	        	if (strLine.startsWith("#"+id+"#")) {
					strLine="#"+id+"#"+used+"#";
				}
	        	if (storedString.length() > 0) {
	                storedString += "\n" + strLine;
	            } else {
	                storedString += strLine;
	            }
	        }
	        dataIO.close();

	        FileWriter out = new FileWriter(file);
	        out.write(storedString );
            out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update All Data in DB with Sdcard
	 */
	public synchronized void update_Ads_Used_FromSDcard() {

		try {

			SQLiteDatabase sqliteDatabaseU = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			
			//---read the stored usage counts from the SDcard file
			
			File file = new File(ConstValues.path +"/aldata.txt");
	        BufferedReader dataIO = new BufferedReader(new FileReader(file));
	        String strLine = null;
	        String storedString = new String();
	        
	        while ((strLine = dataIO.readLine()) != null)
	        {
	            // Lines are joined with "$$" and then split on it, giving one entry per line.
	            storedString += strLine + "$$";
	        }
	        dataIO.close();
	        
	        String[] IDs = storedString.split("\\$\\$");
	        int id=0;
	        // Each entry is a "#id#used#" line, so the leading '#' is dropped before splitting. used
	        // is declared outside the loop, so an entry that holds only an id takes the count parsed
	        // for the entry before it.
	        int used=0;
	        
	        for (int i = 0; i < IDs.length; i++) {
	        	// Example: "#5#4#" becomes "5#4#", which splits to ["5","4"] because trailing
	        	// empty strings are dropped, so row 5 gets used 4. An empty file gives one empty
	        	// entry; substring then throws and the catch ends the method before any update.
	        	String [] ID = IDs[i].substring(1).split("#");
	        	if (ID.length==1) {
					id = Integer.valueOf(ID[0]);
				} else if (ID.length==2) {
					id = Integer.valueOf(ID[0]);
					used = Integer.valueOf(ID[1]);
				}
	        	
	        	ContentValues contentValues = new ContentValues();
				contentValues.put("used", used);
				
				String[] whereClauseArgument = { id+"" };
				System.out.println("whereClauseArgument[0] is :" + whereClauseArgument[0]);
				// Each entry issues its own update; an id with no row in ads changes nothing.
				sqliteDatabaseU.update("ads", contentValues, "id=?", whereClauseArgument);
	        }
			sqliteDatabaseU.close();
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * delete Data Base: empties the ads table
	 */
	public void delete_Ads_T(){
		sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		// Removes every ad row but leaves countries, statistics and aldata.txt untouched.
		sqliteDatabase.delete("ads", null, null);
		sqliteDatabase.close();
	}
	
	/**
	 * Returns the used value of the last row matching id as a string, or "" when no row matches or
	 * the query fails.
	 */
	public String select_Ads_Used(String id){
		String used="";
		try {
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
			
			Cursor myCursor = sqliteDatabase.query("ads", null, "id = ?", new String[] { id }, null, null, null);
			
			while (myCursor.moveToNext()) {

				used = myCursor.getString(myCursor.getColumnIndex("used"));
			}
			
			myCursor.close();
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return used;
	}
	
	/**
	 * True when at least one countries row has exactly this name; false on no match or on error.
	 */
	public boolean isCountryExist(String country) {
		boolean isCountryExist=false;
		try {
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();

			Cursor myCursor = sqliteDatabase.query("countries", null, "country = ?", new String[] { country }, null, null, null);

			while (myCursor.moveToNext()) {

				isCountryExist=true;
			}
			myCursor.close();
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCountryExist;
	}	

	/**
	 * Matches on both package and ad type, so a package counts as present only for the given type.
	 */
	public boolean isPackageExist(String packageName, String type) {
		boolean isPackageExist=false;
		try {
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();

			Cursor myCursor = sqliteDatabase.query("ads", null, "package = ? and ads_type = ?", new String[] { packageName, type }, null, null, null);

			while (myCursor.moveToNext()) {

				isPackageExist=true;
			}
			myCursor.close();
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPackageExist;
	}
	
	/**
	 * Returns true when the ads table holds at least one row, false when it is empty or the query
	 * fails.
	 */
	public boolean isDBFull() {
		boolean isDBFull=false;
		try {
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
			Cursor myCursor = sqliteDatabase.query("ads", null, null, null, null, null, null);
			while (myCursor.moveToNext()) {
				isDBFull=true;
			}
			myCursor.close();
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDBFull;
	}
	
	/**
	 * Scans all ads with no filter or order and returns the first row, in whatever order SQLite
	 * yields, whose package is not installed; null when every package is installed, the table is
	 * empty or the query throws.
	 */
	public String[] getAd() {
		
		String[] ad_details=null;
		
		try {
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
			Cursor myCursor = sqliteDatabase.query("ads", null, null, null, null, null, null);
			
			while (myCursor.moveToNext()) {
				 
				String 	id = myCursor.getString(myCursor.getColumnIndex("id"));
				String 	package_name = myCursor.getString(myCursor.getColumnIndex("package"));
				String 	ads_type = myCursor.getString(myCursor.getColumnIndex("ads_type"));
				String 	ads_used = myCursor.getString(myCursor.getColumnIndex("used"));
				String 	ads_priority = myCursor.getString(myCursor.getColumnIndex("priority"));
				String 	ads_title_en = myCursor.getString(myCursor.getColumnIndex("title_en"));
				String 	ads_title_ar = myCursor.getString(myCursor.getColumnIndex("title_ar"));
				String  image = myCursor.getString(myCursor.getColumnIndex("image"));
				
				if (!isPackageInstalled(package_name)) {
					// This field order is the layout HouseAds relies on: index 1 is the package,
					// index 7 the image file.
					ad_details = new String[] { id,package_name, ads_type, ads_used, ads_priority, ads_title_en, ads_title_ar, image };
					break;
				}
			}
			myCursor.close();
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad_details;
	}
	
	public String[] getAd_ByType(String adType) {
		
		String[] ad_details=null;
		
		try {
			SQLiteDatabase sqliteDatabaseG = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			// The last argument is the ORDER BY clause, ascending on used, so the least-used row
			// of this type is checked first.
			Cursor myCursor = sqliteDatabaseG.query("ads", null, "ads_type = ?", new String[] { adType }, null, null, "used");
			
			while (myCursor.moveToNext()) {
				 
				String 	id = myCursor.getString(myCursor.getColumnIndex("id"));
				String 	package_name = myCursor.getString(myCursor.getColumnIndex("package"));
				String 	ads_type = myCursor.getString(myCursor.getColumnIndex("ads_type"));
				String 	ads_used = myCursor.getString(myCursor.getColumnIndex("used"));
				String 	ads_priority = myCursor.getString(myCursor.getColumnIndex("priority"));
				String 	ads_title_en = myCursor.getString(myCursor.getColumnIndex("title_en"));
				String 	ads_title_ar = myCursor.getString(myCursor.getColumnIndex("title_ar"));
				String  image = myCursor.getString(myCursor.getColumnIndex("image"));
				
				if (!isPackageInstalled(package_name)) {
					ad_details = new String[] { id,package_name, ads_type, ads_used, ads_priority, ads_title_en, ads_title_ar, image };
					break;
				}
			}
			myCursor.close();
			sqliteDatabaseG.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad_details;
	}
	
	/**
	 * Empties ads, statistics and countries, each through its own connection; any exception is
	 * swallowed, so a failure silently skips the remaining deletes.
	 */
	public void delete_data() {
		try {

			SQLiteDatabase sqliteDBD;
			sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("ads", null, null);
			sqliteDBD.close();

			sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("statistics", null,null);
			sqliteDBD.close();

			sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("countries", null, null);
			sqliteDBD.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Same probe as in HouseAds without tracking: true when PackageManager knows the package,
	 * false on NameNotFoundException.
	 */
	Boolean isPackageInstalled(String packageName) {
		PackageManager packageManager = mContext.getPackageManager();
		Boolean b;
		try {
			packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
			b = true;
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		return b;
	}
}
