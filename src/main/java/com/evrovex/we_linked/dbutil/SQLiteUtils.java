/*
 * Maps beans to table rows and back through reflection over WeLinkDataBase. A write looks up the
 * table's columns once, copies each matching field into ContentValues and inserts with replace on
 * conflict. A read builds one bean per cursor row and copies each non-null column into the field
 * of the same name. The table defaults to the bean's simple class name, so FeedBean rows live in
 * the table FeedBean.
 */
package com.evrovex.we_linked.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.utils.UserInfoUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton over WeLinkDataBase. Rows map to beans by the beans' declared non-static fields:
 * String, int, boolean and long fields are stored as they are, every other field as Gson JSON
 * bytes. Only fields that are columns of the table are written.
 */
public class SQLiteUtils {
	private static final int DB_VERSION = 3;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static SQLiteUtils mInstance;

	private WeLinkDataBase mDataBase;
	private Gson mGson = new Gson();
	/**
	 * Column names per table, filled by getColumns on first use and never cleared.
	 */
	private HashMap<String, List<String>> mColumns = new HashMap<String, List<String>>();

	private SQLiteUtils(Context context) {
		mDataBase = new WeLinkDataBase(context, WeLinkDataBase.DBNAME, null, DB_VERSION);
	}

	public static synchronized SQLiteUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SQLiteUtils(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * groupBy may carry a having clause and orderBy a limit; both go into the SQL as they are.
	 */
	public List<Object> query(String table, Class<?> cls, String selection, String orderBy, String groupBy) {
		if (TextUtils.isEmpty(table)) {
			table = cls.getSimpleName();
		}
		List<Object> list = new ArrayList<Object>();
		Cursor cursor = mDataBase.getReadableDatabase().query(table, null, selection, null, groupBy, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				// Each row becomes a new instance of cls. cls must have a no-argument constructor,
				// or readRow throws.
				list.add(readRow(cursor, cls));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertData(List<?> list, String table, String accountId) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// One transaction covers the whole list. If any row throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row written so far.
		db.beginTransaction();
		try {
			for (Object bean : list) {
				insertRow(db, bean, table, accountId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null accountId writes no accountId column.
	 */
	public void insertOnlyClassData(Object bean, String table, String accountId) {
		insertRow(mDataBase.getWritableDatabase(), bean, table, accountId);
	}

	/**
	 * An empty where deletes every row; args fill the where's ? in order.
	 */
	public void deleteTable(String table, String where, String... args) {
		mDataBase.getWritableDatabase().delete(table, TextUtils.isEmpty(where) ? null : where, args.length == 0 ? null : args);
	}

	public void updateData(String table, ContentValues values, String where) {
		mDataBase.getWritableDatabase().update(table, values, where, null);
	}

	/**
	 * The job title of the first contact matching where, or "" when there is none.
	 */
	public String queryPostion(String where) {
		List<Object> list = query(WeLinkDataBase.CONTACT_TABLE, UserInfo.class, where, null, null);
		if (list.isEmpty()) {
			return "";
		}
		UserInfo user = (UserInfo) list.get(0);
		// A contact with no job code falls back to its free-text job, which may itself be null.
		if (TextUtils.isEmpty(user.getJobCode())) {
			return user.getJob();
		}
		return UserInfoUtil.getJobTitle(null, user.getJobCode());
	}

	/**
	 * Counts the rows matching where that have a value in column.
	 */
	public int queryUnreadMessage(String where, String table, String column) {
		// count(column) skips rows where the column is NULL. For example, 3 matching rows with one
		// NULL in the column give 2.
		Cursor cursor = mDataBase.getReadableDatabase().query(table, new String[] { "count(" + column + ")" }, where, null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private void insertRow(SQLiteDatabase db, Object bean, String table, String accountId) {
		if (TextUtils.isEmpty(table)) {
			table = bean.getClass().getSimpleName();
		}
		// Only columns the table really has are written; a field with no matching column is
		// skipped instead of making the insert fail.
		List<String> columns = getColumns(db, table);
		ContentValues values = new ContentValues();
		try {
			for (Field f : bean.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !columns.contains(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				String name = f.getName();
				Class<?> type = f.getType();
				if (type == String.class) {
					values.put(name, (String) f.get(bean));
				} else if (type == int.class) {
					values.put(name, f.getInt(bean));
				} else if (type == boolean.class) {
					// Booleans are stored as 1 or 0, which matches readRow, where any non-zero
					// value reads back as true.
					values.put(name, f.getBoolean(bean) ? 1 : 0);
				} else if (type == long.class) {
					values.put(name, f.getLong(bean));
				} else {
					// Any other type, including a boxed Integer or Long, goes through Gson. For
					// example, FeedBean.comments is written as the UTF-8 bytes of its JSON array.
					Object value = f.get(bean);
					if (value == null) {
						values.putNull(name);
					} else {
						values.put(name, mGson.toJson(value).getBytes(UTF8));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// accountId is added only when the caller passes one and the table has that column, so the
		// same bean can go into tables with or without it.
		if (accountId != null && columns.contains("accountId")) {
			values.put("accountId", accountId);
		}
		// When the key clashes with an existing row, the old row is deleted and this one inserted,
		// so columns not set here end up at their defaults, not their old values.
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * synchronized so that concurrent callers of the shared instance do not corrupt the HashMap
	 * cache.
	 */
	private synchronized List<String> getColumns(SQLiteDatabase db, String table) {
		List<String> columns = mColumns.get(table);
		if (columns == null) {
			// A limit of "0" returns no rows, but the cursor still reports every column name.
			Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
			try {
				columns = Arrays.asList(cursor.getColumnNames());
			} finally {
				cursor.close();
			}
			mColumns.put(table, columns);
		}
		return columns;
	}

	private Object readRow(Cursor cursor, Class<?> cls) {
		try {
			// The class needs an accessible no-argument constructor. LabelBean has none, so it
			// cannot be read this way.
			Object bean = cls.newInstance();
			for (Field f : cls.getDeclaredFields()) {
				int index = cursor.getColumnIndex(f.getName());
				// A column that is missing or NULL leaves the field at its default, so a NULL int
				// reads as 0 and a NULL String as null.
				if (Modifier.isStatic(f.getModifiers()) || index < 0 || cursor.isNull(index)) {
					continue;
				}
				f.setAccessible(true);
				Class<?> type = f.getType();
				if (type == String.class) {
					f.set(bean, cursor.getString(index));
				} else if (type == int.class) {
					f.setInt(bean, cursor.getInt(index));
				} else if (type == boolean.class) {
					f.setBoolean(bean, cursor.getInt(index) != 0);
				} else if (type == long.class) {
					f.setLong(bean, cursor.getLong(index));
				} else {
					// The stored bytes are parsed back with the field's generic type, so a
					// List<CommentBean> column returns CommentBean objects, not raw maps.
					f.set(bean, mGson.fromJson(new String(cursor.getBlob(index), UTF8), f.getGenericType()));
				}
			}
			return bean;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
