package com.evrovex.we_linked.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.fragment.ContactsFragment2;
import com.evrovex.we_linked.fragment.DynamicFragment;
import com.evrovex.we_linked.fragment.InfoFragment;
import com.evrovex.we_linked.fragment.JobsFragment;
import com.evrovex.we_linked.fragment.SelfProfileFragment;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkGetAppContact;
import com.evrovex.we_linked.network.response.NetWorkGlobal;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.HashMap;

/**
 * Main screen: five tabs (connections, jobs, info, feed, self) shown one at a time in
 * "container", red count badges on the feed and self tabs, and the feed's comment bar. The unread
 * counts are fetched once on start into MainApplication, the friends list into contact_table.
 */
public class HomeActivity extends BaseActivity implements Response.Listener<NetWorkGlobal>, Response.ErrorListener {

	private static final int CONNS = 0;
	private static final int JOBS = 1;
	private static final int INFO = 2;
	private static final int DYNAMIC = 3;
	private static final int SELF = 4;

	/**
	 * Request code DynamicFragment uses, through this activity, for the post screen.
	 */
	private static final int POST_DYNAMIC = 0;

	private static final String TAG_TAB = "home_tab_";

	private final int[] tabIds = { R.id.conns, R.id.jobs, R.id.info, R.id.dynamic, R.id.self };
	private final int[] tabIconDef = { R.drawable.conns_def, R.drawable.jobs_def, R.drawable.info_def,
			R.drawable.dynamic_def, R.drawable.self_def };
	private final int[] tabIconFoucs = { R.drawable.conns_foucs, R.drawable.jobs_foucs, R.drawable.info_foucs,
			R.drawable.dynamic_foucs, R.drawable.self_foucs };
	private TextView[] tabs = new TextView[tabIds.length];
	private int curTab = -1;

	private View tabBar;
	private TextView dynamicNoticeNum;
	private TextView selfNoticeNum;
	private View commentView;
	private View commentOtherView;
	private EditText commentEdit;

	@Override
	public void initView() {
		setContentView(R.layout.home);
		// The comment bar sits at the bottom and must rise above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tabBar = findViewById(R.id.tab_bar);
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = (TextView) findViewById(tabIds[i]);
			tabs[i].setOnClickListener(this);
		}
		dynamicNoticeNum = (TextView) findViewById(R.id.dynamic_notice_num);
		selfNoticeNum = (TextView) findViewById(R.id.self_notice_num);

		commentView = findViewById(R.id.dynamic_fragment_comment_view);
		commentOtherView = findViewById(R.id.dynamic_other_view);
		commentOtherView.setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.article_comment_edit_view);
		findViewById(R.id.article_comment_send_btn).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Jobs and connections are added first, so they hold fragment indexes 0 and 1. support-v4
		// delivers a nested fragment's activity result to the top-level fragment with the same
		// index, and JobChildFragment sits at index 0 or 1 inside JobsFragment; otherwise a job
		// result could reach the feed, which takes any RESULT_OK for a new post.
		showTab(JOBS);
		showTab(CONNS);
		loadGlobalNotifi();
		loadFriends();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens (messages, friends) clear counts while this one is paused.
		updateRedTips();
	}

	private void loadGlobalNotifi() {
		GsonRequest<NetWorkGlobal> request = new GsonRequest<NetWorkGlobal>(Method.POST,
				AppInfoConstant.IS_UPDATE, NetWorkGlobal.class, this, this, new HashMap<String, String>());
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Stores the friends list as the friends screen does, so chats, jobs and profiles know friends
	 * from the start.
	 */
	private void loadFriends() {
		GsonRequest<NetWorkGetAppContact> request = new GsonRequest<NetWorkGetAppContact>(Method.POST,
				AppInfoConstant.GET_FRIENDS, NetWorkGetAppContact.class, new Response.Listener<NetWorkGetAppContact>() {
					@Override
					public void onResponse(NetWorkGetAppContact response) {
						if (response != null && response.getData() != null) {
							AppContactsActivity.saveFriends(response.getData());
						}
					}
				}, this, new HashMap<String, String>());
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(NetWorkGlobal response) {
		if (response != null && response.checkNetResult(this) && response.getData() != null) {
			MainApplication.getInstance().setmGlobalNotifi(response.getData());
			updateRedTips();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/**
	 * Shows the feed count on the feed tab and the sum of unread messages, new friends and friend
	 * requests on the self tab.
	 */
	public void updateRedTips() {
		GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
		if (gn == null) {
			showNoticeNum(dynamicNoticeNum, 0);
			showNoticeNum(selfNoticeNum, 0);
		} else {
			showNoticeNum(dynamicNoticeNum, gn.getFeeds());
			showNoticeNum(selfNoticeNum, gn.getMsg() + gn.getNewfriend() + gn.getFriends());
		}
	}

	private void showNoticeNum(TextView view, int num) {
		if (num > 0) {
			view.setText(String.valueOf(num));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void setTabVisibility(int visibility) {
		tabBar.setVisibility(visibility);
	}

	/**
	 * Opens or closes the feed's comment bar. Closing it clears the text and hides the keyboard.
	 */
	public void setDynamicCommentViewVisibility(int visibility) {
		commentView.setVisibility(visibility);
		commentOtherView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			commentEdit.requestFocus();
		} else {
			commentEdit.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		}
	}

	private void closeCommentView() {
		setDynamicCommentViewVisibility(View.GONE);
		setTabVisibility(View.VISIBLE);
	}

	private void showTab(int index) {
		if (index == curTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// Looked up by tag, so the fragments restored after a recreate are reused.
			Fragment f = fm.findFragmentByTag(TAG_TAB + i);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.container, newTabFragment(i), TAG_TAB + i);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? tabIconFoucs[i] : tabIconDef[i], 0, 0);
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.blue : R.color.text_color));
		}
		ft.commit();
		fm.executePendingTransactions();
		curTab = index;
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case CONNS:
			return new ContactsFragment2();
		case JOBS:
			return JobsFragment.newInstance(0);
		case INFO:
			return new InfoFragment();
		case DYNAMIC:
			return new DynamicFragment();
		default:
			return SelfProfileFragment.instance();
		}
	}

	private DynamicFragment getDynamicFragment() {
		return (DynamicFragment) getSupportFragmentManager().findFragmentByTag(TAG_TAB + DYNAMIC);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.conns:
			showTab(CONNS);
			break;
		case R.id.jobs:
			showTab(JOBS);
			break;
		case R.id.info:
			showTab(INFO);
			break;
		case R.id.dynamic:
			showTab(DYNAMIC);
			break;
		case R.id.self:
			showTab(SELF);
			break;
		case R.id.article_comment_send_btn: {
			DynamicFragment f = getDynamicFragment();
			if (f != null) {
				// doComment closes the bar itself once the text is accepted.
				f.doComment(commentEdit.getText().toString().trim());
			}
		}
			break;
		case R.id.dynamic_other_view:
			closeCommentView();
			break;
		default:
			break;
		}
	}

	/**
	 * The feed starts the post screen from the activity (request 0), so that result is handed on
	 * to it here. Results the fragments started themselves are dispatched by super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == POST_DYNAMIC) {
			DynamicFragment f = getDynamicFragment();
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
