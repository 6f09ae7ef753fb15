/*
 * Looks up code tables for cities, industries and jobs in a SQLite database shipped as a raw
 * resource. openDatabase copies that resource into the app's database directory on first run and
 * opens it into the static DB. Every query reads DB and returns an empty string or null while it
 * is unset, so init must run before any lookup. Each table row carries code, name and parentCode,
 * which form a hierarchy. getBaseData lists the children of a code, getFullName reads one column
 * of a code's row, and getIndustryParentCode steps one level up.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReadLoaclDbFile {
	public static final String DATABASE_NAME = "mobile_job.db";

	/**
	 * These static fields are evaluated when the class loads, so MainApplication.getInstance()
	 * must already return the application at that point.
	 */
	public static final String PACKAGE_NAME = MainApplication.getInstance().getPackageName();
	
	public static final String DATABASE_PATH = MainApplication.getInstance()
			.getDatabasePath(DATABASE_NAME).getParent();
	
	public static SQLiteDatabase DB;
	
	/**
	 * These values are table names, passed as table_name or used directly in queries.
	 */
	public static String CITY_CODE = "city_code";
	public static String INDUSTRY_CODE = "industry_code";
	public static String JOB_CODE = "job_code";
	   
	public static void init(Context context){
		openDatabase(context);
	}
	
	/**
     * 打开数据库
     */	
    public static void openDatabase(Context mContext) {   

        try {   
            String databaseFilename = DATABASE_PATH 
                    + File.separator + DATABASE_NAME;              
            File dir = new File(DATABASE_PATH);   
            dir.mkdirs();
            // The resource is copied only when the file is absent, so an existing database file is
            // never overwritten.
            if (!(new File(databaseFilename)).exists()) {   
                InputStream is = mContext.getResources().openRawResource(
                		R.raw.mobile_job);
                FileOutputStream fos = new FileOutputStream(databaseFilename);   
                byte[] buffer = new byte[8192];   
                int count = 0;   
                // read returns -1 at the end of the stream, so the loop copies the file in chunks
                // of up to 8 KB.
                while ((count = is.read(buffer)) > 0) {   
                    fos.write(buffer, 0, count);   
                }   
                fos.close();   
                is.close();   
            }   

            // If any step throws, DB keeps its previous value, which is null on a first failure,
            // and every lookup then returns empty.
            DB = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);   

        } catch (Exception e) {   
        	e.printStackTrace();
        }   
    } 
    
    public static String getFullName(Context mContext, String table_name, String code, String column){
    	
    	String fullName = "";
    	
    	// The result stays "" when the database is not open, when code is null or when no row
    	// matches.
    	if (DB != null && code != null) {				
			String selection = "code=?";
			Cursor cursor = DB.query(table_name, 
				new String[]{column}, selection, new String[]{code}, null, null,null);				    	
			if (cursor != null) {
				if(cursor.getCount() > 0){
					// Only the first matching row is read.
					cursor.moveToNext();
					fullName = cursor.getString(0);
				}
				cursor.close();
			}
		}
    	
    	return fullName;
    }
    
    public static List<DBBaseBean> getBaseData(Context context,String table_name, String parentCode){
		if(DB != null){				
			// Returns one bean per child row, ordered by code.
			String selection = "parentCode=?";
			Cursor cursor = DB.query(table_name, 
				new String[]{"code", "name", "parentCode"}, selection, new String[]{parentCode}, null, null,"code asc");				    	
			if(cursor != null){
				List<DBBaseBean> list = new ArrayList<DBBaseBean>();
				while(cursor.moveToNext()){
					DBBaseBean dbBaseBean = new DBBaseBean();
					dbBaseBean.setCode(cursor.getString(0));
					dbBaseBean.setName(cursor.getString(1));
					dbBaseBean.setParentCode(cursor.getString(2));
					list.add(dbBaseBean); 
				}
				cursor.close();
				
				return list;
			}
		}
		// Returns null, not an empty list, when the database is not open, so callers must check
		// for both.
		return null;
	}
    
    public static String getIndustryParentCode(String industryCode) {
		if (DB != null) {				
			String selection = "code=?";
			Cursor cursor = DB.query(INDUSTRY_CODE, 
				new String[]{"code", "name", "parentCode"}, selection, new String[]{industryCode}, null, null,"code asc");				    	
			if (cursor != null) {
				// Stays null when no row has this code.
				String parentCode = null;
				if (cursor.moveToFirst()) {
					parentCode = cursor.getString(2);
				}
				cursor.close();
				return parentCode;
			}
		}
		return null;
	}    
}
