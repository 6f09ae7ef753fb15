/*
 * Shows the signed-in account's feed as a paged list. Pages come from the server, and the local
 * SQLite cache is used when a request fails or returns nothing. A paging cursor (autoId/time)
 * drives the flow: onRefresh resets it to "0"/"0", loadData sends it, updateView advances it to
 * the last shown item, and queryLocalData uses it to pick the first or the next cached page.
 * Server pages are saved through SQLiteUtils before display; cached pages are read in
 * doInBackground through BaseHandler and delivered to onFinish. A comment tap remembers its
 * FeedBean, so doComment, called later with the typed text, can post to it and CommentDataListener
 * can update that same bean.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.PostDynamicActivity;
import com.evrovex.we_linked.adapter.FeedListAdapter;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.FeedBean;
import com.evrovex.we_linked.data.FeedOriginalBean;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkCommentResult;
import com.evrovex.we_linked.network.response.NetWorkFeedSource;
import com.evrovex.we_linked.ui.AutoLoadMoreListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseFragment implements
        Response.Listener<NetWorkFeedSource>, Response.ErrorListener,
        AutoLoadMoreListView.IXListViewListener, BaseHandler.WorkerArgs {

    private AutoLoadMoreListView mFeedListView;
    private FeedListAdapter mAdapter;

    /**
     * Sentinel that doInBackground returns when a query finds no rows; onFinish tests it by
     * identity with != rather than checking for null or an empty list.
     */
    protected static final Object NO_DATA = new Object(); // 未查询到数据，非null
    /**
     * Task tokens passed to BaseHandler.request and handed back to doInBackground and onFinish;
     * they tell a first cached page from a following one.
     */
    private static final int QUERY_FEED_SOURCE = 0x1103; // 查询本地动态数据
    private static final int QUERY_FEED_MORE = 0x1104; // 查询更多本地动态数据
    private BaseHandler baseHandler;

    private View mDynamicContentView;

    private View sysTipsView; //系统提示

    private ProgressBar networke_status_loading; // 进度条

    /**
     * Paging cursor holding the autoId and createTime of the last feed shown, sent with each
     * request. "0"/"0" marks a fresh first page: updateView then replaces the list, and
     * queryLocalData reads the newest cached rows.
     */
    private String autoId = "0";
    private String time = "0";

    /**
     * Set by loadData and cleared by both response callbacks, so onRefresh and onLoadMore start no
     * second request while one is pending.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dynamic, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        // The adapter exists before the list is attached, and initView ends with onRefresh, so the
        // first page is requested as soon as the view is built.
        mAdapter = new FeedListAdapter(getActivity());
        mAdapter.setOnCommentClickListener(onCommentClickListener);

        Button backBtn = (Button) v.findViewById(R.id.backButton);
        backBtn.setVisibility(View.GONE);
        titleTxt = (TextView) v.findViewById(R.id.bar_title);
        titleTxt.setText(R.string.tab_dynamic);
        networke_status_loading = (ProgressBar) v.findViewById(R.id.networke_status_loading);

        operImgBtn = (ImageView) v.findViewById(R.id.operBtn);
        operImgBtn.setBackgroundResource(R.drawable.btn_edit);
        operImgBtn.setVisibility(View.VISIBLE);
        operImgBtn.setOnClickListener(this);

        mDynamicContentView = v.findViewById(R.id.dynamic_content_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mDynamicContentView.setLayoutParams(params);

        sysTipsView = v.findViewById(R.id.tips_bar);

        mFeedListView = (AutoLoadMoreListView) v.findViewById(R.id.feed_listview);
        // Both pull directions start enabled; onResponse and onFinish later switch load-more on or
        // off depending on whether a page arrived.
        mFeedListView.setPullLoadEnable(true);
        mFeedListView.setPullRefreshEnable(true);
        mFeedListView.setXListViewListener(this);
        mFeedListView.setAdapter(mAdapter);
        onRefresh();
    }

    private void showTipsView(boolean isShow) {
        if(isShow) {
            sysTipsView.setVisibility(View.VISIBLE);
        } else {
            sysTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*****
         * 设置页面统计接口
         */
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        /*****
         * 设置页面统计接口
         */
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
        case R.id.operBtn:
            Intent intent = new Intent();
            intent.setClass(getActivity(), PostDynamicActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // Started through the host activity, so the result is delivered to the activity's
            // onActivityResult; the empty Bundle adds no extras.
            getActivity().startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Sends the current cursor as a POST to GET_FEEDS. This fragment is both the success and the
     * error listener, and whichever callback runs clears isLoading and hides the spinner.
     */
    private void loadData() {
        isLoading = true;
        networke_status_loading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("autoId", autoId);
        map.put("time", time);
        GsonRequest<NetWorkFeedSource> request = new GsonRequest<NetWorkFeedSource>(Method.POST, AppInfoConstant.GET_FEEDS, NetWorkFeedSource.class, this,
                this, map);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        isLoading = false;
        networke_status_loading.setVisibility(View.GONE);
        stopRefreshAndLoad();
        // On a network error the feed falls back to the cache, and the current cursor chooses the
        // first or the next cached page.
        queryLocalData();
    }

    @Override
    public void onResponse(NetWorkFeedSource response) {
        isLoading = false;
        networke_status_loading.setVisibility(View.GONE);
        stopRefreshAndLoad();

        // A null response, or one failing checkNetResult, falls back to the cache the same way a
        // network error does.
        if (null == response || !response.checkNetResult(getActivity())) {
            queryLocalData();
            return;
        }
        // A non-empty server page is saved under the current user id, shown, and re-enables
        // load-more; an empty page is treated as a failure and the cache is read instead.
        if (response.getData() != null && response.getData().size() > 0) {
            insertDataIntoDB(response.getData());
            updateView(response.getData());
            mFeedListView.setPullLoadEnable(true);
        } else {
            queryLocalData();
        }
    }

    /**
     * Saves under the current account's user id, the same value the cache queries in
     * doInBackground filter on as accountId.
     */
    private void insertDataIntoDB(List<FeedBean> mFeedList) {
        SQLiteUtils.getInstance(MainApplication.getInstance()).insertData(mFeedList,
                "",
                WeLinkedAccountManager.getInstace()
                        .getAccount()
                        .getUserId());
    }

    /**
     * Replaces the adapter contents while the cursor is still "0"/"0" and appends otherwise, then
     * moves the cursor to the list's last item. For example, if the last feed has autoId "42" and
     * createTime 1700, the cursor becomes autoId="42", time="1700"; the next loadData sends those
     * values, and a cache fallback reads rows with createTime < 1700. A null or empty list leaves
     * the cursor and adapter untouched and only updates the tips bar.
     */
    private void updateView(List<FeedBean> mFeedList) {
        if(mFeedList != null && mFeedList.size() > 0) {
            if(autoId.equals("0") && time.equals("0")) {
                mAdapter.refreshData(mFeedList);
            } else {
                mAdapter.addData(mFeedList);
            }
            autoId = mFeedList.get(mFeedList.size()-1).getAutoId();
            time = String.valueOf(mFeedList.get(mFeedList.size()-1).getCreateTime());
        }
        // The tips bar is visible only when the adapter holds no items, for example after an empty
        // first page.
        if(mAdapter.getCount() > 0) {
            showTipsView(false);
        } else {
            showTipsView(true);
        }
    }

    /**
     * Clears the feed count in the global notification state and asks HomeActivity to redraw its
     * red tips on every call. The cursor reset and reload are skipped while a request is pending,
     * so a pull during loading neither moves the cursor nor starts a second request.
     */
    @Override
    public void onRefresh() {
        // 刷新dynamic图标
        GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
        if(null != gn) {
            gn.setFeeds(0);
            MainApplication.getInstance().setmGlobalNotifi(gn);
        }
        if(getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).updateRedTips();
        }
        if(!isLoading) {
            autoId = "0";
            time = "0";
            loadData();
            return;
        }
    }

    @Override
    public void onLoadMore() {
        if(!isLoading) {
            loadData();
        }
    }

    /**
     * Ends both pull indicators, whichever direction started the load, because one request serves
     * both.
     */
    private void stopRefreshAndLoad() {
        mFeedListView.stopRefresh();
        mFeedListView.stopLoadMore();
    }

    View.OnClickListener onCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Remembers the tapped feed from the view's tag, toggles the soft keyboard and, inside
            // HomeActivity, shows the comment bar and hides the tabs; the text arrives later
            // through doComment.
            mFeedBean = (FeedBean) v.getTag();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setDynamicCommentViewVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).setTabVisibility(View.GONE);
            }
        }
    };

    /**
     * Feed picked by the last comment tap; doComment reads it, and it stays set after a comment is
     * sent.
     */
    private FeedBean mFeedBean;
    /**
     * Feed types 1, 2 and 3 parse targetContent as ArticleInfoBean, PublishJob and
     * FeedOriginalBean to get the targetId. Any other type, no selected feed, unparseable content,
     * or null or empty text sends nothing and leaves the comment bar as it is. Only a request that
     * is actually sent closes the bar and restores the tabs.
     */
    public void doComment(String text) {
        if (mFeedBean != null) {
            if (mFeedBean.getFeedType() == 1) {
                // 埋点统计
                MobclickAgent.onEvent(getActivity(), "CONTACTS-2");
                Gson gson = new Gson();
                ArticleInfoBean mArticleInfoBean = null;
                try {
                    mArticleInfoBean = gson.fromJson(
                            mFeedBean.getTargetContent(),
                            new TypeToken<ArticleInfoBean>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    // A parsing error is only printed; the null bean then stops the comment at the
                    // check below.
                    e.printStackTrace();
                }
                if (null == mArticleInfoBean || null == text
                        || text.equals("")) {
                    return;
                }
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setTabVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).setDynamicCommentViewVisibility(View.GONE);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("feedId", mFeedBean.getId());
                map.put("targetId",
                        mArticleInfoBean.getId());
                // The numeric type is sent as a string, for example "1".
                map.put("feedType", mFeedBean.getFeedType() + "");
                map.put("comment", text);
                GsonRequest<NetWorkCommentResult> request = new GsonRequest<NetWorkCommentResult>(
                        Method.POST, AppInfoConstant.COMMENT_FEED,
                        NetWorkCommentResult.class,
                        new CommentDataListener(mFeedBean),
                        new CommentErrorListener(), map);
                RequestManager.getRequestQueue().add(request);
            } else if (mFeedBean.getFeedType() == 2) {

                // 埋点统计
                MobclickAgent.onEvent(getActivity(), "CONTACTS-6");

                Gson gson = new Gson();
                PublishJob mJobBean = null;
                try {
                    mJobBean = gson
                            .fromJson(mFeedBean.getTargetContent(),
                                    new TypeToken<PublishJob>() {
                                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (null == mJobBean || null == text
                        || text.equals("")) {
                    return;
                }
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setTabVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).setDynamicCommentViewVisibility(View.GONE);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("feedId", mFeedBean.getId());
                // PublishJob supplies its id through getIdentity, which is appended to "" to make
                // the string the map needs.
                map.put("targetId",
                        mJobBean.getIdentity() + "");
                map.put("feedType", mFeedBean.getFeedType() + "");
                map.put("comment", text);
                GsonRequest<NetWorkCommentResult> request = new GsonRequest<NetWorkCommentResult>(
                        Method.POST, AppInfoConstant.COMMENT_FEED,
                        NetWorkCommentResult.class,
                        new CommentDataListener(mFeedBean),
                        new CommentErrorListener(), map);
                RequestManager.getRequestQueue().add(request);
            } else if (mFeedBean.getFeedType() == 3) {

                // 埋点统计
                MobclickAgent.onEvent(getActivity(), "CONTACTS-6");

                Gson gson = new Gson();
                FeedOriginalBean mFeedOriginalBean = null;
                try {
                    mFeedOriginalBean = gson
                            .fromJson(mFeedBean.getTargetContent(), new TypeToken<FeedOriginalBean>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (null == mFeedOriginalBean || null == text
                        || text.equals("")) {
                    return;
                }
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setTabVisibility(View.VISIBLE);
                    ((HomeActivity) getActivity()).setDynamicCommentViewVisibility(View.GONE);
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("feedId", mFeedBean.getId());
                map.put("targetId",
                        mFeedOriginalBean.getId());
                map.put("feedType", mFeedBean.getFeedType() + "");
                map.put("comment", text);
                GsonRequest<NetWorkCommentResult> request = new GsonRequest<NetWorkCommentResult>(
                        Method.POST, AppInfoConstant.COMMENT_FEED,
                        NetWorkCommentResult.class,
                        new CommentDataListener(mFeedBean),
                        new CommentErrorListener(), map);
                RequestManager.getRequestQueue().add(request);
            }
        }
    }

    /**
     * Prepends the comment the server accepted so the newest comes first, increments the comment
     * count, saves the updated bean locally and refreshes the list.
     */
    class CommentDataListener implements Response.Listener<NetWorkCommentResult> {

        /**
         * Feed the comment was sent for, captured when the request was built.
         */
        FeedBean mBean;

        public CommentDataListener(FeedBean mBean) {
            this.mBean = mBean;
        }

        @Override
        public void onResponse(NetWorkCommentResult response) {
            // A rejected or empty result changes nothing, so the comment appears in the list only
            // after the server returns it.
            if (response == null || !response.checkNetResult(MainApplication.getInstance()) || response.getData() == null) {
                return;
            }
            mBean.getComments().add(0, response.getData());
            mBean.setCommentUserNum(mBean.getCommentUserNum() + 1);
            SQLiteUtils
                    .getInstance(MainApplication.getInstance())
                    .insertOnlyClassData(
                            mBean,
                            "",
                            WeLinkedAccountManager.getInstace().getAccount()
                                    .getUserId());
            mAdapter.notifyDataSetChanged();
        }
    }

    class CommentErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // 评论栏已关闭，提示用户评论没有发出
            Toast.makeText(MainApplication.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On RESULT_OK, adds the newly posted feed from the serializable "feed_bean" extra and hides
     * the tips bar; requestCode is not checked, and other result codes are ignored. The paging
     * cursor is left unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case Activity.RESULT_OK:
            FeedBean mFeedBeanResult = (FeedBean) data.getExtras()
                    .getSerializable("feed_bean");
            mAdapter.addData(mFeedBeanResult);
            showTipsView(false);
            break;

        default:
            break;
        }
    }

    /**
     * "0"/"0" reads the newest cached rows; any other cursor reads rows older than time.
     */
    private void queryLocalData() {
        if(autoId.equals("0") && time.equals("0")) {
            startQuery(QUERY_FEED_SOURCE);
        } else {
            startQuery(QUERY_FEED_MORE);
        }
    }

    /**
     * Obtains the background handler once and reuses it. Both known tokens are dispatched the same
     * way with arg 1; any other token is ignored.
     */
    protected void startQuery(int taskId) {
        if (baseHandler == null) {
            baseHandler = BaseHandler.getBackGroundThread();
        }

        if (taskId == QUERY_FEED_SOURCE) {
            baseHandler.request(taskId, 1, this);
        } else if (taskId == QUERY_FEED_MORE) {
            baseHandler.request(taskId, 1, this);
        }
    }

    /**
     * Reads at most 5 cached FeedBean rows for the current account, newest first, with "limit 5"
     * carried in the order string. The "more" query adds createTime < time, so with time "1700"
     * the clause reads accountId=<userId> and createTime < 1700. Returns the row list, or NO_DATA
     * when it is empty.
     */
    @Override
    public Object doInBackground(int token, int arg, Object param)
            throws BaseHandler.IException {
        Object result = NO_DATA;
        if (token == QUERY_FEED_SOURCE) {
            String where = "accountId="
                    + WeLinkedAccountManager.getInstace().getAccount().getUserId();
            List<Object> beans = SQLiteUtils.getInstance(
                    MainApplication.getInstance()).query("",
                            FeedBean.class,
                            where, "createTime desc limit 5", null);
            result = (beans.isEmpty()) ? NO_DATA : beans;
        } else if (token == QUERY_FEED_MORE) {
            String where = "accountId="
                    + WeLinkedAccountManager.getInstace().getAccount().getUserId() + " and createTime < " + time;
            List<Object> beans = SQLiteUtils.getInstance(
                    MainApplication.getInstance()).query("",
                            FeedBean.class,
                                    where, "createTime desc limit 5", null);
            result = (beans.isEmpty()) ? NO_DATA : beans;
        }
        return result;
    }

    /**
     * With rows, both tokens show them and keep load-more on. An empty first page passes an empty
     * list, which only updates the tips bar, and turns load-more off; an empty next page also
     * turns it off, so pulling up stops once the cache runs out. A cached page moves the cursor
     * just as a server page does, so the next network request continues from the last cached item.
     */
    @Override
    public void onFinish(int token, int code, int arg, Object result) {
        if (token == QUERY_FEED_SOURCE) {
            if(result != NO_DATA) {
                List<FeedBean> mFeedBeanList = (ArrayList<FeedBean>) result;
                updateView(mFeedBeanList);
                mFeedListView.setPullLoadEnable(true);
            } else {
                List<FeedBean> mFeedBeanList = new ArrayList<FeedBean>();
                updateView(mFeedBeanList);
                mFeedListView.setPullLoadEnable(false);
            }
        } else if (token == QUERY_FEED_MORE) {
            if(result != NO_DATA) {
                List<FeedBean> mFeedBeanList = (ArrayList<FeedBean>) result;
                updateView(mFeedBeanList);
                mFeedListView.setPullLoadEnable(true);
            } else {
                mFeedListView.setPullLoadEnable(false);
                updateView(null);
            }
        }
    }

}
