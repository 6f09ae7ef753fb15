/*
 * Shows a paged list of articles from one collection, grouped under date header rows. The
 * collection comes from the Intent, and loadData posts its id plus the paging cursor articleId
 * through Volley. onResponse and onErrorResponse both clear the loading flag and stop the list's
 * pull animations. updateView marks each article as a content row, inserts a header row wherever
 * the publish date changes, replaces the adapter data on the first page and appends on later ones,
 * and then moves the cursor to the last article's id. Tapping a row opens ArticleInfoActivity, and
 * the like and comment counts it returns are written back onto the tapped article.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ArticleListAdapter;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkArticleList;
import com.evrovex.we_linked.ui.AutoLoadMoreListView;
import com.evrovex.we_linked.ui.PinnedSectionListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleListActivity extends BaseActivity implements
        Response.Listener<NetWorkArticleList>, Response.ErrorListener, AutoLoadMoreListView.IXListViewListener {

    /**
     * "0" asks for the first page and makes updateView replace the list instead of appending;
     * afterwards it holds the id of the last article received, so the next request continues after
     * it.
     */
    private String articleId = "0"; // 文章起始ID
    /**
     * True only while a request is in flight; onRefresh and onLoadMore ignore gestures while it is
     * set, so two pages are never requested at once.
     */
    private boolean isLoading = false; // 是否正在加载网络数据
    private PinnedSectionListView mArticleListView; // 文章列表
    private Button addBtn; // 添加按钮
    private ArticleListAdapter mAdapter; // ListView列表适配器
    private ProgressBar networke_status_loading;
    private InfoArticleSourceBean mBean; // 资讯列表额数据
    /**
     * The article last tapped, kept so onActivityResult can write the returned counts back onto
     * it.
     */
    private ArticleInfoBean mArticleInfoBean;  //资讯文章的信息类

    /**
     * Mirror of every row shown, header rows included; it is cleared on a first page and appended
     * to on later pages.
     */
    private List<ArticleInfoBean> mArticleInfoBeanList = new ArrayList<ArticleInfoBean>();

    /**
     * Formatted date of the most recent header row. It carries over between pages, so an appended
     * page gets a header at its start only when its first article falls on a new day.
     */
    private String articleDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_article_list);
        mAdapter = new ArticleListAdapter(this);
        mBean = (InfoArticleSourceBean) getIntent().getSerializableExtra(
                "article_parent_bean");
        backBtn = (Button) findViewById(R.id.backButton);
        backBtn.setVisibility(View.VISIBLE);
        titleTxt = (TextView) findViewById(R.id.bar_title);
        if (mBean != null) {
            titleTxt.setText(mBean.getTitle());
            //设置文章分类的标题
            mAdapter.setArticleSourceTitle(mBean.getTitle());
        }
        //设置列表项点击监听
        mAdapter.setmOnItemClickListener(onItemClickListener);
        networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);
        addBtn = (Button) findViewById(R.id.addButton);
        addBtn.setVisibility(View.GONE);
        mArticleListView = (PinnedSectionListView) findViewById(R.id.article_listview);
        mArticleListView.setPullLoadEnable(true);
        mArticleListView.setPullRefreshEnable(true);
        mArticleListView.setXListViewListener(this);
        mArticleListView.setCacheColorHint(Color.TRANSPARENT);
        mArticleListView.setAdapter(mAdapter);
        mArticleListView.setShadowVisible(false);
        backBtn.setOnClickListener(this);
    }


    @Override
    public void initData() {
        loadData();
    }


    private void loadData() {
        // With no collection bean, no request is sent and the loading flag stays false.
        if (mBean != null) {
            isLoading = true;
            networke_status_loading.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<String, String>();
            map.put("colId", mBean.getId());
            map.put("articleId", articleId);
            //以POST方式请求数据
            GsonRequest<NetWorkArticleList> request = new GsonRequest<NetWorkArticleList>(
                    Request.Method.POST,
                    AppInfoConstant.GET_ARTICLES_BY_COLLECTION,
                    NetWorkArticleList.class,
                    this, this, map);
            // This activity serves as both the success and error listener, so exactly one of
            // onResponse or onErrorResponse ends the request.
            RequestManager.getRequestQueue().add(request);
        }
    }


    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //得到当前资讯文章的信息类
            mArticleInfoBean = (ArticleInfoBean) v.getTag();
            if (mArticleInfoBean != null) {
                MobclickAgent.onEvent(ArticleListActivity.this,"ARTICLE-2");
                Intent intent = new Intent();
                intent.setClass(ArticleListActivity.this,
                        ArticleInfoActivity.class);
                Bundle bundle = new Bundle();
                //把当前资讯文章的信息类，传到下个页面
                bundle.putSerializable("article_info_bean", mArticleInfoBean);
                bundle.putString("article_source_title", mBean.getTitle());
                intent.putExtras(bundle);
                // Request code 0; onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
            }
        }
    };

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
    public void onErrorResponse(VolleyError error) {
        isLoading = false;
        networke_status_loading.setVisibility(View.GONE);

        stopRefreshAndLoad();
    }

    @Override
    public void onResponse(NetWorkArticleList response) {
        isLoading = false;
        networke_status_loading.setVisibility(View.GONE);

        // Animations are stopped before the response is checked, so they also stop for a null or
        // rejected response.
        stopRefreshAndLoad();
        if (response == null) {
            return;
        }
        // Only a response accepted by checkNetResult is used; a non-empty page turns load-more
        // back on, and an empty page turns it off because nothing follows it.
        if (response.checkNetResult(this)) {
            if (response.getData() != null && response.getData().size() > 0) {
                updateView(response.getData());
                mArticleListView.setPullLoadEnable(true);
            } else {
                mArticleListView.setPullLoadEnable(false);
            }
        }

    }


    /**
     * 分类前数据、分类后数据
     *
     * @param mArticleList
     */
    private void updateView(List<ArticleInfoBean> mArticleList) {
        if (mArticleList == null || mArticleList.size() <= 0) {
            return;
        }
        // Example on a first page: articles A and B from day 1 and C from day 2. At i=0 a header
        // is inserted before A and i skips to A; B shares A's date; at C a second header is
        // inserted. The result is [H1, A, B, H2, C], with listSize grown from 3 to 5.
        if (articleId.equals("0")) {
            int listSize = mArticleList.size();
            articleDate = "";
            for (int i = 0; i < listSize; i++) {
                //时间转换
                String itemDate = TimeUtil.getDateTypeDialtis(mArticleList
                        .get(i).getPublishTime());
                //设置内容项
                mArticleList.get(i).setShowType(0);
                //判断是否同一天
                if (!itemDate.equals(articleDate)) {
                    // A header row carries only publishTime and showType 1.
                    ArticleInfoBean header = new ArticleInfoBean();
                    header.setPublishTime(mArticleList.get(i).getPublishTime());
                    //设置时间项
                    header.setShowType(1);
                    //插入时间项
                    mArticleList.add(i, header);
                    articleDate = itemDate;
                    // The extra step past the inserted header makes the loop's own increment land
                    // on the next article, and growing the bound keeps the last article inside the
                    // loop.
                    i++;
                    listSize++;
                }
            }
            mAdapter.refreshData(mArticleList);
            mArticleInfoBeanList.clear();
            //复制一份全部内容项和时间项
            mArticleInfoBeanList.addAll(mArticleList);
        } else {
            int addListSize = mArticleList.size();
            for (int i = 0; i < addListSize; i++) {
                //时间转换
                String itemDate = TimeUtil.getDateTypeDialtis(mArticleList
                        .get(i).getPublishTime());
                //设置内容项
                mArticleList.get(i).setShowType(0);
                //判断是否同一天
                if (!itemDate.equals(articleDate)) {
                    ArticleInfoBean header = new ArticleInfoBean();
                    header.setPublishTime(mArticleList.get(i).getPublishTime());
                    //设置时间项
                    header.setShowType(1);
                    //插入时间项
                    mArticleList.add(i, header);
                    articleDate = itemDate;
                    i++;
                    addListSize++;
                }
            }
            mAdapter.addData(mArticleList);
            //复制一份全部内容项和时间项
            mArticleInfoBeanList.addAll(mArticleList);
        }
        // Each header is inserted in front of its article, so the last element is always an
        // article and the cursor gets a real id.
        articleId = mArticleList.get(mArticleList.size() - 1).getId();
    }


    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Resetting the cursor makes the request fetch the first page and makes updateView
            // replace the list.
            articleId = "0";
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            loadData();
        }
    }

    /**
     * 停止刷新、加载
     */
    private void stopRefreshAndLoad() {
        mArticleListView.stopRefresh();
        mArticleListView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                //赞的数量
                if (mArticleInfoBean != null) {
                    // Each count falls back to the article's current value when the returned
                    // extras lack it.
                    int zanNum = bundle.getInt("article_zan_num",
                            mArticleInfoBean.getLikeNum());
                    int commentNum = bundle.getInt("article_comment_num",
                            mArticleInfoBean.getCommentNum());
                    //回传评论数和赞数
                    mArticleInfoBean.setCommentNum(commentNum);
                    mArticleInfoBean.setLikeNum(zanNum);
                }
                // Redraws the rows so that the changed counts appear.
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
