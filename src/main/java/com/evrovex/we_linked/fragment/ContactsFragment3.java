/*
 * Shows the signed-in user's contact list: rows stored in the local weibo_contact table are read
 * on a background query and shown first, and pages are then fetched from the server with a Volley
 * request carrying pageNo. Pull to refresh asks for page 0 again and load more asks for the next
 * page. Each response is sorted and stripped of users already in idList. Page 0 replaces the list
 * and is written back to the table, while later pages are appended. isLoading lets only one
 * request run at a time, and a row click opens that user's profile.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.AddContactListActivity;
import com.evrovex.we_linked.activity.ContactSearchActivity;
import com.evrovex.we_linked.activity.InternalRecommendActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.adapter.ContactAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.LogUtil;
import com.evrovex.we_linked.utils.UserAvatarUtil;
import com.evrovex.we_linked.utils.UserComparator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 人脉
 *
 */
public class ContactsFragment3 extends BaseFragment  implements
														ContactAdapter.OnTypeClickListener,
														AdapterView.OnItemClickListener,
														XListView.IXListViewListener,
														BaseHandler.WorkerArgs{
	private XListView listView;
	private ContactAdapter contactAdapter;
	/**
	 * Backing list handed to ContactAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> contactList = new ArrayList<UserInfo>();
	/**
	 * IDs of users already listed, plus the user's own ID, used to drop duplicates from each
	 * server page.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	
	/**
	 * Zero-based page sent as pageNo. onLoadMore raises it before the request, and a failed, null
	 * or empty response lowers it again so the next load more asks for the same page. A refresh
	 * that fails or brings no list goes back to pageBeforeRefresh, as its rows are still shown.
	 */
	private int pageOfSelf = 0;
	/**
	 * Page that was current when a refresh began.
	 */
	private int pageBeforeRefresh = 0;
	/**
	 * Both pull states are stopped before the payload is checked, because this listener cannot
	 * tell whether a refresh or a load more started the request.
	 */
	private Response.Listener<NetWorkMyRelations> succListener = new Response.Listener<NetWorkMyRelations>() {
		@Override
		public void onResponse(NetWorkMyRelations relations) {
			stopLoadingStatus(listView);
			showProgressBar(false);
			
			List<UserInfo> list = relations.getData();
			
			// A null payload keeps the list as it is and only undoes the page increment or the refresh.
			if (list == null) {
				// A positive page means a load more was under way, so it steps back; page 0 means
				// a refresh, so the earlier page is restored.
				if (pageOfSelf > 0) {
					pageOfSelf--;
				}else {
					pageOfSelf = pageBeforeRefresh;
				}
				return;
			}
			
			// Sorting happens before duplicate removal, so of two entries with the same ID the one
			// sorted first is kept.
			Collections.sort(list, new UserComparator());
			// Page 0 replaces the list, so the ID set starts again from the user's own ID.
			if (pageOfSelf == 0) {
				idList.clear();
				idList.add(getUserId());
			}
			// drop users that are already shown (or the current user)
			Iterator<UserInfo> iterator = list.iterator();
			while(iterator.hasNext()) {
				UserInfo user = iterator.next();
				String userId = user.getUserId();
				// For example, with idList [own, A] and an incoming page [A, B], A is removed and
				// B is added to both lists.
				if (Collections.frequency(idList, userId) < 1) {
					idList.add(userId);
				}else {
					iterator.remove();
					LogUtil.printOutInfo("ContactsFragment", "has del same user item...");
				}
			}
			if (pageOfSelf == 0) {
				contactList.clear();
				contactList.addAll(list);
				contactAdapter.notifyDataSetChanged();
				
				// Only page 0 is saved to the local table and passed for avatar extraction;
				// appended pages are not stored.
				insertData(list);
				listView.setSelection(0);
			}else {
				if (list.size() > 0) {
					// The old size is the index of the first new row, and the list scrolls there.
					int pos = contactList.size();
					contactList.addAll(pos, list);
					contactAdapter.notifyDataSetChanged();
					listView.setSelection(pos);
				}else {
					// An empty later page steps back, so the next load more asks for the same page
					// again.
					pageOfSelf--;
				}
			}
			
		}
	};
	
	/**
	 * Failures roll the page back the same way as a null payload and leave the list unchanged.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			stopLoadingStatus(listView);
			showProgressBar(false);
			if (pageOfSelf > 0) {
				pageOfSelf--;
			}else {
				pageOfSelf = pageBeforeRefresh;
			}
		}
	};
	

	/**
	 * Starts true, so refresh and load more are ignored until the first response calls
	 * stopLoadingStatus.
	 */
	private boolean isLoading = true;
	private static final int QUERY_INFO_MY_CONTACT = 8705;
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int what = msg.what;
		}
	};
	
	public static final ContactsFragment3 newInstance() {
		return new ContactsFragment3();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The own ID is added before any page arrives, so the current user is filtered out of the
		// first page as well.
		idList.add(getUserId());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.contacts3, container, false);
		initView(parentView);
		return parentView;
	}
	

	private void initView(View parentView) {
		int px = ImageUtil.dip2px(getActivity(), 10.0f);
		
		backBtn = (Button)parentView.findViewById(R.id.backButton);
		backBtn.setText(R.string.search);
		backBtn.setTextColor(getResources().getColor(R.color.blue));
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(this);
		backBtn.setPadding((int)(px*1.5), px, px, px);
		backBtn.getPaint().setFakeBoldText(true);
		
		titleTxt = (TextView)parentView.findViewById(R.id.bar_title);
		titleTxt.setText(R.string.tab_conns);
		
		operBtn = (Button)parentView.findViewById(R.id.addButton);
		operBtn.setText(R.string.add);
		operBtn.setTextColor(getResources().getColor(R.color.blue));
		operBtn.setBackgroundColor(Color.TRANSPARENT);
		operBtn.setVisibility(View.VISIBLE);
		operBtn.setPadding(px, px, (int)(px*1.5), px);
		operBtn.setOnClickListener(this);
		operBtn.getPaint().setFakeBoldText(true);
		
		progressbar = (ProgressBar) parentView.findViewById(R.id.networke_status_loading);
		
		listView = (XListView) parentView.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		contactAdapter = new ContactAdapter(getActivity(), contactList);
		contactAdapter.setOnTypeClickListener(this);
		listView.setAdapter(contactAdapter);
		
		
		// The local table is read only while the list is empty; a rebuilt view keeps the rows it
		// already holds.
		if (contactList.size() == 0) {
			startQuery(QUERY_INFO_MY_CONTACT, 1, this);
		}
		
		// The network request also runs only on an empty list, so it may race the local query;
		// onFinish checks the list is still empty before adding rows.
		loadData();
	}
	
	
	private void loadData() {
		if (contactList.size() == 0) {
			loadMyRelations();
		}
	}
	
	
	private void loadMyRelations() {
		isLoading = true;
		// The full progress bar appears only for page 0; load more relies on the list footer.
		if (pageOfSelf == 0) {
			showProgressBar(true);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		String url = AppInfoConstant.GET_RELATIONS;
		// The page number is sent as a decimal string in the POST form fields.
		map.put("pageNo", ""+pageOfSelf);
		GsonRequest<NetWorkMyRelations> request = new GsonRequest<NetWorkMyRelations>(Request.Method.POST, url, NetWorkMyRelations.class,
				succListener, errorListener, map);
		RequestManager.getRequestQueue().add(request);
	}
	
	
	
	private void insertData(List<UserInfo> list) {
		SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(list, 
				"weibo_contact", this.getUserId());
		UserAvatarUtil.getInstance().extractAvatarUrl(list);
	}
	
	
	/**
	 * Clears the loading flag and stops both the header and the footer, whichever one started the
	 * request.
	 */
	public void stopLoadingStatus(XListView listView) {
		this.isLoading = false;
		this.onRefreshLoad(listView);
		this.onMoreLoad(listView);
	}

	
	private void onRefreshLoad(XListView listView) {
		if (null != listView) {
			listView.stopRefresh();
			//设置更新时间
			listView.setRefreshTime("");
		}
	}
	
	private void onMoreLoad(XListView listView) {
		if (null != listView) {
			listView.stopLoadMore(0);
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	
	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.backButton:
			//搜索人脉
			toSearchContacts();
			break;
		case R.id.addButton:
			//添加人脉
			toAddContacts();
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * 搜索人脉
	 */
	private void toSearchContacts() {
		Intent intent = new Intent(getActivity(),ContactSearchActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 添加人脉
	 */
	private void toAddContacts() {
		Intent intent = new Intent(getActivity(),AddContactListActivity.class);
		startActivity(intent);
	}

	
	@Override
	public Object doInBackground(int token, int arg, Object attach)
			throws BaseHandler.IException {
		Object result = NO_DATA_OBJECT;
		if (token == QUERY_INFO_MY_CONTACT) {
			// Restricts the query to rows stored under the current user's ID, matching the ID
			// passed in insertData.
			String where = "accountId="+getUserId();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance()).
			query("weibo_contact", UserInfo.class, where, null, null);
			// An empty result stays NO_DATA_OBJECT, so onFinish adds nothing.
			if (!beans.isEmpty()) {
				result = beans;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinish(int token, int arg, int arg2, Object result) {
		if (result != NO_DATA_OBJECT) {
			List<UserInfo> list = (List<UserInfo>) result;
			
			// Cached rows are added only if no server page has filled the list first, so rows are
			// not shown twice.
			if (contactList.size() == 0) {
				Collections.sort(list, new UserComparator());
				contactList.addAll(list);
				contactAdapter.notifyDataSetChanged();
				listView.setSelection(0);
			}
		}
	}

	
	@Override
	public void onRefresh() {
		// A request is already running, so the gesture is ignored; stopLoadingStatus will reset
		// the pull state.
		if (isLoading) {
			return;
		}
		// Refresh starts again from page 0; the ID set is reset when page 0 comes in.
		pageBeforeRefresh = pageOfSelf;
		// The old page is kept in pageBeforeRefresh first, because a failed refresh restores it.
		pageOfSelf = 0;
		
		loadMyRelations();
	}

	
	@Override
	public void onHideSoftKeyboard() {
	
	}

	
	@Override
	public void onLoadMore() {
		// The page is raised only when no request is running; the listeners lower it again if the
		// page fails or is empty.
		if (isLoading) {
			return;
		}
		
		pageOfSelf++;
		loadMyRelations();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions below 2 are rows ahead of the contacts and open nothing; position 2 maps to
		// contactList index 0.
		int pos = position - 2;
		if (pos >= 0) {
			MobclickAgent.onEvent(getActivity(), "SOCIAL-1");
			UserInfo user = contactList.get(pos);
			Intent intent = new Intent(getActivity(),SelfProfileActivity.class);
			intent.putExtra("self", false);
			int type = 0;
			// type is 0 when the user has a phone number and 1 when it is null or empty.
			if (TextUtils.isEmpty(user.getPhone())) {
				type = 1;
			}
			
			intent.putExtra("type", type);
			intent.putExtra("otherUserId", user.getUserId());
			startActivity(intent);
		}
	}

	
	@Override
	public void onTypeClick(int type) {
		Intent intent;
		// type_left opens job publishing; any other type opens the internal recommendation screen.
		if (type == type_left) {
			intent = new Intent(getActivity(),PublishJobActivity.class);
		}else {
			intent = new Intent(getActivity(),InternalRecommendActivity.class);
		}
		startActivity(intent);
	}
	
	
	/**
	 * Guards against the list view not having been created yet.
	 */
	private void setSelection(int idx) {
		if (listView != null) {
			listView.setSelection(idx);
		}
	}
}
