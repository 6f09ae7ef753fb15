/*
 * Runs the contacts screen as three swipeable tabs: all contacts, company groups and job groups. A
 * tab label click and a swipe both go through showContacts, which updates the tab background,
 * moves the pager, records curType and calls loadData for that tab. Tab pages and adapters are
 * built once in onCreate, so their data outlives a recreated view. The all-contacts tab is paged.
 * pageOfSelf is advanced or reset before each request and rolled back when a page fails or comes
 * back empty. Page 0 is cached in SQLite and read back through BaseHandler while the list is
 * empty.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.AddContactListActivity;
import com.evrovex.we_linked.activity.ContactListActivity;
import com.evrovex.we_linked.activity.InRecommendJobInfoActivity;
import com.evrovex.we_linked.activity.InternalRecommendActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.adapter.ContactAdapter;
import com.evrovex.we_linked.adapter.ContactSetAdapter;
import com.evrovex.we_linked.data.ContactSet;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.network.response.NetWorkRelationSet;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.UserAvatarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseFragment implements ContactAdapter.OnTypeClickListener, AdapterView.OnItemClickListener, 
ViewPager.OnPageChangeListener, XListView.IXListViewListener, BaseHandler.WorkerArgs {

	private LinearLayout tabBlock;
	private TextView allTabTxt;
	private TextView companyTabTxt;
	private TextView jobTabTxt;
	
	private ViewPager viewPager;
	
	private ArrayList<View> pageList = new ArrayList<View> ();
	
	/**
	 * These types double as ViewPager page indices and pageList positions, so their order must
	 * match the order in which onCreate builds the pages.
	 */
	private static final int ALL_TYPE = 0;
	private static final int COMPANY_TYPE = 1;
	private static final int JOB_TYPE = 2;
	private int curType = ALL_TYPE;

	/**
	 * listView1 holds all contacts, listView2 company groups and listView3 job groups; onCreate
	 * binds each one to the list field of the same kind.
	 */
	private XListView listView1, listView2, listView3;
	private ContactAdapter contactAdapter;
	private ArrayList<UserInfo> contactList = new ArrayList<UserInfo> ();
	
	private ContactSetAdapter companySetAdapter, jobSetAdapter;
	private ArrayList<ContactSet> companySetList = new ArrayList<ContactSet> ();
	private ArrayList<ContactSet> jobSetList = new ArrayList<ContactSet> ();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Pages are inflated here with no parent, before any fragment view exists. MyPagerAdapter
		// then attaches these same three views each time a pager is built.
		for(int i = 0; i < 3; i++) {
			View view;
			if (i == 0) {
				view = inflater.inflate(R.layout.page_item1, null);
				listView1 = (XListView) view.findViewById(R.id.listview);
				// Only the all-contacts list gets pull-to-refresh, load-more and the XListView
				// listener. The other two lists take item taps only.
				listView1.setPullLoadEnable(true);
				listView1.setPullRefreshEnable(true);
				listView1.setOnItemClickListener(this);
				listView1.setXListViewListener(this);
			} else if(i == 1) {
				view = inflater.inflate(R.layout.page_item2, null);
				listView2 = (XListView) view.findViewById(R.id.listview);
				listView2.setOnItemClickListener(this);
				listView2.setPullLoadEnable(false);
				listView2.setPullRefreshEnable(false);
			} else {
				view = inflater.inflate(R.layout.page_item3, null);
				listView3 = (XListView) view.findViewById(R.id.listview);
				listView3.setOnItemClickListener(this);
				listView3.setPullLoadEnable(false);
				listView3.setPullRefreshEnable(false);
			}
			pageList.add(view);
		}
		
		contactAdapter = new ContactAdapter(getActivity(), contactList);
		contactAdapter.setOnTypeClickListener(this);
		listView1.setAdapter(contactAdapter);
		
		companySetAdapter = new ContactSetAdapter(getActivity(), companySetList);
		listView2.setAdapter(companySetAdapter);
		
		jobSetAdapter = new ContactSetAdapter(getActivity(), jobSetList);
		listView3.setAdapter(jobSetAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.contacts, container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		// This is 10dp in pixels. The outer side of each bar button gets 1.5 times this value,
		// which is 15dp.
		int px = ImageUtil.dip2px(getActivity(), 10.0F);
		backBtn = (Button) contentView.findViewById(R.id.backButton);
		// The back button is relabelled as a search button but starts hidden.
		backBtn.setText(R.string.search);
    	backBtn.setTextColor(getResources().getColor(R.color.blue));
    	backBtn.setBackgroundColor(Color.TRANSPARENT);
    	backBtn.setOnClickListener(this);
    	backBtn.setVisibility(View.GONE);
    	backBtn.getPaint().setFakeBoldText(true);
    	backBtn.setPadding((int) (px * 1.5), px, px, px);
    	
    	titleTxt = (TextView) contentView.findViewById(R.id.bar_title);
    	titleTxt.setText(R.string.tab_conns);
    	
    	operBtn = (Button) contentView.findViewById(R.id.addButton);
    	operBtn.setText(R.string.add);
    	operBtn.setTextColor(getResources().getColor(R.color.blue));
    	operBtn.setPadding(px, px, (int) (px * 1.5), px);
    	operBtn.setBackgroundColor(Color.TRANSPARENT);
    	operBtn.setVisibility(View.VISIBLE);
    	operBtn.setOnClickListener(this);
    	operBtn.getPaint().setFakeBoldText(true);
    	
    	// Assigning the inherited field lets showProgressBar toggle this bar.
    	progressbar = (ProgressBar) contentView.findViewById(R.id.networke_status_loading);
    	
    	tabBlock = (LinearLayout) contentView.findViewById(R.id.tab_block);
    	allTabTxt = (TextView) contentView.findViewById(R.id.all_txt);
    	allTabTxt.setOnClickListener(this);
    	
    	companyTabTxt = (TextView) contentView.findViewById(R.id.company_txt);
    	companyTabTxt.setOnClickListener(this);
    	
    	jobTabTxt = (TextView) contentView.findViewById(R.id.job_txt);
    	jobTabTxt.setOnClickListener(this);
    	
    	viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
    	viewPager.setAdapter(new MyPagerAdapter());
    	
    	viewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the views exist, so the first load can touch the pager lists and the progress
		// bar.
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the background for curType, which a freshly inflated tab block would not
		// carry.
		changeTabBg(curType);
	}
	
	/**
	 * Starts true, so pull gestures are ignored until the first relations reply arrives.
	 * loadMyRelations sets it again for each later request.
	 */
	private boolean isLoading = true;

	/**
	 * Only the all-contacts listeners call this, so isLoading tracks only the relations requests.
	 */
	public void stopLoadingStatus(XListView listView) {
		isLoading = false;
		onRefreshLoad(listView);
		onMoreLoad(listView);
	}
	
	private void onRefreshLoad(XListView listView) {
		if (listView != null) {
			listView.stopRefresh();
			listView.setRefreshTime("");
		}
	}
	
	private void onMoreLoad(XListView listView) {
		if (listView != null) {
			listView.stopLoadMore(0);
		}
	}
	
	private void loadData() {
		switch(curType) {
		case ALL_TYPE:
			// The SQLite cache is read only while the list is empty. The network request goes out
			// on every switch to this tab, using whatever page pageOfSelf currently holds.
			if (contactList.size() == 0) {
				startQuery(QUERY_INFO_MY_CONTACT, 1, this);
			}
			loadMyRelations();
			break;
		case COMPANY_TYPE:
			// The company and job lists are fetched again on each switch to their tab.
			loadCompanyRelations();
			break;
		case JOB_TYPE:
			loadJobRelations();
			break;
		}
	}
	
	private int pageOfSelf = 0;
	/**
	 * A refresh that fails or brings no list goes back to this page, as its rows are still shown.
	 */
	private int pageBeforeRefresh = 0;
	private void loadMyRelations() {
		isLoading = true;
		
		// The progress bar shows only for page 0, which is the first load or a refresh; later
		// pages do not show it.
		if (pageOfSelf == 0) {
			showProgressBar(true);
		}
		
		Map<String, String> map = new HashMap<String, String> ();
		String url = AppInfoConstant.GET_RELATIONS;
		// The page is sent as the pageNo parameter, for example "0" for the first page.
		map.put("pageNo", String.valueOf(pageOfSelf));
		
		GsonRequest<NetWorkMyRelations> request = 
			new GsonRequest<NetWorkMyRelations> (Method.POST, url, NetWorkMyRelations.class, succListener, errorListener, map);
		RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * Handles every all-contacts reply. It re-enables pulls and hides the bar first, then places
	 * the rows according to pageOfSelf.
	 */
	private Response.Listener<NetWorkMyRelations> succListener =
			new Response.Listener<NetWorkMyRelations>() {
				@Override
				public void onResponse(NetWorkMyRelations relations) {
					stopLoadingStatus(listView1);
					showProgressBar(false);
					
					List<UserInfo> list = relations.getData();
					if (list != null) {
						// Page 0 replaces the rows, even when the list is empty, and is written to
						// the cache; later pages are appended instead.
						if (pageOfSelf == 0) {
							contactList.clear();
							contactList.addAll(list);
							contactAdapter.notifyDataSetChanged();
							listView1.setSelection(0);
							
							insertData(list);
						} else {
							if (list.size() > 0) {
								// New rows go at the end and the list scrolls to the first of
								// them. With 20 rows shown and 20 more received, pos is 20 and the
								// list grows to 40.
								int pos = contactList.size();
								contactList.addAll(pos, list);
								contactAdapter.notifyDataSetChanged();
								listView1.setSelection(pos);
							} else {
								// An empty later page undoes the increment from onLoadMore, so the
								// next pull asks for the same page again.
								pageOfSelf--;
							}
						}
					} else {
						// Without data the page counter is rolled back, or the refresh undone.
						if (pageOfSelf > 0) {
							pageOfSelf--;
						} else {
							pageOfSelf = pageBeforeRefresh;
						}
					}
				}
	};
	
	private void insertData(List<UserInfo> list) {
		// Rows are stored in weibo_contact (the relations cache; contact_table holds the friends)
		// under the current user id, which doInBackground later filters on.
		SQLiteUtils.getInstance(MainApplication.getInstance())
		.insertData(list, "weibo_contact", getUserId());
		// Only page-0 lists reach this method, so later pages are neither cached nor passed to
		// UserAvatarUtil.
		UserAvatarUtil.getInstance().extractAvatarUrl(list);
	}
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// This listener serves only the all-contacts requests, so only listView1 is reset.
			stopLoadingStatus(listView1);
			
			showProgressBar(false);
			
			// A failed later page is rolled back so a retry requests it again; a failed refresh
			// goes back to the page reached before it.
			if (pageOfSelf > 0) {
				pageOfSelf--;
			} else {
				pageOfSelf = pageBeforeRefresh;
			}
		}
	};

	private int pageOfCompany = 0;
	
	private void loadCompanyRelations() {
		Map<String, String> map = new HashMap<String, String> ();
		String url = AppInfoConstant.GET_RELATIONS_COMPANY;
		
		GsonRequest<NetWorkRelationSet> request = 
			new GsonRequest<NetWorkRelationSet> (Method.POST, url, NetWorkRelationSet.class, companyListener, null, map);
		RequestManager.getRequestQueue().add(request);
	}
	
	private Response.Listener<NetWorkRelationSet> companyListener =
			new Response.Listener<NetWorkRelationSet>() {
				@Override
				public void onResponse(NetWorkRelationSet resp) {
					// Unlike the all-contacts listeners, this one touches neither isLoading nor
					// the list indicators; a null list keeps the company rows.
					List<ContactSet> list = resp.getData();
					
					if (list != null) {
						companySetList.clear();
						companySetList.addAll(list);
						
						companySetAdapter.notifyDataSetChanged();
					}
				}
	};

	private int pageOfJob = 0;
	
	private void loadJobRelations() {
		Map<String, String> map = new HashMap<String, String> ();
		String url = AppInfoConstant.GET_RELATIONS_JOB;
		
		GsonRequest<NetWorkRelationSet> request = 
			new GsonRequest<NetWorkRelationSet> (Method.POST, url, NetWorkRelationSet.class, jobListener, null, map);
		RequestManager.getRequestQueue().add(request);
	}
	
	private Response.Listener<NetWorkRelationSet> jobListener =
			new Response.Listener<NetWorkRelationSet>() {
				@Override
				public void onResponse(NetWorkRelationSet resp) {
					List<ContactSet> list = resp.getData();
					
					// Null data keeps the current job title rows.
					if (list != null) {
						jobSetList.clear();
						jobSetList.addAll(list);
						
						jobSetAdapter.notifyDataSetChanged();
					}
				}
	};
	
	@Override
	public void handleClickEvent(View v) {
		// Tab label clicks and the two bar buttons all arrive here through BaseFragment.onClick.
		int id = v.getId();
		
		switch (id) {
		case R.id.backButton:
			toSearchContacts();
			break;
			
		case R.id.addButton:
			toAddContacts();
			break;
			
		case R.id.all_txt:
			showContacts(ALL_TYPE);
			break;
			
		case R.id.company_txt:
			showContacts(COMPANY_TYPE);
			break;
			
		case R.id.job_txt:
			showContacts(JOB_TYPE);
			break;
		}
	}
	
	private void toSearchContacts() {
		Intent intent = new Intent (getActivity(), InRecommendJobInfoActivity.class);
		startActivity(intent);
	}
	
	private void toAddContacts() {
		Intent intent = new Intent (getActivity(), AddContactListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Any type other than ALL_TYPE and COMPANY_TYPE gets the job background.
	 */
	private void changeTabBg(int type) {
		if (type == ALL_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab3);
		} else if (type == COMPANY_TYPE) {
			tabBlock.setBackgroundResource(R.drawable.tab4);
		} else {
			tabBlock.setBackgroundResource(R.drawable.tab5);
		}
	}
	
	private void showContacts(int type) {
		// Selecting the tab already shown does nothing; otherwise the pager moves without
		// animation before curType changes and the tab's data loads.
		if (curType != type) {
			changeTabBg(type);
			viewPager.setCurrentItem(type, false);
			
			curType = type;
			loadData();
		}
	}

	/**
	 * Hands the prebuilt pageList views to the pager. Each view serves as its own page key, which
	 * isViewFromObject checks by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(pageList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageList.get(position));
			return pageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Token that doInBackground matches to pick out the cache query.
	 */
	private static final int QUERY_INFO_MY_CONTACT = 8705;

	@Override
	public void onTypeClick(int type) {
		Intent intent;
		// The type equal to type_left opens job publishing; any other value opens the internal
		// recommendation screen.
		if (type == type_left) {
			intent = new Intent (getActivity(), PublishJobActivity.class);
		} else {
			intent = new Intent(getActivity(), InternalRecommendActivity.class);
		}
		
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (curType == ALL_TYPE) {
			// The all-contacts list treats its first two positions as rows ahead of the data, so
			// position 2 maps to contactList index 0. The company list has one such row. Taps on
			// the job tab open nothing.
			int pos = position - 2;
			if (pos >= 0) {
				UserInfo user = contactList.get(pos);
				Intent intent = new Intent (getActivity(), SelfProfileActivity.class);
				intent.putExtra("self", false);
				
				int type = 0;
				// A contact without a phone number is sent as type 1; one with a phone number is
				// sent as type 0.
				if (TextUtils.isEmpty(user.getPhone())) {
					type = 1;
				}
				
				intent.putExtra("type", type);
				intent.putExtra("otherUserId", user.getUserId());
				
				startActivity(intent);
			}
		} else if (curType == COMPANY_TYPE) {
			int pos = position - 1;
			if (pos >= 0) {
				ContactSet item = companySetList.get(pos);
				Intent intent = new Intent (getActivity(), ContactListActivity.class);
				intent.putExtra("company", item.getTitle());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes take the same path as label clicks, keeping curType, the background and the data
		// in step.
		showContacts(position);
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			// Saves the current page so a failed refresh can restore it. For example, from page 2
			// a failed refresh sets pageOfSelf back to 2.
			pageBeforeRefresh = pageOfSelf;
			pageOfSelf = 0;
			loadMyRelations();
		}
	}

	@Override
	public void onHideSoftKeyboard() {
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// The counter advances before the request, and the listeners undo it if the page fails
			// or comes back empty. For example, 0 becomes 1, then returns to 0.
			pageOfSelf++;
			loadMyRelations();
		}
	}
	
	@Override
	public Object doInBackground(int token, int arg, Object attach)
			throws BaseHandler.IException {
		Object result = NO_DATA_OBJECT;
		
		if (token == QUERY_INFO_MY_CONTACT) {
			String where = "accountId=" + getUserId();
			List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance())
					.query("weibo_contact", UserInfo.class, where, null, null);
			// An empty cache yields NO_DATA_OBJECT, as does any other token, so onFinish adds
			// nothing.
			if (!beans.isEmpty()) {
				result = beans;
			}
		}
		
		return result;
	}

	@Override
	public void onFinish(int token, int arg, int arg2, Object result) {
		if (result != NO_DATA_OBJECT) {
			@SuppressWarnings("unchecked")
			List<UserInfo> list = (List<UserInfo>) result;
			
			// Cached rows are used only while the list is still empty, so a network page that
			// arrived first is not overwritten. If the cache arrives first, the later page-0 reply
			// replaces it.
			if (contactList.size() == 0) {
				contactList.addAll(list);
				contactAdapter.notifyDataSetChanged();
				listView1.setSelection(0);
			}
		}
	}
}
