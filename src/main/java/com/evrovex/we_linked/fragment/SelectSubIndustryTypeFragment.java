/*
 * Shows a list of industry categories with a search box as its header. The list is filled first
 * from a JSON copy kept in shared preferences, then from a POST request. A non-empty reply
 * replaces the rows and is saved as the new cached copy. Typing swaps the list to a second adapter
 * and sends a keyword search after a short pause, and clearing the box swaps the category adapter
 * back. Both requests are tagged with the fragment, so onDestroy cancels any still in flight.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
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

/**
 * The fragment listens for the category request itself, while search replies go to the inner
 * listener classes so they reach the search adapter instead.
 */
public class SelectSubIndustryTypeFragment extends BaseFragment implements
        Response.Listener<NetWorkInfoArticleSource>, Response.ErrorListener {

    private ListView mSubscriptionListView;
    private AddSubscriptionTypeAdapter mAdapter;
    /**
     * initData reads and updateView writes the last category list as a Gson JSON array under this
     * preference file and the key below.
     */
    private static final String PREFERENCES_NAME = "com_we_linked_homeactivity";
    private static final String INDUSTRY_TYPE_LIST = "industry_type_list";
    /**
     * Time of the latest non-empty keystroke in milliseconds; the handler compares it with the
     * clock to decide whether typing has paused.
     */
    long lastTextChangeTime = 0;

    private EditText mSearchEditText;
    private View mSearchView;
    /**
     * Holds search results and replaces mAdapter in the list while the search box has text.
     */
    private AddSubscriptionDetailAdapter mSearchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters are made once per fragment, and onCreateView only binds them to a new list
        // view.
        mAdapter = new AddSubscriptionTypeAdapter(getActivity());
        mSearchAdapter = new AddSubscriptionDetailAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_add_subscription_type, container, false);
        initView(contentView);
        return contentView;
    }

    public void initView(View v){
        // The search box is inflated without a parent and added as a list header, so it scrolls
        // with the rows and stays above whichever adapter is set.
        mSearchView = LayoutInflater.from(getActivity()).inflate(R.layout.article_source_header_search_view, null);
        mSearchEditText = (EditText)mSearchView.findViewById(R.id.search_editText);
        mSearchEditText.addTextChangedListener(textWatcher);

        mSubscriptionListView = (ListView) v.findViewById(R.id.add_subscription_listview);
        // The header is added before setAdapter because older Android versions throw when a header
        // is added after the adapter.
        mSubscriptionListView.addHeaderView(mSearchView);
        mSubscriptionListView.setAdapter(mAdapter);
        // Cached rows fill the list at once; the reply to loadData then replaces them.
        initData();
        loadData();
    }

    /**
     * 初始化视图组建内容
     */
    private void initData() {
        List<InfoArticleSourceBean> mInfoArticleSourceBeans = new ArrayList<InfoArticleSourceBean>();
        Gson gson = new Gson();
        SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
        String json = pref.getString(INDUSTRY_TYPE_LIST, "");
        mInfoArticleSourceBeans = gson.fromJson(json, new TypeToken<List<InfoArticleSourceBean>>() {
        }.getType());
        // If nothing was stored, or the stored text parses to null or an empty list, the adapter
        // is left untouched.
        if (mInfoArticleSourceBeans != null && mInfoArticleSourceBeans.size() > 0) {
            mAdapter.refreshData(mInfoArticleSourceBeans);
        }
    }

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("parentId", "0");
        map.put("type", "1");
        GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(
                Request.Method.POST, AppInfoConstant.GET_INDUSTRYS,
                NetWorkInfoArticleSource.class, this, this, map);
        // The tag lets onDestroy cancel this request together with any search request, which is
        // tagged the same way.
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
     * A failed request leaves the list as it is, so the cached rows stay shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(NetWorkInfoArticleSource networkInfoArticleSource) {
        // Rows change only when the reply exists, passes checkNetResult and carries a list;
        // anything else keeps the current rows.
        if (networkInfoArticleSource != null
                && networkInfoArticleSource.checkNetResult(getActivity())) {
            List<InfoArticleSourceBean> mInfoArticleSourceList = networkInfoArticleSource
                    .getData();
            if (mInfoArticleSourceList != null) {
                updateView(mInfoArticleSourceList);
            }
        }
    }

    private void updateView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
        // An empty list is neither shown nor stored. For example, a reply with zero items leaves
        // both the rows and the saved JSON as they were.
        if (mInfoArticleSourceList != null && mInfoArticleSourceList.size() > 0) {
            mAdapter.refreshData(mInfoArticleSourceList);
            SharedPreferences pref = getActivity().getSharedPreferences(
                    PREFERENCES_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor mSelfEditor = pref.edit();

            Gson gson = new Gson();
            String json = gson.toJson(mInfoArticleSourceList);
            // commit writes synchronously, and the saved array is what initData parses the next
            // time the fragment is created.
            mSelfEditor.putString(INDUSTRY_TYPE_LIST, json).commit();
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // An emptied box swaps back at once without a delay; any other text records the time
            // and queues a check 200 ms later.
            String newKeyword = s.toString();
            if (TextUtils.isEmpty(newKeyword)) {
                initArticleSourceList();
            } else {
                lastTextChangeTime = System.currentTimeMillis();
                // Each keystroke queues its own message, and the handler drops any that fire less
                // than 150 ms after the latest keystroke. With keys at 0 and 100 ms, the message
                // at 200 ms sees a gap of 100 and is dropped, while the one at 300 ms sees 200 and
                // searches.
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

    private void initArticleSourceList() {
        // Restores the category adapter; the search adapter keeps its last results until the next
        // search.
        mSubscriptionListView.setAdapter(mAdapter);
    }

    /**
     * The watcher sends this message code, but handleMessage does not read what, so it only labels
     * the message.
     */
    private int HANLER_MESSAGE_WHAT_TEXT_CHANGE = 0x6f;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (System.currentTimeMillis() - lastTextChangeTime > 150) {
                // The text is read again when the message fires, since the box may have been
                // cleared after it was queued.
                if (!mSearchEditText.getText().toString().isEmpty()) {
                    mSubscriptionListView.setAdapter(mSearchAdapter);
                    // Focus is asked back for the search box after the adapter swap so typing
                    // continues there.
                    mSearchEditText.requestFocus();
                    searchArticleSource(mSearchEditText.getText().toString());
                } else {
                    initArticleSourceList();
                }
            }
        }
    };

    private void searchArticleSource(String keyword) {
        Map<String, String> map = new HashMap<String, String>();
        // Only the keyword is sent, and the inner listeners take the reply, so search results
        // never reach the category cache.
        map.put("keyword", keyword);
        GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(
                Request.Method.POST, AppInfoConstant.SEARCH_COLLECTIONS,
                NetWorkInfoArticleSource.class,
                new searchDataListener(), new searchErrorListener(), map);
        request.setTag(this);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Fills the search adapter when the reply passes checkNetResult and has a list; otherwise the
     * previous results stay.
     */
    class searchDataListener implements Response.Listener<NetWorkInfoArticleSource> {
        @Override
        public void onResponse(NetWorkInfoArticleSource networkInfoArticleSource) {
            if (networkInfoArticleSource != null
                    && (networkInfoArticleSource.checkNetResult(getActivity()))) {
                List<InfoArticleSourceBean> mInfoArticleSourceList = networkInfoArticleSource
                        .getData();
                if (mInfoArticleSourceList != null) {
                    updateSearchView(mInfoArticleSourceList);
                }
            }
        }
    }

    /**
     * Search failures are dropped, leaving the last results in the list.
     */
    class searchErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    private void updateSearchView(List<InfoArticleSourceBean> mInfoArticleSourceList) {
        // An empty search result empties the list, so no earlier keyword's results stay shown.
        if (mInfoArticleSourceList != null) {
            mSearchAdapter.refreshData(mInfoArticleSourceList);
        }
    }

    @Override
    public void handleClickEvent(View v) {
    }

}
