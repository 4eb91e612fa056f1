/*
 * Wraps one app-wide SharedPreferences file behind static typed getters and setters. init must run
 * with a Context and file name before any other call, because every method reads the static
 * sharePre and throws NullPointerException while it is unset. Each write commits synchronously.
 */
package com.jaldano.and_drivingsystem.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BasePreferences {
	/**
	 * Replaced on every init call, so a second init with another name redirects all later reads
	 * and writes.
	 */
	public static SharedPreferences sharePre;
	public static void init(Context context, String spName) {
		sharePre = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
	public static SharedPreferences getSharedPreferences(){
		return sharePre;
	}
	/**
	 * The overload is picked by the static type of the default, so getValue("k", 0) reads an int
	 * while getValue("k", 0L) reads a long; a key stored as another type makes SharedPreferences
	 * throw ClassCastException.
	 */
	public static float getValue(String key, float defValue) {
		return sharePre.getFloat(key, defValue);
	}

	public static void setValue(String key, float defValue) {
		// commit() finishes the disk write before returning, and its success flag is dropped here.
		sharePre.edit().putFloat(key, defValue).commit();
	}

	public static int getValue(String key, int defValue) {
		return sharePre.getInt(key, defValue);
	}

	public static void setValue(String key, int defValue) {
		sharePre.edit().putInt(key, defValue).commit();
	}

	public static long getValue(String key, long defValue) {
		return sharePre.getLong(key, defValue);
	}
	
	public static void setValue(String key, long defValue) {
		sharePre.edit().putLong(key, defValue).commit();
	}

	public static String getValue(String key, String defValue) {
		return sharePre.getString(key, defValue);
	}
	
	public static void setValue(String key, String defValue) {
		sharePre.edit().putString(key, defValue).commit();
	}
	public static Set<String> getValue(String key, Set<String> defValue) {
		return sharePre.getStringSet(key, defValue);
	}

	public static void setValue(String key, Set<String> defValue) {
		sharePre.edit().putStringSet(key, defValue).commit();
	}

	public static boolean getValue(String key, boolean defValue) {
		return sharePre.getBoolean(key, defValue);
	}

	public static void setValue(String key, boolean defValue) {
		sharePre.edit().putBoolean(key, defValue).commit();
	}
	
	/**
	 * Returns commit()'s result, false when the write failed.
	 */
	public static boolean remove(String key) {
		return sharePre.edit().remove(key).commit();
	}

	public static void clear() {
		sharePre.edit().clear().commit();
	}
}
