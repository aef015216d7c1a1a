/*
 * Process-wide singleton that saves and reads string values in private SharedPreferences files,
 * one file per cacheName.
 */
package com.quameren.icdr.core.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheProvider {
	private Context mContext;
	/**
	 * Created with the first context passed in; later getInstance calls ignore their context
	 * argument.
	 */
	private static CacheProvider instance;

	private CacheProvider(Context context) {
		mContext = context;
	}

	public synchronized static CacheProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CacheProvider(context);
		}
		return instance;
	}

	public synchronized void save(String cacheName, String contentKey,
			String contentValue) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				cacheName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(contentKey, contentValue);
		// commit writes synchronously before returning, on the caller's thread.
		editor.commit();
	}

	public synchronized String get(String cacheName, String contentKey) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				cacheName, Context.MODE_PRIVATE);
		// A missing key returns an empty string, so it cannot be told apart from a stored empty
		// value.
		return preferences.getString(contentKey, "");
	}

}
