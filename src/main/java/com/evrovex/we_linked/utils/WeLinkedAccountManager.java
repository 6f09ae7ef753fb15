/*
 * Holds the signed-in UserInfo in a lazily created singleton, backed by the "account_manager"
 * table through SQLiteUtils. getAccount returns the cached user or loads the first row on the
 * calling thread. addAccount replaces the cache and inserts a row, and delAccount empties the
 * table. startQueryAccount runs the same load on BaseHandler's background thread: doInBackground
 * returns the row list or NO_DATA, and onFinish caches the first row and tells the stored
 * listener. Only one listener is kept, so a second start before the first finishes replaces it.
 */
package com.evrovex.we_linked.utils;

import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;

import java.util.List;

public class WeLinkedAccountManager implements BaseHandler.WorkerArgs {
	public interface QueryAccountListener {

		public abstract void finish(UserInfo info);

		public abstract void error();

	}

	protected BaseHandler baseHandler;
	private static final int QUERY_ACCOUNT = 4097;
	private static WeLinkedAccountManager MANAGER;
	/**
	 * Sentinel compared by identity in onFinish; it marks an empty table or an unknown token, as
	 * opposed to a real list.
	 */
	protected static final Object NO_DATA = new Object();

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static WeLinkedAccountManager getInstace() {
		if (MANAGER == null) {
			MANAGER = new WeLinkedAccountManager();
		}
		return MANAGER;
	}

	private UserInfo userInfo;
	private QueryAccountListener listener;

	private WeLinkedAccountManager() {
		
	}
	
	public UserInfo getAccount() {
		if (userInfo != null) {
			return userInfo;
		} else {
			// Reached only while nothing is cached; the first row found becomes the cache, so
			// later calls skip the database.
			List<Object> list = SQLiteUtils.getInstance(
					MainApplication.getInstance()).query(
					"account_manager", UserInfo.class, null, null, null);
			if (list != null && list.size() > 0) {
				this.userInfo = (UserInfo) list.get(0); 
				return userInfo;
			}
		}
		return null;
	}

	public void addAccount(UserInfo userInfo) {
		this.userInfo = userInfo;
		if(userInfo!=null){
			SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(
					userInfo, "account_manager", null);
		}
	}
	
	/**
	 * Only the table is cleared; the cached userInfo stays as it is until addAccount replaces it.
	 */
	public void delAccount(){
		SQLiteUtils.getInstance(MainApplication.getInstance()).deleteTable("account_manager", "");
	}
	
	public void startQueryAccount(QueryAccountListener listener) {
		this.listener = listener;
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}
		// The token and this object are handed to BaseHandler, which calls doInBackground and then
		// onFinish with the same token.
		baseHandler.request(QUERY_ACCOUNT, 1, this);
	}

	@Override
	public Object doInBackground(int token, int arg1, Object obj)
			throws BaseHandler.IException {
		if (token == QUERY_ACCOUNT) {
			List<Object> list = SQLiteUtils.getInstance(
					MainApplication.getInstance()).query(
					"account_manager", UserInfo.class, null, null, null);
			if (!list.isEmpty()) {
				return list;
			}
		}
		return NO_DATA;
	}

	@Override
	public void onFinish(int token, int arg1, int arg2, Object result) {
		if (token == QUERY_ACCOUNT) {
			if (result != NO_DATA) {
				@SuppressWarnings("unchecked")
				List<UserInfo> list = (List<UserInfo>) result;
				// Only the first row is used as the account, matching getAccount.
				if (list.size() > 0) {
					this.userInfo = list.get(0);
					if (listener != null) {
						listener.finish(userInfo);
					}
				} else {
					listener.error();
				}
			} else {
				listener.error();
			}
		}
	}
}
