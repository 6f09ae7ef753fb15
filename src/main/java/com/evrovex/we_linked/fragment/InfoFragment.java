/*
 * Shows the account's subscribed article sources in a grid, always followed by one extra entry
 * whose id is "addarticle". The cached list is read from SQLite through BaseHandler each time the
 * fragment resumes, and the subscription list is requested from the server each time the view is
 * created. A non-empty server result is stored under the current user id and shown, then the cache
 * is queried again. Errors and empty results leave the current grid in place. The top-right button
 * opens SelectSubscriptionTypeActivity.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.SelectSubscriptionTypeActivity;
import com.evrovex.we_linked.adapter.InfoAdapter;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInfoArticleSource;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoFragment extends BaseFragment implements
        Response.Listener<NetWorkInfoArticleSource>, Response.ErrorListener, BaseHandler.WorkerArgs {

    private GridView mInfoGridView;

    private InfoAdapter mAdapter;

    /**
     * Sentinel for an empty cache query, tested by identity in onFinish.
     */
    protected static final Object NO_DATA = new Object(); // 未查询到数据，非null
    private static final int QUERY_INFO_ARTICLE_SOURCE = 0x1103; // 查询本地订阅数据
    private BaseHandler baseHandler;

    private ProgressBar networke_status_loading; // 进度条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, so a recreated view attaches the same
        // adapter in initView.
        mAdapter = new InfoAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info, container, false);
        initView(v);
        // The cache query from onResume and the network result both fill the grid; updateView
        // queries the cache again after storing the result, so the stored list is shown last.
        loadData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        startQuery(QUERY_INFO_ARTICLE_SOURCE);
    }

    private void initView(View v) {
        Button backBtn = (Button) v.findViewById(R.id.backButton);
        backBtn.setVisibility(View.GONE);
        titleTxt = (TextView) v.findViewById(R.id.bar_title);
        titleTxt.setText(R.string.tab_info);
        networke_status_loading = (ProgressBar) v.findViewById(R.id.networke_status_loading);

        operImgBtn = (ImageView) v.findViewById(R.id.operBtn);
        operImgBtn.setBackgroundResource(R.drawable.icon_subscribe);
        operImgBtn.setVisibility(View.VISIBLE);
        operImgBtn.setOnClickListener(this);

        mInfoGridView = (GridView) v.findViewById(R.id.info_gridview);

        mInfoGridView.setAdapter(mAdapter);
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
        case R.id.operBtn:
            Intent intent = new Intent();
            intent.setClass(getActivity(), SelectSubscriptionTypeActivity.class);
            getActivity().startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * The POST carries an empty parameter map; this fragment handles both callbacks.
     */
    private void loadData() {
        networke_status_loading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        GsonRequest<NetWorkInfoArticleSource> request = new GsonRequest<NetWorkInfoArticleSource>(Method.POST, AppInfoConstant.GET_SUBSCRIBE_COLLECTIONS, NetWorkInfoArticleSource.class, this,
                this, map);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On error only the spinner is hidden, and whatever the cache query showed stays.
        networke_status_loading.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(NetWorkInfoArticleSource response) {
        // Only an accepted, non-empty result reaches updateView; in every case the spinner is
        // hidden afterwards.
        if (null != response && response.checkNetResult(getActivity())
                && response.getData() != null && response.getData().size() > 0) {
            updateView(response.getData());
        }
        networke_status_loading.setVisibility(View.GONE);
    }

    /**
     * The list is stored before the "addarticle" entry is appended, so that entry is not written
     * to the database. The append modifies the list that was passed in.
     */
    private void updateView(List<InfoArticleSourceBean> mInfoArticleSourceBeanList) {
        if(mInfoArticleSourceBeanList != null && mInfoArticleSourceBeanList.size() > 0) {
            SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(mInfoArticleSourceBeanList,
                    "",
                    WeLinkedAccountManager.getInstace()
                            .getAccount()
                            .getUserId());
            InfoArticleSourceBean mAddBean = new InfoArticleSourceBean();
            mAddBean.setId("addarticle");
            mInfoArticleSourceBeanList.add(mAddBean);
            mAdapter.refreshData(mInfoArticleSourceBeanList);
            startQuery(QUERY_INFO_ARTICLE_SOURCE);
        }
    }

    /**
     * Obtains the background handler once and reuses it; tokens other than
     * QUERY_INFO_ARTICLE_SOURCE are ignored.
     */
    protected void startQuery(int taskId) {
        if (baseHandler == null) {
            baseHandler = BaseHandler.getBackGroundThread();
        }

        if (taskId == QUERY_INFO_ARTICLE_SOURCE) {
            baseHandler.request(taskId, 1, this);
        }
    }

    /**
     * Reads every cached InfoArticleSourceBean row whose accountId is the current user id, with no
     * ordering, and returns NO_DATA when there are none.
     */
    @Override
    public Object doInBackground(int token, int arg, Object param)
            throws BaseHandler.IException {
        Object result = NO_DATA;
        if (token == QUERY_INFO_ARTICLE_SOURCE) {
            String where = "accountId="
                    + WeLinkedAccountManager.getInstace().getAccount().getUserId();
            List<Object> beans = SQLiteUtils.getInstance(
                    MainApplication.getInstance()).query("",
                            InfoArticleSourceBean.class,
                            where, null, null);
            result = (beans.isEmpty()) ? NO_DATA : beans;
        }
        return result;
    }

    /**
     * Either branch ends the grid with the "addarticle" entry: 3 cached sources give 4 grid items,
     * and an empty cache gives only that entry.
     */
    @Override
    public void onFinish(int token, int code, int arg, Object result) {
        if (token == QUERY_INFO_ARTICLE_SOURCE) {
            if(result != NO_DATA) {
                List<InfoArticleSourceBean> mInfoArticleSourceList = (ArrayList<InfoArticleSourceBean>) result;
                InfoArticleSourceBean mAddBean = new InfoArticleSourceBean();
                mAddBean.setId("addarticle");
                mInfoArticleSourceList.add(mAddBean);
                mAdapter.refreshData(mInfoArticleSourceList);
            } else {
                List<InfoArticleSourceBean> mInfoArticleSourceList = new ArrayList<InfoArticleSourceBean>();
                InfoArticleSourceBean mAddBean = new InfoArticleSourceBean();
                mAddBean.setId("addarticle");
                mInfoArticleSourceList.add(mAddBean);
                mAdapter.refreshData(mInfoArticleSourceList);
            }
        }
    }

}
