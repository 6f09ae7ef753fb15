/*
 * Shows the user's job-related contact sets in a pull-to-refresh list. On creation the whole list
 * is fetched in one POST with no parameters, and only when nothing is loaded yet. Every successful
 * reply replaces all rows. isLoading blocks a new refresh until the current request returns
 * through either listener. Load-more is switched off, and the item-click and background-worker
 * callbacks do nothing.
 */
package com.evrovex.we_linked.fragment;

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

public class JobContactFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, BaseHandler.WorkerArgs {

	public static final JobContactFragment newInstance() {
		return new JobContactFragment();
	}

	/**
	 * Stores the bar in the progressbar field inherited from BaseFragment.
	 */
	public void setProgressBar(ProgressBar progressbar) {
		this.progressbar = progressbar;
	}

	// 人脉列表
	private XListView listView;
	private ArrayList<ContactSet> jobSetList = new ArrayList<ContactSet>();

	private ContactSetAdapter jobSetAdapter;

	private int pageNo = 0;

	/**
	 * A null data list leaves the previous rows on screen; otherwise they are fully replaced and
	 * the list jumps back to the top.
	 */
	private Response.Listener<NetWorkRelationSet> jobListener = new Response.Listener<NetWorkRelationSet>() {
		@Override
		public void onResponse(NetWorkRelationSet resp) {
			stopLoadingStatus();
			List<ContactSet> list = resp.getData();
			if (list != null) {
				jobSetList.clear();
				jobSetList.addAll(list);
				jobSetAdapter.notifyDataSetChanged();;
				listView.setSelection(0);
			}
		}
	};
	
	/**
	 * Clears isLoading as well, so the user can pull to retry after a failure.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			stopLoadingStatus();
			showTipsMsg("发生错误了, 再试试吧");
		}
	};
	
	/**
	 * Set by loadJobRelations and cleared by stopLoadingStatus, which both listeners call.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.page_item3, container, false);
		initView(parentView);
		return parentView;
	}

	private void initView(View parentView) {
		listView = (XListView) parentView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// Only the refresh gesture is enabled; onLoadMore is empty, so paging through this list is
		// never triggered.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		jobSetAdapter = new ContactSetAdapter(getActivity(), jobSetList);
		listView.setAdapter(jobSetAdapter);
		loadData();
	}

	private void loadData(){
		// Fetches only while the list is empty, so recreating the view keeps the rows already
		// loaded.
		if (jobSetList.size() == 0) {
			loadJobRelations();
		}
	}
	
	private void loadJobRelations() {
		isLoading = true;
		// The request body is an empty form; the endpoint alone decides what is returned.
		Map<String, String> map = new HashMap<String, String>();
		String url = AppInfoConstant.GET_RELATIONS_JOB;
		GsonRequest<NetWorkRelationSet> request = new GsonRequest<NetWorkRelationSet>(Method.POST, url,
				NetWorkRelationSet.class, jobListener, errorListener, map);
		RequestManager.getRequestQueue().add(request);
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
	}

	@Override
	public void handleClickEvent(View v) {

	}

	@Override
	public Object doInBackground(int callbackHandle, int arg1, Object object) throws BaseHandler.IException {
		return null;
	}

	@Override
	public void onFinish(int callbackHandle, int arg1, int arg2, Object object) {

	}
	
	/**
	 * Resets both the refresh header and the load-more footer, because one finished request may
	 * end either gesture.
	 */
	public void stopLoadingStatus(){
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
		// Ignores a pull while a request is still in flight, so replies cannot overlap and
		// overwrite each other out of order.
		if(!isLoading){
			pageNo = 0;
			loadJobRelations();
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
		
	}
}
