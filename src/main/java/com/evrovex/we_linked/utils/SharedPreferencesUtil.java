/*
 * Reads and writes integer values in one private preferences file. Each call fetches that file
 * afresh through the application context.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evrovex.we_linked.MainApplication;

public class SharedPreferencesUtil {
	
	public static final String KEY_REFRESH_JOB = "refresh_job";
	
	private static final String SP_NAME = "we_link_sp";
	
	public static SharedPreferences getSharedPreferences(){
		return MainApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
	
	public static int getIntVal(String key, int defVal){
		SharedPreferences sp = getSharedPreferences();
		return sp.getInt(key, defVal);
	}
	
	public static void saveIntVal(String key, int value){
		SharedPreferences sp = getSharedPreferences();
		Editor editor = sp.edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}
}
