/*
 * Refreshes a locally stored ad campaign in the background. doInBackground fetches the ad list
 * from ConstValues.alURL and rewrites the ads table through init_db. When the list's version
 * differs from the one recorded in v.txt, it downloads a language-specific campaign zip into
 * ConstValues.path and extracts it. A run goes ahead only when the network is up and either the
 * first-launch flag is set or more than seven days have passed since the saved day. storeItems
 * must run before isCompIsNew, because it sets comp_v, which isCompIsNew compares and storeVersion
 * writes.
 */
package com.taltarel.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdListIn extends AsyncTask<String, String, Void> {

	/**
	 * Image URLs taken from field 5 of each record in al.txt; getItems fills this array.
	 */
	String[] images;
	Bitmap[] bmps;
	/**
	 * Day of the year (1 to 366), read once when the task is built; used by the weekly check and
	 * saved as down_data.
	 */
	int currentDay = 0;
	/**
	 * Campaign version that storeItems parses from the first line of the ad list; it stays 0 if
	 * that parse fails, and isCompIsNew then compares against 0.
	 */
	int comp_v = 0;
	// one draw picks the campaign that downloadZip fetches and doInBackground extracts
	int r = new Random().nextInt(2);

	/**
	 * Holds the keys f_launch, down_data, comp_version and comp_txt.
	 */
	SharedPreferences settings;
	init_db db;
	Context context;

	public AdListIn(Context context, init_db db) {
		this.context = context;
		settings = context.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE);
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		this.db = db;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(String... params) {
		try {

			// f_launch defaults to "1", so a fresh install downloads even though isWeekHasPassed
			// returns false while no down_data is stored; a non-numeric value throws and ends the
			// run in the catch below.
			int first_launch = Integer.parseInt(settings.getString("f_launch",
					"1"));

			if (HelperTools.isNetworkConnected(context)
					&& (isWeekHasPassed() || first_launch == 1))
			{
				// Must come first: it clears and refills the ads table and sets comp_v for
				// isCompIsNew.
				storeItems();

				if (isCompIsNew()) {
					// Its boolean result is not checked; whether the campaign is accepted depends
					// only on extractZip below.
					downloadZip();
					String fileName = "";
					// Compares the display name of the default locale's language with the Arabic
					// name, which matches when the device runs in Arabic; downloadZip makes the
					// same test with the same r, so both pick the same zip.
					String language = Locale.getDefault().getDisplayLanguage();
					if ("العربية".equals(language)) {
						switch (r) {
						case 0:
							fileName = ConstValues.fileName_ar;
							break;
						case 1:
							fileName = ConstValues.fileName_ar2;
							break;
						case 2:
							fileName = ConstValues.fileName_ar3;
						}
					} else {
						switch (r) {
						case 0:
							fileName = ConstValues.fileName;
							break;
						case 1:
							fileName = ConstValues.fileName2;
							break;
						case 2:
							fileName = ConstValues.fileName3;
						}
					}
					// The file name must equal the last segment of the URL that downloadZip used,
					// since the download is saved under that name; for example, a URL ending in
					// /prom/ads2.zip is saved and read as ads2.zip.
					Boolean extacted = extractZip(ConstValues.path + "/"
							+ fileName, ConstValues.path);
					// The flags move forward only on success; on failure f_launch and down_data
					// keep their values, so the next run with network tries again.
					if (extacted) {
						storeCountries();
						// Writing comp_v to v.txt makes isCompIsNew return false for this version
						// on later runs.
						storeVersion(comp_v);
						SharedPreferences.Editor editor = settings.edit().putString("f_launch",
								"0");
						editor.commit();
						SharedPreferences.Editor editor2 = settings.edit().putString("down_data",
								currentDay + "");
						editor2.commit();
					}
				} else {
					// The campaign on disk is kept: its countries go back into the table that
					// storeItems emptied, and the week starts again.
					storeCountries();
					settings.edit().putString("down_data", currentDay + "").commit();
				}
			}
		}

		catch (Exception e) {
			// Any failure, including a bad number in preferences, is only printed, and the flags
			// below a successful extraction are not written.
			e.printStackTrace();

		}

		return null;
	}

	protected void onProgressUpdate(String... progress) {

	}

	protected void onPostExecute(Void result) {
	}

	/**
	 * Reads only the first line of al.txt, whose records are separated by #### after a leading
	 * header segment. It downloads the image URL in field 5 of each record and saves it through
	 * saveBitmap; any failure stops the loop, and images already saved stay on disk.
	 */
	public void getItems() {
		String storedString = new String();
		try {
			File fis = new File(ConstValues.path + "/al.txt");

			BufferedReader br = new BufferedReader(new FileReader(fis));

			String strLine = br.readLine();
			br.close();
			if (strLine != null) {
				storedString += strLine;
			}

			String[] lines = storedString.split("####");
			// Element 0 is the header segment, so the arrays are one shorter; an empty line splits
			// into one element and leaves the arrays empty.
			images = new String[lines.length - 1];
			bmps = new Bitmap[lines.length - 1];

			for (int i = 1; i < lines.length; i++) {
				String[] tmpLine = lines[i].split("#");
				// A record with fewer than six #-separated fields throws here and ends the loop.
				images[i - 1] = tmpLine[5];
				// download image
				HttpGet httpRequest = new HttpGet(images[i - 1]);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream instream = bufHttpEntity.getContent();
				Bitmap bmp = BitmapFactory.decodeStream(instream);
				saveBitmap(bmp, images[i - 1]);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveBitmap(Bitmap bm, String fileN) {
		try {
			final String mBaseFolderPath = ConstValues.path;
			File wallpaperDirectory = new File(mBaseFolderPath);
			if (!wallpaperDirectory.exists()) {
				wallpaperDirectory.mkdirs();
			}
			// Keeps everything from the last '/' on, slash included: a URL ending in /img/a.png
			// gives ConstValues.path + "/a.png". A name with no '/' makes substring(-1) throw,
			// which is logged below.
			final String mFilePath = mBaseFolderPath
					+ fileN.substring(fileN.lastIndexOf('/'), fileN.length());
			FileOutputStream stream;
			stream = new FileOutputStream(mFilePath);
			// PNG is lossless, so the quality value 100 has no effect; a null bitmap from a failed
			// decode throws here and is logged.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			Log.e("Could not save", e.toString());
		}

	}

	private void deleteOldItems() {
		db.delete_data();

	}

	/**
	 * Downloads the ad list, one record per line, and joins the lines with #### so the string can
	 * be split back: lines "v3" and "7#b#1#Hi#Ahlan#a.png" become
	 * "v3####7#b#1#Hi#Ahlan#a.png####".
	 */
	private void storeItems() {
		String storedString = "";

		try {
			HttpGet httpRequest = new HttpGet(ConstValues.alURL);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(
					instream));
			StringBuilder total = new StringBuilder();
			String line = "";
			while ((line = r.readLine()) != null) {
				total.append(line + "####");
			}

			int comp_Old_version = settings.getInt("comp_version", 0);

			// The version is the first line minus its first character, trimmed: for "v3####..."
			// this is substring(1, 2) = "3". An unreadable version throws before deleteOldItems,
			// so the old ads table stays as it was.
			comp_v = Integer.parseInt(total
					.substring(1, total.indexOf("####")).trim());

			// Both values are committed before any record is parsed, so they reflect the server
			// even if a record below fails.
			settings.edit().putInt("comp_version", comp_v).commit();
			settings.edit().putString("comp_txt", total.toString()).commit();

			storedString = total.toString();

			// split drops trailing empty strings, so the final #### adds no empty element; element
			// 0 is the version line and is skipped.
			String[] lines = storedString.split("####");
			String[] id = new String[lines.length - 1];
			String[] ads_type = new String[lines.length - 1];
			String[] priority = new String[lines.length - 1];
			String[] title_en = new String[lines.length - 1];
			String[] title_ar = new String[lines.length - 1];
			String[] image = new String[lines.length - 1];

			String[] new_lines = new String[lines.length - 1];

			for (int i = 1; i < lines.length; i++) {
				new_lines[i - 1] = lines[i];
			}

			// The table is emptied before the inserts, so a malformed record partway through
			// leaves only the records before it.
			deleteOldItems();
			for (int i = 0; i < new_lines.length; i++) {
				String[] tmpLine = new_lines[i].split("#");

				id[i] = tmpLine[0];
				ads_type[i] = tmpLine[1];
				priority[i] = tmpLine[2];
				title_en[i] = tmpLine[3];
				title_ar[i] = tmpLine[4];
				image[i] = tmpLine[5];

				// insert into db with isUsed = 0

				db.insert_Ads_T(id[i], ads_type[i], "0", priority[i],
						title_en[i], title_ar[i], image[i]);

			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the first line of co.txt from the extracted campaign and inserts each #-separated code
	 * after the first segment: "x#SA#EG" inserts SA and EG. An empty file inserts nothing, and a
	 * missing file is printed and ignored.
	 */
	private void storeCountries() {

		String storedString = new String();
		try {
			File fis = new File(ConstValues.path + "/co.txt");

			BufferedReader br = new BufferedReader(new FileReader(fis));

			String strLine = br.readLine();
			br.close();
			if (strLine != null) {
				storedString += strLine;
			}

			String[] tmpLines = storedString.split("#");
			String[] lines = new String[tmpLines.length - 1];

			for (int i = 1; i < tmpLines.length; i++)
				lines[i - 1] = tmpLines[i];

			for (int i = 0; i < lines.length; i++) {
				db.insert_Countries_T(lines[i]);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false without any request when external storage is not mounted.
	 */
	private boolean downloadZip() {
		boolean downloaded = false;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			try {
				URL url = null;
				String language = Locale.getDefault().getDisplayLanguage();

				if ("العربية".equals(language)) {
					switch (r) {

					case 0:
						url = new URL(ConstValues.zipURL_ar);
						break;
					case 1:
						url = new URL(ConstValues.zipURL_ar2);
						break;
					case 2:
						url = new URL(ConstValues.zipURL_ar3);
					}

				} else {
					switch (r) {
					case 0:
						url = new URL(ConstValues.zipURL);
						break;
					case 1:
						url = new URL(ConstValues.zipURL2);
						break;
					case 2:
						url = new URL(ConstValues.zipURL3);
					}

				}

				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				// The length is only logged, and it is -1 when the server sends none; the loop
				// below reads to the end of the stream either way.
				int lenghtOfFile = c.getContentLength();

				Log.d("Downloading Updates", "Lenght of file: " + lenghtOfFile);

				File file = new File(ConstValues.path);
				if (!file.exists())
					file.mkdirs();

				// Saved under the URL's last path segment, replacing any earlier copy; this is the
				// name doInBackground passes to extractZip.
				File outputFile = new File(file,
						new File(url.getPath()).getName());
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();

				byte[] buffer = new byte[1024];
				int len1 = 0;
				long total = 0;

				while ((len1 = is.read(buffer)) != -1) {
					total += len1; // total = total + len1
					fos.write(buffer, 0, len1);
				}

				fos.flush();
				fos.close();
				is.close();
				// If the copy is interrupted, the partial file stays on disk and the catch only
				// reports false.
				downloaded = true;
			} catch (Exception e) {
				e.printStackTrace();
				downloaded = false;
			}

		return downloaded;
	}

	/***
	 * Extracts all the files from the given zip. The destination folder is
	 * created if it does not exist.
	 * 
	 * @param pathOfZip
	 *            full path of zip file example: /mnt/sdcard/xyz.zip
	 * @param pathToExtract
	 *            full path of destination folder where extracted files to be
	 *            kept example: /mnt/sdcard/extractedFile
	 * @return true: extraction success status of file extraction false if
	 *         extraction got exceptions
	 */
	private boolean extractZip(String pathOfZip, String pathToExtract) {
		int BUFFER_SIZE = 1024;
		boolean extractionSuccess = false;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			// This folder's canonical path is the base for the containment check below.
			File f = new File(pathToExtract);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(pathOfZip), BUFFER_SIZE));

			try {
				ZipEntry ze = null;

				while ((ze = zin.getNextEntry()) != null) {
					// For example, an entry named ../x.txt resolves outside f and is skipped,
					// while img/a.png is kept.
					String path = pathToExtract + "/" + ze.getName();
					// skip entries that would land outside the destination folder
					if (!new File(path).getCanonicalPath().startsWith(
							f.getCanonicalPath() + File.separator)) {
						continue;
					}
					Log.v("unzip", "unzip image : " + ze.getName());
					// Parent folders of a file entry are not created here; they must already exist
					// or come from an earlier directory entry, or FileOutputStream throws and
					// extraction reports false.
					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.exists() && !unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {

						// Passing false overwrites any file left by an earlier campaign.
						FileOutputStream out = new FileOutputStream(path, false);
						BufferedOutputStream fout = new BufferedOutputStream(
								out, BUFFER_SIZE);
						try {
							int size = 0;
							while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						}

						catch (Exception e) {
							Log.e("Exception", "Unzip exception 1:"
									+ e.toString());
							// Rethrown so the outer handlers log it and return false; files
							// written before the failure remain.
							throw e;
						}

						finally {
							fout.flush();
							fout.close();
						}
					}
				}
			}

			catch (Exception e) {
				Log.e("Exception", "Unzip exception2 :" + e.toString());
				throw e;
			}

			finally {
				zin.close();
			}
			// Reached only when every entry was read without an exception.
			extractionSuccess = true;
		}

		catch (Exception e) {
			Log.e("Exception", "Unzip exception :" + e.toString());
			extractionSuccess = false;
		}
		return extractionSuccess;
	}

	/**
	 * Compares currentDay with the day of the year saved as down_data. The default 0 means no
	 * successful run yet and gives false, leaving the first download to f_launch.
	 */
	private Boolean isWeekHasPassed() {
		Boolean isWeekPassed = false;
		int SavedDay = Integer.parseInt(settings.getString("down_data", "0"));

		if (SavedDay != 0) {
			if (currentDay >= SavedDay) {
				// Strictly more than seven days: saved 100 and today 108 gives 8, so true; today
				// 107 gives false.
				if ((currentDay - SavedDay) > 7)
					isWeekPassed = true;
			} else {
				// A smaller current day means the year rolled over: saved 360 and today 3 gives
				// (365 - 360) + 3 = 8, so true.
				if (((365 - SavedDay) + currentDay > 7))
					isWeekPassed = true;
			}
		}
		return isWeekPassed;
	}

	/**
	 * Reads a day of the year from the first line of day.txt and returns true when the current day
	 * is more than seven past it; a missing file or a non-numeric line returns false.
	 */
	private Boolean isTimeToDownloadNewCompaign() {
		String day = new String();
		try {
			File fis = new File(ConstValues.path + "/day.txt");

			BufferedReader br = new BufferedReader(new FileReader(fis));

			String strLine = br.readLine();
			if (strLine != null) {
				day += strLine;
			}

			if ((currentDay - (Integer.valueOf(day.trim()).intValue())) > 7)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Overwrites v.txt with the version number, the value that isCompIsNew reads back.
	 */
	private void storeVersion(int version) {

		try {
			File file = new File(ConstValues.path + "/v.txt");

			FileWriter out = new FileWriter(file);
			out.write(String.valueOf(version));
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when v.txt is missing, empty or not a plain integer, since any exception keeps
	 * the default true; otherwise it compares the file with comp_v, so "12" against 12 gives
	 * false.
	 */
	private Boolean isCompIsNew() {
		Boolean newComp = true;
		String comp_version = new String();
		try {
			File fis = new File(ConstValues.path + "/v.txt");

			BufferedReader br = new BufferedReader(new FileReader(fis));

			String strLine = br.readLine();
			if (strLine != null) {
				comp_version += strLine;
			}

			br.close();
			// The line is not trimmed, so surrounding spaces make valueOf throw and count as a new
			// campaign.
			newComp = Integer.valueOf(comp_version).intValue() != comp_v;

		} catch (Exception e) {
			return newComp;
		}
		return newComp;

	}

	/**
	 * Shuffles ar in place through a temporary list and returns the same array, so the caller's
	 * array changes too.
	 */
	private String[] shuffleArray(String[] ar) {
		List<String> list = new ArrayList<String>();
		for (String number : ar) {
			list.add(number);
		}
		Collections.shuffle(list);

		for (int i = 0; i < list.size(); i++) {
			ar[i] = list.get(i);
		}

		return ar;
	}
}
