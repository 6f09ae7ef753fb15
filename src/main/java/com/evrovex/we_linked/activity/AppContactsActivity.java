/*
 * Lists the user's friends from the local contact_table, filtered by the current account id, and
 * refreshes them from the server. onCreate clears the friends notification count and builds the
 * views. It then starts a local query on the BaseHandler worker and a network fetch. The fetch's
 * reply is written to the table and queried again, so the list is always read back from the
 * database and sorted in onFinish. Typing in the search box stores the trimmed text in
 * searchFilter and runs a LIKE query on the same worker. The results go to a second list. A side
 * letter bar shows a popup with the touched letter, dismissed one second after release.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.AppContactAdapter;
import com.evrovex.we_linked.adapter.AppContactSearchAdapter;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkGetAppContact;
import com.evrovex.we_linked.ui.PinnedHeaderListView;
import com.evrovex.we_linked.ui.SideBar;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.FriendCompare;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContactsActivity extends Activity implements SideBar.HandleLetter,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		Response.Listener<NetWorkGetAppContact>, Response.ErrorListener,
		BaseHandler.WorkerArgs, TextWatcher {

	/**
	 * Sentinel returned by doInBackground when a query finds no rows, and compared by identity in
	 * onFinish, so an empty result and a list of rows can be told apart.
	 */
	protected static final Object NO_DATA = new Object();

	/**
	 * Task tokens passed to BaseHandler.request and handed back to doInBackground and onFinish to
	 * pick which query runs and which list receives it.
	 */
	private static final int QUERY_CONTACT = 0x1001;
	
	private static final int SEARCH_FRIEND_TASKID = 0x1002;

	private PinnedHeaderListView mListView;

	private ImageView mClearBtn;

	private EditText mContactSearchEdit;

	private View parentView;

	private TextView mLetterTextView;

	private SideBar mSideBar;
	private AppContactAdapter mAdapter;

	private View tabbar_layout;

	private View search_layout;

	private ListView mSearchList;
	private TextView mSearchResultTv;
	private AppContactSearchAdapter mSearchAdapter;

	private View contactHeadView;

	private TextView mNewFriendsItem;

	private ProgressBar networke_status_loading;

	protected BaseHandler baseHandler;

	private List<UserInfo> localInfo;

	private PopupWindow letterDialog;

	/** The search text, taken on the main thread for the background search to read. */
	private volatile String searchFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcontacts);
		// Opening the screen zeroes the friends count in the shared notification object and stores
		// it back. The new-friend count is handled separately in initView.
		GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
		if (gn != null) {
			gn.setFriends(0);
			MainApplication.getInstance().setmGlobalNotifi(gn);
		}
		initView();

	}

	private void initSearchView() {
		mSearchResultTv = (TextView) LayoutInflater.from(AppContactsActivity.this).inflate(R.layout.search_result_text,
				null);
		mSearchList = (ListView) findViewById(R.id.search_list);
		mSearchList.addHeaderView(mSearchResultTv);
		mSearchAdapter = new AppContactSearchAdapter(AppContactsActivity.this);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setVisibility(View.INVISIBLE);
		mSearchList.setOnTouchListener(this);
		search_layout.setOnTouchListener(this);
		mSearchList.setOnItemClickListener(this);
	}

	/**
	 * @Description 初始化view
	 */
	private void initView() {

		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);

		tabbar_layout = findViewById(R.id.tabbar_layout);

		TextView titleTxt = (TextView) findViewById(R.id.bar_title);

		titleTxt.setText(getString(R.string.contact));

		Button addBtn = (Button) findViewById(R.id.addButton);
		findViewById(R.id.addButton).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);

		addBtn.setVisibility(View.VISIBLE);
		addBtn.setText(getString(R.string.add_contact));
		addBtn.getPaint().setFakeBoldText(true);
		addBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		addBtn.setTextColor(getResources().getColor(R.color.blue));
		int padding = ImageUtil.dip2px(this, 10);
		addBtn.setPadding(padding, padding, (int) (padding * 1.5),
				padding);

		mContactSearchEdit = (EditText) findViewById(R.id.contact_search_edit);// 搜索联系人的输入框
		mContactSearchEdit.addTextChangedListener(this);// 搜索
		parentView = findViewById(R.id.parent);// 弹出字母对话的父view

		mLetterTextView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.letter_layout, null);// 弹出的字母

		contactHeadView = LayoutInflater.from(this).inflate(
				R.layout.view_headappcontact, null);// ListView头部布局
		contactHeadView.findViewById(R.id.head_layout).setVisibility(
				View.VISIBLE);
		contactHeadView.findViewById(R.id.head_layout).setOnClickListener(this);
		contactHeadView.findViewById(R.id.contact_head_layout)
				.setOnClickListener(this);
		((TextView) contactHeadView.findViewById(R.id.name_tv)).getPaint()
				.setFakeBoldText(true);
		mNewFriendsItem = (TextView) contactHeadView
				.findViewById(R.id.friend_item);// 新朋友的item
		mNewFriendsItem.setVisibility(View.GONE);
		GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
		// The new-friend badge appears only for a positive count, showing that number as text.
		if (gn != null && gn.getNewfriend() > 0) {

			mNewFriendsItem.setVisibility(View.VISIBLE);
			mNewFriendsItem.setText(gn.getNewfriend() + "");

		} else {
			mNewFriendsItem.setVisibility(View.GONE);
		}

		/* 下面各种初始化联系人、字母对话框等等 */

		mListView = (PinnedHeaderListView) findViewById(R.id.contact_listview);// 联系人列表
		mListView.addHeaderView(contactHeadView);
		mListView.setOnItemClickListener(this);

		mSideBar = (SideBar) findViewById(R.id.contact_sidebar);// 右边的字母条
		mAdapter = new AppContactAdapter(this);

		mSideBar.setListView(mListView);
		mSideBar.setIndexter(mAdapter);
		mSideBar.setHandleLetter(this);

		// 显示查询到的联系人

		search_layout = findViewById(R.id.search_layout);

		findViewById(R.id.cancel).setOnClickListener(this);

		// The adapter is bound before any rows arrive. The local query started below fills it
		// through onFinish.
		mAdapter.setData(localInfo);
		mListView.setAdapter(mAdapter);

		// 清空联系人（搜索后呈现的清空按钮）
		mClearBtn = (ImageView) findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(this);

		initSearchView();
		// The local query runs first so cached friends can appear while the network fetch below is
		// still pending.
		this.startQueryContact(QUERY_CONTACT);// 首先在本地数据库查询联系人
		getContact();

	}

	/**
	 * 在网络获取联系人
	 */
	private void getContact() {

		Map<String, String> map = new HashMap<String, String>();
		// POST with an empty body to GET_FRIENDS. The activity handles both the reply and the
		// error.
		GsonRequest<NetWorkGetAppContact> request = new GsonRequest<NetWorkGetAppContact>(
				Request.Method.POST, AppInfoConstant.GET_FRIENDS,
				NetWorkGetAppContact.class, this, this, map);
		RequestManager.getRequestQueue().add(request);

	}

	/**
	 * 好友列表存入contact_table（当前账号下），主页启动时也由此存入
	 */
	public static void saveFriends(List<UserInfo> friends) {
		// Rows are stored under the current account's user id, the same value the queries in
		// doInBackground filter on as accountId.
		SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(friends, "contact_table",
				WeLinkedAccountManager.getInstace().getAccount().getUserId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 隐藏字母弹窗
	private Runnable dismissRunnabl = new Runnable() {
		@Override
		public void run() {
			if (letterDialog != null && letterDialog.isShowing()) {
				letterDialog.dismiss();
			}
		}
	};

	/**
	 * No message cases are handled; this handler is only used to post and cancel dismissRunnabl.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	/** 查询本地联系人 */
	public void startQueryContact(int taskId) {

		// The worker is fetched once and reused for the contact query and every search.
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}

		// The user id travels as args and is concatenated into the WHERE clause in doInBackground.
		baseHandler.request(taskId, WeLinkedAccountManager.getInstace()
				.getAccount().getUserId(), this);
	}

	@Override
	public void hideLetter() {
		mHandler.postDelayed(dismissRunnabl, 1000);
	}

	@Override
	public void showLetter(String letter) {
		// A touch within the second after lifting keeps the popup up.
		mHandler.removeCallbacks(dismissRunnabl);
		if (mLetterTextView != null) {
			mLetterTextView.setText(letter);
		}
		// One 53 dp square popup is created on first use and reused, with only its text changing.
		if (letterDialog == null) {
			letterDialog = new PopupWindow(mLetterTextView,
					ImageUtil.dip2px(this, 53), ImageUtil.dip2px(this, 53));
		}

		if (letterDialog != null && !letterDialog.isShowing()) {
			letterDialog.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			Intent i = new Intent(this, AddContactListActivity.class);
			startActivity(i);
			break;
		case R.id.clear_btn:
			// Clearing the text fires afterTextChanged, which hides the result list and the clear
			// button.
			mContactSearchEdit.getEditableText().clear();
			break;
		case R.id.cancel:// 点击取消的时候
			hideSoftKeyboard();
			// Cancel empties the search, which hides the results, then returns from the search
			// layout to the tab bar.
			mContactSearchEdit.getEditableText().clear();
			tabbar_layout.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
			break;
		case R.id.contact_head_layout:// 搜索栏点击的
			tabbar_layout.setVisibility(View.GONE);
			search_layout.setVisibility(View.VISIBLE);
			showSoftKeyboard();
			break;
		case R.id.head_layout:// 点击了新朋友
			// Tapping the new-friends row zeroes the shared count and hides the badge before
			// opening the notifications screen.
			GlobalNotifi gn = MainApplication.getInstance()
					.getmGlobalNotifi();
			if (gn != null) {
				gn.setNewfriend(0);
				MainApplication.getInstance().setmGlobalNotifi(gn);
			}
			mNewFriendsItem.setVisibility(View.GONE);

			Intent intent = new Intent(this, NewFrinedNotificationActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/*
		 * SHOW_IMPLICIT（表示隐式地显示） HIDE_IMPLICIT_ONLY（隐藏时必须是隐式的，否则不显示）
		 * SHOW_FORCED（表示强制显示）HIDE_NOT_ALWAYS（表示除二次强制显示否则隐藏）
		 */
		inputMethodManager.hideSoftInputFromWindow(
				mContactSearchEdit.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		mContactSearchEdit.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(mContactSearchEdit, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false at the end lets the list still scroll and deliver item clicks after the
		// keyboard is hidden.
		if (v == mSearchList) {

			hideSoftKeyboard();
		} else if (v == search_layout) {
			hideSoftKeyboard();

			mContactSearchEdit.getText().clear();

			tabbar_layout.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);

		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows added without data return null here, so taps on the contact header or the
		// search count row open nothing.
		UserInfo info = (UserInfo) parent.getItemAtPosition(position);
		if (info != null) {
			Intent i = new Intent(this, SelfProfileActivity.class);
			// The profile screen is opened for another user, identified by otherUserId.
			i.putExtra("self", false);
			i.putExtra("type", 0);
			i.putExtra("otherUserId", info.getUserId());
			startActivity(i);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		networke_status_loading.setVisibility(View.GONE);

	}

	@Override
	public void onResponse(NetWorkGetAppContact response) {
		networke_status_loading.setVisibility(View.GONE);
		if (response != null && response.checkNetResult(AppContactsActivity.this)) {

			// The fresh list is saved first and then read back through the local query, so the
			// display comes from contact_table, sorted in onFinish.
			if ((response.getData() != null)) {
				saveFriends(response.getData());
				startQueryContact(QUERY_CONTACT);

			}

		}

	}

	@Override
	public Object doInBackground(int token, int status, Object args) throws BaseHandler.IException {
		// An empty query result also stays NO_DATA, as does any unknown token.
		Object result = NO_DATA;
		if (token == QUERY_CONTACT) {
			List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance()).query(
					"contact_table", UserInfo.class, "accountId" + "=" + args,
					null, null);
			if (!beans.isEmpty()) {
				result = beans;
			}
		}else if(token == SEARCH_FRIEND_TASKID){
			// The volatile field is read once, so the value used for escaping and building the
			// query stays the same even if the user keeps typing.
			String filter = searchFilter;
			// 转义单引号，防止拼接进SQL语句
			if (filter != null) {
				// For example, O'Neil becomes O''Neil, which SQLite reads back as a single quote
				// inside the literal.
				filter = filter.replace("'", "''");
			}
			// With args 42 and filter "an" this gives accountId=42 and name like '%an%', matching
			// names containing "an" anywhere.
			String where = "accountId" + "=" + args+ " and "+"name" +" like  '%"+filter+"%'";
			List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance()).query(
					"contact_table", UserInfo.class,where ,
					null, null);
			if (!beans.isEmpty()) {
				result = beans;
			}
		}
		return result;
	}

	@Override
	public void onFinish(int token, int status, int args, Object result) {
		// NO_DATA from the contact query leaves the adapter's previous rows in place. Rows are
		// sorted with FriendCompare on the main thread before being shown.
		if (result != NO_DATA && token == QUERY_CONTACT) {
			List<UserInfo> beans = (List<UserInfo>) result;
			if (mAdapter != null) {
				Collections.sort(beans, new FriendCompare());
				mAdapter.setData(beans);
			}
		} else if(token == SEARCH_FRIEND_TASKID){
			// No match clears the search adapter and formats the result header with a count of 0.
			if(result == NO_DATA){
				mSearchAdapter.setData(null);
				mSearchAdapter.notifyDataSetChanged();
				mSearchResultTv.setText(getResources().getString(
						R.string.search_result,0));
				
			}else{
				List<UserInfo> searchfriends = (List<UserInfo>) result;
				mSearchAdapter.setData(searchfriends);
				mSearchAdapter.notifyDataSetChanged();
				// The header shows the number of matched friends through the search_result format
				// string.
				int count = searchfriends != null ?searchfriends.size():0;
				mSearchResultTv.setText(getResources().getString(
						R.string.search_result, count));
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The trimmed text is tested, so whitespace alone hides the results instead of searching.
		// Every other edit starts a new query.
		if (TextUtils.isEmpty(getTextFilter())) {
			mSearchList.setVisibility(View.INVISIBLE);
			mClearBtn.setVisibility(View.GONE);
		} else {
			mClearBtn.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.VISIBLE);
			// searchFilter is set before the task is queued, so the worker reads the text that
			// triggered this query.
			searchFilter = getTextFilter();
			startQueryContact(SEARCH_FRIEND_TASKID);
		}
	}

	private String getTextFilter() {
		// The text is trimmed. Null is returned only before the edit box has been looked up.
		return mContactSearchEdit != null ? mContactSearchEdit.getEditableText()
				.toString().trim() : null;
	}

}
