/*
 * Saves and reads values in a private SharedPreferences file reached through the application
 * passed to the constructor. Crash text lives under the key crash: saveCrash writes it, loadCrash
 * returns it or an empty string, and deleteLastCrash removes it.
 */
package com.obvafen.AnimalFace.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvafen.AnimalFace.AnimalFaceApplication;

public class Settings {

	/**
	 * Every value lives in this one preferences file, opened with Context.MODE_PRIVATE.
	 */
	private static final String PREFS_NAME = "settings";

	private AnimalFaceApplication mApp = null;

	public Settings(AnimalFaceApplication app) {
		mApp = app;
	}

	public void saveCrash(String crash) {
		 final SharedPreferences.Editor spe =
	                mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	            spe.putString("crash", crash);
	            // commit writes synchronously, so the crash text is stored before the method
	            // returns.
	            spe.commit();
	}
	
	public String loadCrash(){
		return loadStringValue("crash", "");
	}
	
	public void deleteLastCrash(){
		 final SharedPreferences.Editor spe =
	                mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	            spe.remove("crash");
	            spe.commit();
	}
	
	private void putBoolean(String name, boolean value) {
		mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(name, value)
				.commit();
	}

	/**
	 * Each loader reopens the same preferences file and returns the given default when the key is
	 * absent.
	 */
	private String loadStringValue(String key, String defVal) {
		return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defVal);
	}

	private long loadLongValue(String key, long defVal) {
		return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getLong(key, defVal);
	}

	private boolean loadBooleanValue(String key, boolean defVal) {
		return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defVal);

	}
}
