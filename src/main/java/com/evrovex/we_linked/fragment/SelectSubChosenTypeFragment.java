/*
 * Shows a list of article-source categories with a search field as its header row. At start it
 * shows the list cached as JSON in SharedPreferences. It then asks the server for the current
 * list, and a non-empty answer replaces both the display and the cache. Typing is debounced
 * through a Handler: after a pause the list switches to a second adapter holding keyword search
 * results, and clearing the field switches back. Both requests are tagged with the fragment and
 * cancelled in onDestroy.
 */
package com.evrovex.we_linked.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.AddSubscriptionDetailAdapter;
import com.evrovex.we_linked.adapter.AddSubscriptionTypeAdapter;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInfoArticleSource;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSubChosenTypeFragment extends BaseFragment implements Response.Listener<NetWorkInfoArticleSource>,Response.ErrorListener {

    private ListView mSubscriptionListView;

    private AddSubscriptionTypeAdapter mAdapter;

    private AddSubscriptionDetailAdapter mSearchAdapter;

    private View mSearchView;

    private EditText mSearchEditText;

    private static final String PREFERENCES_NAME = "com_we_linked_homeactivity";

    private static final String CHOSEN_TYPE_LIST = "chosen_type_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new AddSubscriptionTypeAdapter(getActivity());

        mSearchAdapter = new AddSubscriptionDetailAdapter(getActivity());
        
    }

    // 上一次输入框文字改变的时间
    long lastTextChangeTime = 0;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newKeyword = s.toString();
            // Clearing the field switches back right away, without waiting. Messages still pending
            // then find the text empty and switch back again, which changes nothing.
            if (TextUtils.isEmpty(newKeyword)) {
            	
                initArticleSourceList();
            }else {
                lastTextChangeTime = System.currentTimeMillis();
                // Every keystroke queues its own delayed message. Only one that fires more than
                // 150 ms after the latest change performs a search.
                handler.sendEmptyMessageDelayed(HANLER_MESSAGE_WHAT_TEXT_CHANGE, 200);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private int HANLER_MESSAGE_WHAT_TEXT_CHANGE = 111;
    // 处理是否需要进行搜索的hanlder，只有上次输入框文字发生改变并超过150毫秒了才进行搜索
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (System.currentTimeMillis() - lastTextChangeTime > 150) {
                if (!mSearchEditText.getText().toString().isEmpty()) {
                	
                    //切换成搜索视图
                	mSubscriptionListView.setAdapter(mSearchAdapter);
                	// Swapping adapters re-lays out the list, including the header holding the
                	// field, so focus is requested again to keep typing in the search box.
                	mSearchEditText.requestFocus();
                    searchArticleSource(mSearchEditText.getText().toString());
                } else {
                    initArticleSourceList();
                }
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = inflater.inflate(R.layout.activity_add_subscription_type, container, false);
    	initView(contentView);
    	return contentView;
    }

    public void initView(View view) {

        mSearchView = LayoutInflater.from(getActivity()).inflate(R.layout.article_source_header_search_view, null);

        mSearchEditText = (EditText)mSearchView.findViewById(R.id.search_editText);

        mSearchEditText.addTextChangedListener(textWatcher);

        mSubscriptionListView = (ListView)view.findViewById(R.id.add_subscription_listview);
        
        // The header is added before any adapter is set, and it stays in place when setAdapter
        // later switches between the two adapters.
        mSubscriptionListView.addHeaderView(mSearchView);

        mSubscriptionListView.setAdapter(mAdapter);
        
        initData();

        loadData();
    }

    /**
     * An empty cached string makes Gson return null, so the null check covers first use. The
     * cached list is shown before any network answer.
     */
    private void initData() {
        List<InfoArticleSourceBean> mInfoArticleSourceBeans = new ArrayList<InfoArticleSourceBean>();
        Gson gson = new Gson();
        String json = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(CHOSEN_TYPE_LIST, "");
        mInfoArticleSourceBeans = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<InfoArticleSourceBean>>() {
        }.getType());

        if (mInfoArticleSourceBeans != null && mInfoArticleSourceBeans.size() > 0) {
            mAdapter.refreshData(mInfoArticleSourceBeans);
        }
    }

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        // Fixed request values for the category list. The answer comes back in onResponse.
        map.put("parentId", "0");
        map.put("type", "2");

        GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(Request.Method.POST,
                AppInfoConstant.GET_INDUSTRYS, NetWorkInfoArticleSource.class, this, this, map);

        request.setTag(this);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开页面后不再接收回复
        RequestManager.getRequestQueue().cancelAll(this);
    }

    /**
     * On failure nothing changes, and the cached list, if any, stays on screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(NetWorkInfoArticleSource response) {
        if (response != null && response.checkNetResult(getActivity())) {
            // A null or empty answer is ignored, so the cache is never overwritten with an empty
            // list.
            if (response.getData() != null && response.getData().size() > 0) {
                updateView(response.getData());
            }
        }
    }

    private void updateView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
        if (mInfoArticleSourceList != null && mInfoArticleSourceList.size() > 0) {
            mAdapter.refreshData(mInfoArticleSourceList);
            SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor selfEditor = pref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(mInfoArticleSourceList);
            // commit writes synchronously, so the next initData sees this list even if the
            // fragment is destroyed right after.
            selfEditor.putString(CHOSEN_TYPE_LIST, json).commit();
        }
    }
    
    private void initArticleSourceList() {
    	
    	// Only the adapter is swapped back. Its data is not reloaded, so the last category list is
    	// shown again.
    	mSubscriptionListView.setAdapter(mAdapter);
    }

    private void searchArticleSource(String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyword);
        GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(Request.Method.POST,
                AppInfoConstant.SEARCH_COLLECTIONS, NetWorkInfoArticleSource.class, new searchDataListener(), new searchErrorListener(), map);
        request.setTag(this);
        RequestManager.getRequestQueue().add(request);
    }

    class searchDataListener implements Response.Listener<NetWorkInfoArticleSource> {
        @Override
        public void onResponse(NetWorkInfoArticleSource response) {
            if (response != null && response.checkNetResult(getActivity())) {
                // Only null data is skipped, so an empty result still reaches updateSearchView.
                if (response.getData() != null) {
                    updateSearchView(response.getData());
                }
            }
        }
    }

    class searchErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * An empty search result empties the list, so no earlier keyword's results stay on screen.
     */
    private void updateSearchView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
        if (mInfoArticleSourceList != null) {
            mSearchAdapter.refreshData(mInfoArticleSourceList);
        }
    }
    
    @Override
	public void handleClickEvent(View view) {
	}
}
