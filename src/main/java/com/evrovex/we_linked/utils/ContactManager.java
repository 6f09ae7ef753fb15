/*
 * Loads device contacts asynchronously. readAllContact starts a query through ContactQueryHandler,
 * whose completion callback builds a UContact per row and fills its phone numbers with one
 * synchronous data query per contact. It then sorts the list and hands either the list or a JSON
 * array string to the single listener. The singleton keeps the first Context and its
 * ContentResolver in static fields. The notify value from the latest readAllContact call chooses
 * the payload, so setListener must be called before the query completes.
 */
package com.evrovex.we_linked.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.evrovex.we_linked.data.UContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager {
	/** 读取手机全部数据 **/
	public final static int ALL_CONTACT_CODE = 0;
	/** 根据电话号码查找姓名 **/
	public final static int SEARCH_CONTACT_BY_PHONE_CODE = -4;
	/**
	 * Column order matters: queryComplete reads _ID at 0, PHOTO_ID at 1, DISPLAY_NAME at 2 and,
	 * from FROYO on, SORT_KEY_PRIMARY at 3.
	 */
	private static final String[] PROJECTION;
	static {
		PROJECTION = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.SORT_KEY_PRIMARY, } : new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.DISPLAY_NAME, };
	}
	private static final String[] PHONE_FILTER_PROJECTION = new String[] {
		Phone.NUMBER
	};

	private static ContactManager mInstatce;
	private static Context mApplictionContext;
	private static ContentResolver mContentResolver;
	private List<UContact> uContacts;
	private String json;
	private final String QUERY_ORDER_BY_NAME = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	private final Integer NOTIFY_ALL = ALL_CONTACT_CODE;
	private Integer notify;
	private OnOperateContactCompleteListener listener;

	public interface OnOperateContactCompleteListener {
		void operateContactComplete(int notify, Object obj);
	}

	private ContactQueryHandler mContactQueryHandler;

	private ContactManager(ContentResolver contentResolver) {
		mContactQueryHandler = new ContactQueryHandler(contentResolver);
	}

	public void setListener(OnOperateContactCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored and the same instance is
	 * returned.
	 */
	public static ContactManager getInstance(Context applictionContext) {
		if (mInstatce == null) {
			mApplictionContext = applictionContext;
			mContentResolver = mApplictionContext.getContentResolver();
			mInstatce = new ContactManager(mContentResolver);
		}
		return mInstatce;
	}

	/**
	 * 读取所有联系人信息
	 * 
	 * @param notify
	 */
	public void readAllContact(Integer notify) {
		this.notify = notify;
		// Token NOTIFY_ALL (0) selects the contact-building branch in queryComplete; notify also
		// travels as the cookie, but that branch reads the field instead.
		mContactQueryHandler.startQuery(NOTIFY_ALL, notify , ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null,
				 QUERY_ORDER_BY_NAME);
	}
	private Cursor queryPhoneNumbers(long contactId) {
		// For contact id 42 this is the Contacts content URI with /42/data appended, filtered
		// below to rows whose MIME type marks a phone number.
		Uri baseUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId);
		Uri dataUri = Uri.withAppendedPath(baseUri, Contacts.Data.CONTENT_DIRECTORY);
		Cursor c = mApplictionContext.getContentResolver().query(
				dataUri,
				new String[] {Data._ID, Phone.NUMBER }, Data.MIMETYPE + "=?",
				new String[] { Phone.CONTENT_ITEM_TYPE },
				null);
		// A returned cursor already sits on its first row and must be closed by the caller; an
		// empty result is closed here and becomes null.
		if (c != null){
			if(c.moveToFirst()){
				return c;
			}
			c.close();
		}
        return null;
	}
	/*
	 * 根据联系人的id 查询并设置其电话号码
	 */
	public void matchNumber(UContact mContact){
		// Ids of 0 or below are skipped, leaving the contact's numbers untouched.
		if (mContact.getId() > 0) {
		Cursor c = queryPhoneNumbers(mContact.getId());
		if (c != null) {
			int count = c.getCount();
			if(count == 1)
			{
				String number = c.getString(c.getColumnIndex(Phone.NUMBER));
				c.close();
				mContact.addPhoneNo(number);
			}
			else
			{
				// The cursor starts on the first row, so each pass reads before advancing; with 3
				// rows it reads rows 1 to 3, and the last moveToNext goes past the end.
				for(int i=0;i<count;i++)
				{
					String number = c.getString(c.getColumnIndex(Phone.NUMBER));
					c.moveToNext();
					mContact.addPhoneNo(number);
				}
				c.close();
			}
		}
		}
	}
	public class ContactQueryHandler extends AsyncOperateHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			queryComplete(token, cookie,cursor);
		}
		
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
		}

		private void queryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case ALL_CONTACT_CODE:
				try {
					if (cursor != null) {
						// Both results are rebuilt on every query, replacing the previous list and
						// JSON.
						uContacts = new ArrayList<UContact>();
						JSONArray jso = new JSONArray();
						if (cursor.moveToFirst()) {
							do {
								UContact uc = new UContact();
								uc.setId(cursor.getLong(0));
								uc.setPhotoId(cursor.getLong(1));
								String name = cursor.getString(2);
								if (name != null) {
									name = name.trim();
								} else {
									name = "";
								}
								uc.setName(name);
								// The first character comes from the sort key on FROYO and later,
								// otherwise from the display name.
								uc.setFirstChar(StringUtil.getFirstChar(cursor.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 3 : 2)));
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
									uc.setSortKey(cursor.getString(3));
								}
								matchNumber(uc);
								uContacts.add(uc);
								if(uc.getPhoneNo() != null && uc.getPhoneNo().size() > 0)
								{
									// One JSON object per number: two numbers give two entries,
									// and a contact with none gives none but still goes into the
									// list.
									for (String phoneNo : uc.getPhoneNo()) {
										JSONObject jo = new JSONObject();
										jo.put("phone", phoneNo);
										jo.put("name", uc.getName());
										jso.put(jo);
									}
								}
							} while (cursor.moveToNext());
						}
						
						json = jso.toString();
						
						// Only the list is sorted; the JSON keeps the query's name order.
						Collections.sort(uContacts, new ArrayCompare());
						
						// Any nonzero notify gets the JSON string and zero gets the sorted list;
						// the first argument is always NOTIFY_ALL.
						if(notify.intValue() != ALL_CONTACT_CODE)
						{
							listener.operateContactComplete(NOTIFY_ALL, json);
						}
						else
						{
							listener.operateContactComplete(NOTIFY_ALL, uContacts);
						}
					}
				} catch (Exception e) {
					// Failures are only printed, so the listener is not called when building
					// fails.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						if (cursor.getCount() >= 0) {
							cursor.close();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
