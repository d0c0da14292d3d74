package com.velrerel.callingcardplus;

import java.sql.Date;
import java.text.SimpleDateFormat;

//VelreRel has its own logging to facilitate users 
//provide data back to developer for debugging

//Log is capped at 3000 characters

public class Log {
	final static boolean DEBUG = false;
	final static String SEPARATOR = "<br>\n";
	final static int CACHE_LIMIT = 3*1000;

	// allow concurrent write
	volatile static String cache = "";

	public static void e(String tag, String string) {
		addEntry("[error] " + string);
	}
	
	public static void w(String tag, String string) {
		addEntry("[warn] " + string);
	}
	
	public static void i(String tag, String string) {
		addEntry(" " + string);
	}
	
	// debug and verbose entries are discarded
	public static void d(String tag, String string) {
	}
	
	public static void v(String tag, String string) {
	}
	
	// get cached data
	public synchronized static String getLogCache() {
		return cache;
	}
	
	// add a new log entry to cache
	synchronized private static void addEntry(String entry) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String timestamp = sdf.format(new Date(System.currentTimeMillis()));

		cache = cache + timestamp + entry + SEPARATOR;
		while (cache.length() > CACHE_LIMIT) {
			// remove the first entry
			int pos = cache.indexOf(SEPARATOR);
			if(pos<0){
				cache="";
			}else{
				cache = cache.substring(pos + SEPARATOR.length());
			}
		}
		
		return;
	}
}
