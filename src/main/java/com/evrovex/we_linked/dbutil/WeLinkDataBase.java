/*
 * Builds the SQLite schema for the app database by turning the declared fields of data classes
 * into CREATE TABLE statements through reflection, then runs them when the helper creates or
 * upgrades the database. The three SQL builders all write into one shared, softly cached
 * StringBuffer, clear it first and map field types the same way: String to TEXT, int and boolean
 * to INTEGER, long to LONG, anything else to BLOB. An empty table name falls back to the class's
 * simple name.
 */
package com.evrovex.we_linked.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrovex.we_linked.data.FeedBean;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.network.response.NetWorkProfileData;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

public class WeLinkDataBase extends SQLiteOpenHelper {
	
	public static final String DBNAME = "we_linked.db";
	// 用户表
	public static final String AccountManager = "account_manager";
	public static final String CONTACT_TABLE = "contact_table";
	public static final String WEIBO_CONTACT_TABLE = "weibo_contact";
	public static final String CONTACT_JOB = "job_contact_tab";
	public static final String COMPANY_JOB = "job_company_tab";

	public WeLinkDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account table is keyed by userId alone, while the contact and job tables below add
		// an accountId column next to their key.
		db.execSQL(getCreateTable(UserInfo.class, AccountManager, "userId", false));
		db.execSQL(getCreateTable(UserInfo.class, CONTACT_TABLE, "userId", true));
		// Type 1 adds only an accountId column and no primary key; type 3 further down adds an
		// autoincrement _id as well.
		db.execSQL(getCreateTablSql( NetWorkProfileData.class, null, 1));
		db.execSQL(getCreateTable(PublishJob.class, CONTACT_JOB, "identity", true));
		db.execSQL(getCreateTable(PublishJob.class, COMPANY_JOB, "identity", true));
		db.execSQL(getCreateTable(UserInfo.class, WEIBO_CONTACT_TABLE, "userId", true));
		db.execSQL(getCreateTablSql(UnReadMessage.class, null, 3));
		// Empty names make these tables take the simple class names InfoArticleSourceBean and
		// FeedBean.
		db.execSQL(getCreateTable(InfoArticleSourceBean.class, "", "id", true));
		db.execSQL(getCreateTable(FeedBean.class, "","id",true));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 3 get the FeedBean table and both job tables dropped and
		// rebuilt from the current classes, losing their rows; every other table keeps its old
		// layout and data.
		if (oldVersion < 3) {
			db.execSQL("DROP TABLE IF EXISTS " + FeedBean.class.getSimpleName());
			db.execSQL(getCreateTable(FeedBean.class, "","id",true));
			db.execSQL("DROP TABLE IF EXISTS "+CONTACT_JOB);
			db.execSQL("DROP TABLE IF EXISTS "+COMPANY_JOB);
			db.execSQL(getCreateTable(PublishJob.class, CONTACT_JOB, "identity", true));
			db.execSQL(getCreateTable(PublishJob.class, COMPANY_JOB, "identity", true));
		}
	}
	
	/**
	 * Held softly so the garbage collector may reclaim the buffer under memory pressure, in which
	 * case getStrBuf makes a new one; it is static, so every instance and all three builders share
	 * it.
	 */
	private static SoftReference<StringBuffer> strBfeCache;

	private static StringBuffer getStrBuf() {
		StringBuffer result = null;
		if (strBfeCache != null) {
			result = strBfeCache.get();
		}
		if (result == null) {
			result = new StringBuffer();
			strBfeCache = new SoftReference<StringBuffer>(result);
		}
		return result;
	}
	
	/**
	 * Starts with an autoincrement Id plus articleId and accountId columns, and skips a String
	 * field named articleId and an int or boolean field named Id so those columns are not declared
	 * twice.
	 */
	public String getCreateRecommendsSql(Class<?> cls, String tableName) {
		StringBuffer sb = getStrBuf();
		sb.setLength(0);
		sb.append("create table "
				+ (TextUtils.isEmpty(tableName) ? cls.getSimpleName()
						: tableName)
				+ "(Id INTEGER PRIMARY KEY AUTOINCREMENT, articleId TEXT ,accountId TEXT ,");
		// getDeclaredFields also returns static fields, so those become columns too; inherited
		// fields are not included.
		Field[] field = cls.getDeclaredFields();
		for (Field f : field) {
			if ("java.lang.String".contains(f.getType().getName())) {
				if(!f.getName().equals("articleId"))
				sb.append(f.getName() + " TEXT,");
			} else if ("int".contains(f.getType().getName())||"boolean".contains(f.getType().getName())) {
				if(!f.getName().equals("Id"))
				sb.append(f.getName() + " INTEGER,");
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}
		// Drops the trailing comma left by the last column, or by the header when no field is
		// added.
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}
	
	/**
	 * Puts the key column first as TEXT PRIMARY KEY and skips the field of that name in the loop.
	 * Example: fields userId (String), age (int) and tags (a List), key userId, isAccountId true
	 * and table T give create table T(userId TEXT PRIMARY KEY,accountId TEXT ,age INTEGER,tags
	 * BLOB);
	 */
	public String getCreateTable(Class<?> cls,String tableName,String key,boolean isAccountId){
		StringBuffer sb = getStrBuf();
		sb.setLength(0);
		if(TextUtils.isEmpty(tableName)){
			tableName = cls.getSimpleName();
		}
		if(isAccountId){
			sb.append("create table "+tableName+"("+key+" TEXT PRIMARY KEY,accountId TEXT ,");
		}else{
			sb.append("create table "+tableName+"("+key+" TEXT PRIMARY KEY,");
		}
		Field[] field = cls.getDeclaredFields();
		for(Field f:field){
			if(!f.getName().equals(key)){
				if ("java.lang.String".contains(f.getType().getName())) {
					sb.append(f.getName() + " TEXT,");
				} else if ("int".contains(f.getType().getName())||"boolean".contains(f.getType().getName())) {
					sb.append(f.getName() + " INTEGER,");
				} else if ("long".contains(f.getType().getName())) {
					sb.append(f.getName() + " LONG,");
				} else {
					sb.append(f.getName() + " BLOB,");
				}
			}
		}
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}
	
	
	/**
	 * type picks the leading columns: 1 adds accountId, 2 an autoincrement _id, 3 both, any other
	 * value none; every declared field follows with no name filtering.
	 */
	public String getCreateTablSql(Class<?> cls, String tableName,
			int type) {
		StringBuffer sb = getStrBuf();
		sb.setLength(0);
		sb.append("create table "
				+ (TextUtils.isEmpty(tableName) ? cls.getSimpleName()
						: tableName) + "(");
		if(type==1){
			sb.append("accountId TEXT ,");
		}else if(type == 2){
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		}else if(type == 3){
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,accountId TEXT,");
		}
		Field[] field = cls.getDeclaredFields();
		for (Field f : field) {
			if ("java.lang.String".contains(f.getType().getName())) {
				sb.append(f.getName() + " TEXT,");
			} else if ("int".contains(f.getType().getName())||"boolean".contains(f.getType().getName())) {
				sb.append(f.getName() + " INTEGER,");
			} else if ("long".contains(f.getType().getName())) {
				sb.append(f.getName() + " LONG,");
			} else {
				sb.append(f.getName() + " BLOB,");
			}
		}
		sb.setLength(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

}
