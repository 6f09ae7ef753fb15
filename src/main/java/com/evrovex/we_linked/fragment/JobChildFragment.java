/*
 * Shows one paged list of published jobs: the "type" argument picks the contact feed (0) or the
 * company feed (1). onCreate queues a background read of the rows cached in SQLite for the current
 * account, and onFinish shows them only if the list is still empty. initView and onResume, when
 * needed, fetch a page from the server. onResponse replaces or appends rows, saves a fresh first
 * page back to the cache, and rolls pageNo back when a page fails or is empty. Tapping a row opens
 * the job details, and a bean returned from there replaces the row with the same identity.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.JobDetailsActivity;
import com.evrovex.we_linked.adapter.MainJobAdapter;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkPublishJob;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.LogUtil;
import com.evrovex.we_linked.utils.SharedPreferencesUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobChildFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, Response.Listener<NetWorkPublishJob>, BaseHandler.WorkerArgs,
		Response.ErrorListener {

	private static final int CONTACT_TYPE = 0;
	private static final int COMPANY_TYPE = 1;
	/**
	 * Request codes for the background cache query; doInBackground maps the company code to
	 * job_company_tab and any other code to job_contact_tab.
	 */
	private static final int QUERY_JOB_CONTACT = 0x5501;
	private static final int QUERY_JOB_COMPANY = 0x5502;
	/**
	 * Sentinel returned by doInBackground for an empty query, so onFinish can tell "no cached
	 * rows" apart from a real list by identity.
	 */
	private static final Object NO_DATA_OBJECT = new Object();
	/**
	 * Stays -1 until onCreate reads the argument; loadData does nothing unless it is CONTACT_TYPE
	 * or COMPANY_TYPE.
	 */
	private int curType = -1;
	private XListView listView;
	private List<PublishJob> dataList = new ArrayList<PublishJob>();
	/**
	 * Zero-based page index sent to the server; 0 means a full reload and anything higher means
	 * load-more.
	 */
	private int pageNo = 0;
	private MainJobAdapter adapter;
	private ProgressBar networke_status_loading;
	private static final int STOP_LOAD = 1;
	/**
	 * onResponse and onErrorResponse post STOP_LOAD here so the pull header and footer are reset
	 * on every outcome, success or failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STOP_LOAD:
				onMoreLoad();
				onRefreshLoad();
				break;
			}
		}
	};
	private BaseHandler baseHandler;

	public int getCurType() {
		return curType;
	}

	public static final JobChildFragment newInstance(int type) {
		JobChildFragment f = new JobChildFragment();
		Bundle bl = new Bundle();
		bl.putInt("type", type);
		f.setArguments(bl);
		return f;
	}

	public void setBar(ProgressBar networke_status_loading) {
		this.networke_status_loading = networke_status_loading;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Sends the current pageNo as a POST form field; the response comes back to onResponse or
	 * onErrorResponse on this fragment.
	 */
	public void loadData() {
		String url = null;
		if (curType == CONTACT_TYPE) {
			url = AppInfoConstant.GET_JOBS;
		} else if (curType == COMPANY_TYPE) {
			url = AppInfoConstant.GET_COMPANY_JOBS;
		} else {
			return;
		}
		if (networke_status_loading != null) {
			networke_status_loading.setVisibility(ProgressBar.VISIBLE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", String.valueOf(pageNo));
		GsonRequest<NetWorkPublishJob> request = new GsonRequest<NetWorkPublishJob>(Method.POST, url,
				NetWorkPublishJob.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type must be set before startQueryData and initView, since both the cache table and
		// the adapter depend on it.
		curType = getArguments().getInt("type");
		int type = QUERY_JOB_CONTACT;
		if(curType == COMPANY_TYPE){
			type = QUERY_JOB_COMPANY;
		}
		startQueryData(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jobchild, container, false);
		initView(view);
		return view;
	}

	private void initView(View parentView) {
		listView = (XListView) parentView.findViewById(R.id.x_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		adapter = new MainJobAdapter(getActivity(), curType);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		// Skips the network when rows already exist, e.g. when the view is recreated with dataList
		// still filled from an earlier fetch.
		if (dataList.size() == 0) {
			loadData();
		}
	}
	
	/**
	 * Reads and clears the "refresh_job" flag, so a value of 1 triggers exactly one reload before
	 * being reset to 0. The company list never reloads this way.
	 */
	private boolean isNeedRefresh(){
		boolean isNeed = false;
		if(curType == CONTACT_TYPE){
			int refresh = SharedPreferencesUtil.getIntVal("refresh_job", 0);
			if (refresh == 1) {
				SharedPreferencesUtil.saveIntVal("refresh_job", 0);
				isNeed = true;
			}
		}
		return isNeed;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		if (isNeedRefresh()) {
			pageNo = 0;
			loadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (networke_status_loading != null) {
			networke_status_loading.setVisibility(ProgressBar.GONE);
		}
		mHandler.sendEmptyMessage(STOP_LOAD);
		Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
		// Undoes the increment made by onLoadMore, e.g. pageNo 3 fails and falls back to 2, so the
		// next load-more asks for page 3 again.
		if(pageNo > 0){
			pageNo -= 1;
		}
	}

	@Override
	public void onResponse(NetWorkPublishJob resp) {
		if (networke_status_loading != null) {
			networke_status_loading.setVisibility(ProgressBar.GONE);
		}
		mHandler.sendEmptyMessage(STOP_LOAD);
		if (resp != null && resp.checkNetResult(getActivity())) {
			List<PublishJob> list = resp.getData();
			if (list != null) {
				int size = list.size();
				if (size > 0) {
					// Page 0 replaces the whole list and is the only page written to the cache,
					// which is what onCreate reads on the next start.
					if (pageNo == 0) {
						dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
						insertData(list);
					} else {
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						// Scrolls to the first appended row; the pull header sits before the rows.
						listView.setSelection(dataList.size() - size + listView.getHeaderViewsCount());
					}
				} else {
					// An empty page counts as the end of the data, so the index is not advanced
					// past it.
					if(pageNo > 0){
						pageNo -= 1;
					}
				}
			} else {
				if(pageNo > 0){
					pageNo -= 1;
				}
			}
		} else if (pageNo > 0) {
			// A refused or unreadable page is rolled back as in onErrorResponse.
			pageNo -= 1;
		}
	}
	
	/**
	 * Stores the rows under the current user id in the table for this list type. doInBackground
	 * filters on that same accountId.
	 */
	private void insertData(List<PublishJob> list){
		if(curType == CONTACT_TYPE){
			SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(list, "job_contact_tab", getUserId());
		}else if(curType == COMPANY_TYPE){
			SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(list, "job_company_tab", getUserId());
		}
	}

	private String getUserId() {
		return WeLinkedAccountManager.getInstace().getAccount().getUserId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PublishJob bean = (PublishJob) parent.getItemAtPosition(position);
		if (bean != null) {
			if(curType == CONTACT_TYPE){
				MobclickAgent.onEvent(getActivity(), "JOB-1");
			}else {
				MobclickAgent.onEvent(getActivity(), "JOB-2");
			}
			Intent i = new Intent(getActivity(), JobDetailsActivity.class);
			// The type lets the details screen know which list the bean came from. Code 1413 is
			// matched again in onActivityResult.
			i.putExtra("bean", bean);
			i.putExtra("type", curType);
			LogUtil.printOutInfo("startActivityForResult");
			startActivityForResult(i, 1413);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the first row whose identity equals that of the returned bean and swaps it in
		// place. If no row matches, the list is left unchanged.
		if (requestCode == 1413 && data != null) {
			PublishJob bean = (PublishJob) data.getSerializableExtra("bean");
			int index = -1;
			for (int i = 0; i < dataList.size(); i++) {
				int identity = dataList.get(i).getIdentity();
				if (identity == bean.getIdentity()) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				dataList.set(index, bean);
				adapter.notifyDataSetChanged();
			}
		}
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
		// A refresh always restarts from the first page, so onResponse will clear the list and
		// re-cache it.
		pageNo = 0;
		loadData();
	}

	@Override
	public void onHideSoftKeyboard() {
	}

	@Override
	public void onLoadMore() {
		// The increment is undone in onResponse or onErrorResponse if this page brings no rows.
		pageNo++;
		loadData();
	}

	public void startQueryData(int type){
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}
		// Passes the query code and the user id to the background handler; the work runs in
		// doInBackground and the result is delivered to onFinish.
		baseHandler.request(type, WeLinkedAccountManager.getInstace().getAccount().getUserId(), this);
	}
	
	@Override
	public Object doInBackground(int callbackHandle, int arg1, Object object) throws BaseHandler.IException {
		Object result = NO_DATA_OBJECT;
		String tabName = "job_contact_tab";
		if(callbackHandle == QUERY_JOB_COMPANY){
			tabName = "job_company_tab";
		}
		// Limits the cached rows to the signed-in account, matching the id used by insertData.
		String where = "accountId=" + getUserId();
		List<Object> list = SQLiteUtils.getInstance(MainApplication.getInstance()).query(tabName, PublishJob.class,
				where, null, null);
		if(!list.isEmpty()){
			result = list;
		}
		return result;
	}

	@Override
	public void onFinish(int callbackHandle, int arg1, int arg2, Object result) {
		if(result != NO_DATA_OBJECT){
			List<PublishJob> list = (List<PublishJob>) result;
			// Cached rows are used only while nothing is shown, so a network page that arrived
			// first is not overwritten by older data.
			if(dataList.size() == 0){
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
			}
		}
	}
}
