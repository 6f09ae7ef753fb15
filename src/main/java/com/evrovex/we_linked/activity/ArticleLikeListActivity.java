/*
 * Shows the users who liked an article, using a like list and a source title that arrive as extras
 * on the launching Intent. initView reads both extras and sets up the title bar. It then inflates
 * the shared comment header with its comment-count and avatar areas hidden, and attaches that
 * header above a list that cannot be pulled. initData, which BaseActivity calls right after
 * initView, fills in the title, hands the list to the adapter and shows the like count. The back
 * button is the only click handled, and it closes the screen.
 */
package com.evrovex.we_linked.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ArticleLikeAdapter;
import com.evrovex.we_linked.data.LikeInfoBean;
import com.evrovex.we_linked.ui.XListView;

import java.util.List;

public class ArticleLikeListActivity extends BaseActivity {
	private XListView mArticleLikeListView;  //点赞列表
	private View mArticleCommentHeaderLikeView;  //评论列表头部赞View
	private TextView mArticleLikeNum;    //赞次数
	private TextView mArticleCommentNum;  //评论次数
	private GridView mArticleUserAvatarGridView;   //点赞用户列表
	private View mArticleLikeHeaderView; //头部View
	private ArticleLikeAdapter mAdapter;  //适配器
	private View mArticleCommentNumView;  //评论次数View
	private View mArticleCommentLikeFrameView;  //点赞头像区域
	private ProgressBar networke_status_loading;
	private String mArticleSourceTitle; //资讯标题
	List<LikeInfoBean> mLikeInfoBeanList = null;  //点赞列表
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
		setContentView(R.layout.activity_like_list);
		mAdapter = new ArticleLikeAdapter(this);
		mArticleSourceTitle = getIntent().getStringExtra("article_source_title");
		// The cast is unchecked, so the extra must hold a serializable List of LikeInfoBean; when
		// the extra is absent the field stays null, and initData skips the list and count.
		mLikeInfoBeanList = (List<LikeInfoBean>) getIntent().getSerializableExtra("article_info_bean_zan_list");
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);
		backBtn.setOnClickListener(this);
		//头部
		mArticleLikeHeaderView = LayoutInflater.from(this).inflate(R.layout.article_comment_header_view, null);
		mArticleCommentHeaderLikeView  = mArticleLikeHeaderView.findViewById(R.id.article_comment_header_like_view);
		mArticleLikeNum = (TextView) mArticleLikeHeaderView.findViewById(R.id.article_comment_header_like_num);
		mArticleCommentNum = (TextView) mArticleLikeHeaderView.findViewById(R.id.article_comment_header_comment_num);
		mArticleUserAvatarGridView = (GridView) mArticleLikeHeaderView.findViewById(R.id.article_comment_header_user_avatar);
		mArticleCommentNumView = mArticleLikeHeaderView.findViewById(R.id.article_comment_number_view);
		mArticleCommentLikeFrameView = mArticleLikeHeaderView.findViewById(R.id.article_comment_like_avatar_frameview);
		mArticleCommentNumView.setVisibility(View.GONE);
		mArticleCommentLikeFrameView.setVisibility(View.GONE);
		//点赞ListView
		mArticleLikeListView = (XListView) findViewById(R.id.article_like_listview);
		// Both pull gestures are off because the whole like list arrives in the Intent and there
		// is no further page to fetch.
		mArticleLikeListView.setPullLoadEnable(false);
		mArticleLikeListView.setPullRefreshEnable(false);
		mArticleLikeListView.addHeaderView(mArticleLikeHeaderView);
		mArticleLikeListView.setAdapter(mAdapter);
	}

	@Override
	public void initData() {
		// Without the extra the bar title keeps its layout default.
		if(mArticleSourceTitle != null){
			titleTxt.setText(mArticleSourceTitle);
		}
		//刷新数据
		if(mLikeInfoBeanList != null){
			mAdapter.refreshData(mLikeInfoBeanList);
			// The count is the resource label with the list size appended, so a list of 3 likes
			// shows the label followed by 3.
			mArticleLikeNum.setText(getResources().getString(R.string.article_comment_activity_like)+mLikeInfoBeanList.size());
		}	
	}

}
