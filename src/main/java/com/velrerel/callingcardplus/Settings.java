/*
 * Keeps the app's global settings in one private SharedPreferences file, read and written through
 * paired static get and put methods keyed by the constants below. Each put opens an editor, writes
 * one key and commits it before returning, so the next get sees the new value. Missing keys fall
 * back to per-key defaults: an empty string, null, false, 0, or for the dialing prefix the string
 * "true".
 */
package com.velrerel.callingcardplus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/*
 * Static class to provide methods to store/retrieve application global settings.
 */
public class Settings {

	/**
	 * Renaming the file points every method at a new, empty store, so all values fall back to
	 * their defaults.
	 */
	public static final String FILE_NAME = "global_settings_velrerel";
	/**
	 * These strings are the keys actually stored and need not match the constant names, e.g.
	 * PHONE_NUMBER is saved as my_number; changing one leaves the old value unread.
	 */
	public static final String VERSION = "version";
	public static final String ACTIVATED = "activated";
	public static final String ENABLED = "enabled";
	public static final String EN_EXCEPT = "en_except";
	public static final String DIS_EXCEPT = "dis_except";
	public static final String PHONE_NUMBER = "my_number";
	public static final String INTL_PREFIX = "international_prefix";
	public static final String ANDROID_ID = "android_id";
	public static final String ACCESS_NUMBER = "access_number";
	public static final String EMAIL = "email";
	public static final String SEPARATOR = "separator";
	public static final String ENDING = "ending";
	/**
	 * Raised by incrementCallCount, sent by Notify as dial_count and reset by clearCallCount after
	 * a successful update.
	 */
	public static final String CALL_COUNT = "intl_call_count";
	public static final String DIALING_INTL_PREFIX = "dialing_intl_prefix";

	/**
	 * Returns every stored key with its value in whatever type it was put, for callers that need
	 * the whole set.
	 */
	public static Map<String,?> getAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getAll();
	}

	public static String getVersion(Context context) {
		// Notify appends this to its client signature and sends it as client_version; when unset,
		// both carry an empty string.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(VERSION, "");
	}

	public static void putVersion(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(VERSION, value);
		editor.commit();
		return;
	}

	public static Boolean getActivated(Context context) {
		// False until a successful activation stores true; a server status starting with '3'
		// stores false again, and ServiceStatus checks this before the enabled flag.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(ACTIVATED, false);
	}

	public static void putActivated(Context context, Boolean value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ACTIVATED, value);
		editor.commit();
		return;
	}

	public static Boolean getEnabled(Context context) {
		// Defaults to false, so an activated install that never stored this flag reports
		// ERROR_DISABLED.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(ENABLED, false);
	}

	public static void putEnabled(Context context, Boolean value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ENABLED, value);
		editor.commit();
		return;
	}

	/**
	 * @param enabled Controls whether to get enabled-exception or disabled-exception.
	 * @return Exception country string as stored (in lower case).
	 */
	public static String getExceptionCountries(Context context, Boolean enabled) {
		// The flag only picks between the two keys; it must be non-null because it is unboxed.
		String s = enabled ? EN_EXCEPT : DIS_EXCEPT;
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(s, "");
	}

	/**
	 * Put enabled-exception or disabled-exception
	 * @param enabled Controls whether to put enabled-exception or disabled-exception
	 * @param exceptionCountries The country list; it is stored in lower case.
	 */
	public static void putExceptionCountries(Context context, Boolean enabled, String exceptionCountries) {
		String s = enabled ? EN_EXCEPT : DIS_EXCEPT;
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Lowercased on write, e.g. "US,FR" is stored and later returned as "us,fr"; the list must
		// be non-null since it is lowercased.
		editor.putString(s, exceptionCountries.toLowerCase());
		editor.commit();
		return;
	}

	public static String getPhoneNumber(Context context) {
		// Null when unset; Notify still sends it as phone_number.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(PHONE_NUMBER, null);
	}

	public static void putPhoneNumber(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PHONE_NUMBER, value);
		editor.commit();
		return;
	}

	public static String getIntlPrefix(Context context) {
		// Kept under a separate key from the dialing prefix below, and null rather than empty when
		// unset.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(INTL_PREFIX, null);
	}

	public static void putIntlPrefix(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(INTL_PREFIX, value);
		editor.commit();
		return;
	}

	public static String getAndroidId(Context context) {
		// Null until put; Notify sends it as client_id.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(ANDROID_ID, null);
	}

	public static void putAndroidId(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ANDROID_ID, value);
		editor.commit();
		return;
	}

	public static String getAccessNumber(Context context) {
		// Empty when unset; Notify sends it as access_number.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(ACCESS_NUMBER, "");
	}

	public static void putAccessNumber(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ACCESS_NUMBER, value);
		editor.commit();
		return;
	}

	public static String getEmail(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(EMAIL, "");
	}

	public static void putEmail(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(EMAIL, value);
		editor.commit();
		return;
	}

	public static String getSeparator(Context context) {
		// Null when unset, as is the ending below.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(SEPARATOR, null);
	}

	public static void putSeparator(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SEPARATOR, value);
		editor.commit();
		return;
	}

	public static String getEnding(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(ENDING, null);
	}

	public static void putEnding(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ENDING, value);
		editor.commit();
		return;
	}

	public static int getCallCount(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(CALL_COUNT, 0);
	}

	public static void clearCallCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writes zero rather than removing the key, so getCallCount returns 0 either way.
		editor.putInt(CALL_COUNT, 0);
		editor.commit();
		return;
	}

	public static void incrementCallCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		// Reads the count, 0 when unset, and stores one more, e.g. 4 becomes 5.
		int count = settings.getInt(CALL_COUNT, 0) + 1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CALL_COUNT, count);
		editor.commit();
		return;
	}

	public static String getDialingIntlPrefix(Context context) {
		// The default is the string "true", not a boolean, and Notify forwards it unchanged as
		// dialing_international_prefix.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(DIALING_INTL_PREFIX, "true");
	}

	public static void putDialingIntlPrefix(Context context, String prefix) {
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DIALING_INTL_PREFIX, prefix);
		editor.commit();
		return;
	}

}
