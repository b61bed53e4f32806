/*
 * Fetches a response from an update server off the main thread and records in the "PREFS"
 * preferences whether a new app is announced. doInBackground POSTs a form with one empty
 * "AllNames" field to the first URL argument and reads the whole body as text. onPostExecute then
 * runs on the main thread and stores the verdict. A body containing "com." sets NewAppAvailable
 * and VersionStatus and keeps the body as NewAppVersionUrl, which use_services later uses to open
 * a store page; any other result clears NewAppAvailable.
 */
package com.taltarel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CheckNewVersion extends AsyncTask<String, Void, String> {
	Context mContext;

	public CheckNewVersion(Context c) {
		mContext = c;

	}

	boolean isIttheStarter;

	/**
	 * Only URL[0] is used. getServerData catches its own errors and returns "", so "No" here comes
	 * only from failures outside it, such as a call with no argument.
	 */
	@Override
	protected String doInBackground(String... URL) {
		String serverData = "";

		String url = URL[0];

		try {
			serverData = getServerData(url);

		} catch (Exception ee) {
			Log.w("CheckNewVersion", "Error in doInBackground " + ee.toString());
			serverData = "No";
		}

		return serverData;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		SharedPreferences settings = mContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (result != null) {
			// Example: a body "com.example.app" passes both checks and is stored as the new
			// version id, while "" or "No" fall through to clearing NewAppAvailable.
			if (!result.equalsIgnoreCase("") && result.contains("com.")) {
				if (!result.equalsIgnoreCase("No")) {
					// VersionStatus is only ever set to true here and is never cleared by this
					// class.
					editor.putBoolean("NewAppAvailable", true);
					editor.putString("NewAppVersionUrl", result);
					editor.putBoolean("VersionStatus", true);
				} else {
					editor.putBoolean("NewAppAvailable", false);
					editor.putString("NewAppVersionUrl", result);
				}
			} else {
				editor.putBoolean("NewAppAvailable", false);
				editor.putString("NewAppVersionUrl", result);
			}
		} else {
			editor.putBoolean("NewAppAvailable", false);
			editor.putString("NewAppVersionUrl", result);
		}
		// commit writes synchronously, on the main thread.
		editor.commit();
	}

	/**
	 * Any failure in building, sending or reading the request is logged and becomes "", which
	 * onPostExecute treats as no new app.
	 */
	private String getServerData(String url) {
		String result = "";

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {

			params.add(new BasicNameValuePair("AllNames", ""));

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			// Making HTTP Request
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();

			result = convertInputStreamToString(inputStream);

			// log here
			Log.i("????", "serverResults: " + result);

		} catch (Exception ee) {
			Log.wtf("???", "Error in ServerPostJson" + ee.toString());
			result = "";
		}
		return result;
	}

	/**
	 * Convert an input stream to string format.
	 * 
	 * @param inputStream
	 * @return a string converted from the inputStream object.
	 */
	private String convertInputStreamToString(InputStream inputStream) {
		String result = "";
		String line;
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));

			// readLine drops line terminators, so a body "com.a\nb" becomes "com.ab".
			while ((line = bufferedReader.readLine()) != null) {
				result += line;
			}

			inputStream.close();
		} catch (IOException ee) {
			Log.wtf("??????", "Error in convertInputStreamToString:\n"
					+ ee.toString());
		}

		return result;

	}
}
