/*
 * A background task that refreshes a single preference flag at most every few days by fetching a
 * text document from ConstValues.networkAds_URL. It fetches only on the first launch or once more
 * than three days have passed since the stored day-of-year. storeItems decides the flag from the
 * response, and doInBackground then saves it with the fetch day and clears the first-launch marker
 * in the "Ads_Services" preferences. Any exception is printed and swallowed, and the remaining
 * callbacks do nothing.
 */
package com.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.taltarel.ads.ConstValues;
import com.taltarel.ads.HelperTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class networkAds extends AsyncTask<String, String, Void> {


	SharedPreferences settings ;
	Context context;
	String[] images  ;
	Bitmap[] bmps;
	/**
	 * currentDay is the day of year (1 to 366) captured when the task is constructed, not when it
	 * executes.
	 */
	int currentDay = 0 , comp_v = 0;
	
	public networkAds(Context context) {
		this.context = context;
		settings = context.getSharedPreferences("Ads_Services", Context.MODE_PRIVATE); 
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
	}

	@Override
	protected void onPreExecute() {
		};

	@Override
	protected Void doInBackground(String... params) {
		try {
			// The marker is stored as a string; a missing key defaults to "1", which counts as a
			// first launch.
			int first_launch = Integer.parseInt(settings.getString("f_launch_NA", "1"));
			if(HelperTools.isNetworkConnected(context)){
				if(is3DayHasPassed() || first_launch == 1){	
					Boolean isAdmob = storeItems();
					
					// These three commits run in sequence on the background thread and happen only
					// after storeItems has returned.
					settings.edit().putString("f_launch_NA", String.valueOf(0)).commit();
					settings.edit().putString("networkAds_data", currentDay+"").commit();
					settings.edit().putBoolean("networkAds", isAdmob).commit();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected void onPostExecute(Void result) {

	}

	private Boolean storeItems() {

		try {
			HttpGet httpRequest = new HttpGet(ConstValues.networkAds_URL);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufHttpEntity.getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				// Lines are joined with "####" as a separator; the result is only checked for
				// containing "=admob".
				total.append(line + "####");
			}

			return total.toString().contains("=admob");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception, such as a failed request, makes this return true, so networkAds is then
		// stored as true.
		return true;
	}
	
	
	/**
	 * Returns true once more than 3 days have passed since the last fetch.
	 */
	private Boolean is3DayHasPassed(){
			
			// Example: saved 360 and current 2 gives (365-360)+2 = 7 > 3, so true; saved 10 and
			// current 12 gives 2, so false. A saved value of 0 (never fetched) returns false, and
			// the first-launch marker covers that case.
			int SavedDay = Integer.parseInt(settings.getString("networkAds_data", "0"));

			if(SavedDay != 0){
				if(currentDay>= SavedDay){
					if(currentDay - SavedDay > 3){
						return true;
					}
				}
				else if((365-SavedDay) + currentDay > 3){
					return true;
				}
			}
		return false;
	}

	

}
