/*
 * Shows one pull-to-refresh list of company contact groups and opens the contact list of a tapped
 * company. The first request goes out when the view is built and the list is still empty. Later
 * requests come only from pull-to-refresh, which isLoading guards so requests do not overlap. The
 * success and error listeners both clear isLoading and stop the list's refresh and load-more
 * indicators before they handle the reply.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.ContactListActivity;
import com.evrovex.we_linked.adapter.ContactSetAdapter;
import com.evrovex.we_linked.data.ContactSet;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkRelationSet;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, BaseHandler.WorkerArgs {
	
	public static final CompanyContactFragment newInstance() {
		return new CompanyContactFragment();
	}
	
	private XListView listView;
	private ContactSetAdapter companySetAdapter;
	private ArrayList<ContactSet> companySetList = new ArrayList<ContactSet> ();
	private int pageNo = 0;

	/**
	 * Lets a host supply the bar that showProgressBar toggles, since this fragment never looks one
	 * up itself.
	 */
	public void setProgressBar(ProgressBar progressbar) {
		this.progressbar = progressbar;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.page_item2, container, false);
		initView(parentView);
		return parentView;
	}

	private void initView(View parentView) {
		listView = (XListView) parentView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore below.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		companySetAdapter = new ContactSetAdapter(getActivity(), companySetList);
		listView.setAdapter(companySetAdapter);
		
		loadData();
	}
	
	private void loadData() {
		// Rows kept from an earlier view of the same fragment instance are reused instead of
		// fetched again.
		if (companySetList.size() == 0) {
			loadCompanyRelations();
		}
	}
	
	private void loadCompanyRelations() {
		// Set before sending, so a pull-to-refresh while this request is in flight is ignored.
		isLoading = true;
		
		// The request posts an empty map, so it sends no parameters.
		Map<String, String> map = new HashMap<String, String> ();
		String url = AppInfoConstant.GET_RELATIONS_COMPANY;
		
		GsonRequest<NetWorkRelationSet> request = 
			new GsonRequest<NetWorkRelationSet> (Method.POST, url, NetWorkRelationSet.class, companyListener, errorListener, map);
		RequestManager.getRequestQueue().add(request);

	}
	
	private Response.Listener<NetWorkRelationSet> companyListener =
			new Response.Listener<NetWorkRelationSet>() {
				@Override
				public void onResponse(NetWorkRelationSet resp) {
					stopLoadingStatus();
					
					List<ContactSet> list = resp.getData();
					// A null list keeps the rows already shown. Otherwise the rows are replaced
					// wholesale and the list scrolls back to the top.
					if (list != null) {
						companySetList.clear();
						companySetList.addAll(list);
						companySetAdapter.notifyDataSetChanged();
						
						listView.setSelection(0);
					}
				}
	};
	
	/**
	 * Shows a short error toast and leaves the current rows in place.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			stopLoadingStatus();
			
			showTipsMsg("发生错误了, 再试试吧");
		}
	};
	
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
	}
	
	@Override
	public void handleClickEvent(View v) {
	}

	@Override
	public Object doInBackground(int token, int arg, Object attach)
			throws BaseHandler.IException {
		return null;
	}

	@Override
	public void onFinish(int token, int arg, int arg2, Object result) {
	}

	private boolean isLoading = false;

	/**
	 * Both listeners call this, so any reply or failure re-enables refresh.
	 */
	public void stopLoadingStatus() {
		isLoading = false;
		onRefreshLoad();
		onMoreLoad();
	}
	
	private void onRefreshLoad() {
		if (listView != null) {
			listView.stopRefresh();
			listView.setRefreshTime("");
		}
	}
	
	private void onMoreLoad() {
		if (listView != null) {
			listView.stopLoadMore(0);
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			pageNo = 0;
			loadCompanyRelations();
		}
	}

	@Override
	public void onHideSoftKeyboard() {
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is treated as a row ahead of the data, so position 1 maps to index 0 of
		// companySetList and taps on position 0 are ignored.
		int pos = position - 1;
		if (pos >= 0) {
			ContactSet item = companySetList.get(pos);
			Intent intent = new Intent (getActivity(), ContactListActivity.class);
			intent.putExtra("company", item.getTitle());
			startActivity(intent);
		}
	}
}
