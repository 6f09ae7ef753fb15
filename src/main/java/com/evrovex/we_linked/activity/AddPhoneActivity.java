/*
 * Phone contact list: every time the screen resumes it shows a progress bar and asks
 * ContactManager for all contacts with token 0. The result arrives through operateContactComplete,
 * which stores the list and posts a message so that mHandler hides the progress bar and refreshes
 * InvitationFriendAdapter. A list header opens a search mode that swaps the title bar for a search
 * layout and shows the keyboard. Cancel, or touching the search list, switches back.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UContact;
import com.evrovex.we_linked.utils.ContactManager;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

/**
 * 通讯录好友
 * 
 */
public class AddPhoneActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener,
		ContactManager.OnOperateContactCompleteListener {
	/**
	 * This is the only message sent; the handler ignores what and treats any message as the end of
	 * the query.
	 */
	private static final int QUERY_CONTACT_FINISH = 0x6602;
	private EditText mContactSearchEdit;
	private View contactHeadView, tabbar_layout, search_layout;
	private ListView mListView, mSearchList;
	private List<UContact> uContacts;
	protected ProgressBar networke_status_loading;

	/**
	 * Built with no looper argument, so it runs on the thread that creates the activity, and the
	 * view updates happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			networke_status_loading.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	private InvitationFriendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addphone);
		initView();

	}

	private void initView() {
		networke_status_loading = (ProgressBar) this
				.findViewById(R.id.networke_status_loading);
		tabbar_layout = findViewById(R.id.tabbar_layout);
		((TextView) this.findViewById(R.id.bar_title))
				.setText(getString(R.string.add_phone_contact));
		findViewById(R.id.backButton).setOnClickListener(this);

		search_layout = findViewById(R.id.search_layout);
		mSearchList = (ListView) findViewById(R.id.search_list);
		mSearchList.setOnTouchListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.phone_contact_list);
		contactHeadView = LayoutInflater.from(this).inflate(
				R.layout.view_headappcontact, null);
		contactHeadView.findViewById(R.id.contact_head_layout)
				.setOnClickListener(this);
		// The header is added before setAdapter, which ListView required before API 19. It takes
		// list position 0, ahead of the contacts.
		mListView.addHeaderView(contactHeadView);
		mAdapter = new InvitationFriendAdapter(this);
		mListView.setAdapter(mAdapter);
		mContactSearchEdit = (EditText) findViewById(R.id.contact_search_edit);

	}

	@Override
	protected void onResume() {
		super.onResume();
		networke_status_loading.setVisibility(View.VISIBLE);
		// The listener is registered again on each resume, so the contacts are read again every
		// time the screen comes back.
		ContactManager contactManager = ContactManager
				.getInstance(getApplicationContext());
		contactManager.setListener(this);
		contactManager.readAllContact(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.cancel:
			hideSoftKeyboard();
			tabbar_layout.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
			break;
		case R.id.contact_head_layout:
			tabbar_layout.setVisibility(View.GONE);
			search_layout.setVisibility(View.VISIBLE);
			showSoftKeyboard();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 隐藏软键盘
	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mContactSearchEdit.getWindowToken(), 0);
	}

	// 显示软键盘
	private void showSoftKeyboard() {
		mContactSearchEdit.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(mContactSearchEdit, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the search list still receives the touch after the keyboard is hidden.
		if (v == mSearchList) {
			hideSoftKeyboard();
			tabbar_layout.setVisibility(View.VISIBLE);
			search_layout.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * 获取联系人结果
	 */
	@Override
	public void operateContactComplete(int token, Object data) {
		// Other tokens are ignored; a null result keeps the previously loaded list but still ends
		// the loading state.
		if (token == 0) {
			if (data != null) {
				// A non-null result must be a List of UContact, or the later get in getView fails.
				uContacts = (List<UContact>) data;
			}
			mHandler.sendEmptyMessage(QUERY_CONTACT_FINISH);
		}
	}

	class InvitationFriendAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public InvitationFriendAdapter(Context context) {
			super();
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero until the first result arrives, so the list stays empty instead of reading a
			// null list.
			return uContacts != null ? uContacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object and all share id 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when there is no recycled one; its child views are then
			// fetched through ViewHolder.get.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_invitationfriend,
						parent, false);
			}
			UContact item = uContacts.get(position);

			TextView phone_contact_name = ViewHolder.get(convertView,
					R.id.phone_contact_name);
			TextView view = ViewHolder
					.get(convertView, R.id.phone_contact_action);

			phone_contact_name.getPaint().setFakeBoldText(true);
			phone_contact_name.setText(item.getName());

			return convertView;
		}

	}

}
