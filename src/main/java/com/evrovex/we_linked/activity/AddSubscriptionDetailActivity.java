/*
 * Shows the child article sources of the category passed in the intent extra
 * "subscription_parent_bean", with a search box as the list's header that switches the list to
 * keyword results. initView builds two adapters over one ListView, and initData then posts the
 * parent id, with the reply filling the category adapter. Each keystroke sends a delayed message
 * to the handler, which drops stale messages, swaps in the search adapter and posts the keyword.
 * Separate listener objects feed search replies into the search adapter. Clearing the box swaps
 * the category adapter back.
 */
package com.evrovex.we_linked.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.AddSubscriptionDetailAdapter;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInfoArticleSource;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSubscriptionDetailActivity extends BaseActivity implements Response.Listener<NetWorkInfoArticleSource>,Response.ErrorListener {
	
	private Button addBtn;
	private ProgressBar networke_status_loading;
	private InfoArticleSourceBean mParentBean;
	private ListView mSubscriptionListView;
	private AddSubscriptionDetailAdapter mAdapter;
	private AddSubscriptionDetailAdapter mSearchAdapter;
	private EditText mSearchEditText ;
	private View mSearchView;
	
	long lastTextChangeTime = 0;// 上次文本框输入改变的时间
	/**
	 * Empty text restores the category list at once; any other text only stamps the time and
	 * schedules a check, so the search itself happens later in handleMessage.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String newKeyword = s.toString();
    		if (TextUtils.isEmpty(newKeyword)) {

    			initArticleSourceList();
    			
    		} else {

				lastTextChangeTime = System.currentTimeMillis();
				// The 200 ms delay works with the 150 ms test in handleMessage to skip keystrokes
				// that were soon followed by another.
				handler.sendEmptyMessageDelayed(HANLER_MESSAGE_WHAT_TEXT_CHANGE, 200);
    		}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		
		}
	};
	
	
	private int HANLER_MESSAGE_WHAT_TEXT_CHANGE = 111;
	/**
	 * Created while the activity is constructed, this Handler uses the main thread's looper, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Keystroke at t=0 queues a message for t=200, and a second at t=100 queues one for
			// t=300. At 200, 200-100=100 is not over 150, so it is skipped; at 300, 300-100=200
			// passes and one search runs for the latest text.
			if (System.currentTimeMillis() - lastTextChangeTime > 150) {

				// The box may have been emptied after the message was queued, so the text is read
				// again here.
				if (!mSearchEditText.getText().toString().isEmpty() ) {

					mSubscriptionListView.setAdapter(mSearchAdapter);
					
					// Focus is handed back to the header's search box after the list is rebound,
					// so typing continues there.
					mSearchEditText.requestFocus();
					
					searchArticleSource(mSearchEditText.getText().toString());
					
					
					
				} else {
					
					initArticleSourceList();
				}
			}
		};
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
			
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_add_subscription_detail);
		
		mAdapter = new AddSubscriptionDetailAdapter(this);
		mSearchAdapter = new AddSubscriptionDetailAdapter(this);
		
		// May be null, in which case the title is left as laid out and loadData sends no request.
		mParentBean = (InfoArticleSourceBean) getIntent().getSerializableExtra("subscription_parent_bean");
		
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		titleTxt = (TextView) findViewById(R.id.bar_title);
		
		if (mParentBean != null) {
			
			titleTxt.setText(mParentBean.getTitle());
		}
		
		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);
		addBtn = (Button) findViewById(R.id.addButton);
		addBtn.setVisibility(View.GONE);
		
		mSearchView = LayoutInflater.from(this).inflate(R.layout.article_source_header_search_view, null);
		mSearchEditText = (EditText) mSearchView.findViewById(R.id.search_editText);
		mSearchEditText.addTextChangedListener(textWatcher);
		
		mSubscriptionListView = (ListView) findViewById(R.id.add_subscription_listview);
		
		// The header is added before setAdapter, which older Android releases require, so the
		// search box scrolls with the rows.
		mSubscriptionListView.addHeaderView(mSearchView);
		
		
		mSubscriptionListView.setAdapter(mAdapter);
	}

	@Override
	public void initData() {
		loadData();
	}

	private void loadData() {
		
		// Without a parent bean the spinner is never shown and the list stays empty.
		if (mParentBean != null) {
			networke_status_loading.setVisibility(View.VISIBLE);
			
			
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("parentId", mParentBean.getId());
			// The activity itself is both listeners, so this reply lands in onResponse or
			// onErrorResponse below, never in the search listeners.
			GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(
					Request.Method.POST, AppInfoConstant.GET_COLLECTIONS_WITH_SUB,
					NetWorkInfoArticleSource.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		
		
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		networke_status_loading.setVisibility(View.GONE);
		
		
	}
	@Override
	public void onResponse(NetWorkInfoArticleSource response) {
		if (response != null)
		{
			// A failed check, null data or an empty list leaves whatever rows the adapter already
			// holds.
			if (response.checkNetResult(this) && response.getData() != null  && response.getData().size()>0)
			{
				updateView(response.getData());
			}
		}
		// The spinner is hidden after every reply, whether or not rows were updated.
		networke_status_loading.setVisibility(View.GONE);
		
	}
	private void updateView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
		
		if (mInfoArticleSourceList != null  && mInfoArticleSourceList.size()>0)
		{
			mAdapter.refreshData(mInfoArticleSourceList);
		}
		
	}
	
	
	/**
	 * The search adapter keeps its last results, so they show again if another search swaps it in
	 * before the new reply arrives.
	 */
	private void initArticleSourceList() {

		mSubscriptionListView.setAdapter(mAdapter);
	}
	
	//搜索
	private void searchArticleSource(String keyword) {
		networke_status_loading.setVisibility(View.VISIBLE);
		
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("keyword", keyword);
		GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(
				Request.Method.POST, AppInfoConstant.SEARCH_COLLECTIONS,
				NetWorkInfoArticleSource.class, new searchDataListener(), new searchErrorListener(), map);
		RequestManager.getRequestQueue().add(request);
	
	
	
	}
	private void updateSearchView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
		
		if (mInfoArticleSourceList != null)
		{
			mSearchAdapter.refreshData(mInfoArticleSourceList);
		}
		
	}
	
	
	
	class searchDataListener implements Response.Listener<NetWorkInfoArticleSource> {

		
		@Override
		public void onResponse(NetWorkInfoArticleSource response) {
			// The spinner is hidden before the reply is checked, so it also goes away for null or
			// rejected replies.
			networke_status_loading.setVisibility(View.GONE);
			
			if (response != null)
			{
				// Unlike the category load, an empty list passes this check, and updateSearchView
				// then shows no rows.
				if (response.checkNetResult(AddSubscriptionDetailActivity.this) && response.getData() != null)
				{
					updateSearchView(response.getData());
				}
			}
			
		}

	}

	class searchErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			networke_status_loading.setVisibility(View.GONE);
			
		}
	}
}
