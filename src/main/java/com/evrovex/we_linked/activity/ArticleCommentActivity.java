/*
 * Shows one article's comments and likes, and lets the user post new comments. initView reads the
 * article bean and title from the launching intent and builds the list header and input box.
 * initData shows the counts from that bean and calls loadData, whose POST answer comes back to
 * onResponse, which fills the comment list and the avatar grid. doComment posts the typed text,
 * and its inner listener adds the returned comment through updateView. Both paths write their
 * counts back into mBean, which setResult returns to the caller when leaving by the back button or
 * by back press.
 */
package com.evrovex.we_linked.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ArticleCommentAdapter;
import com.evrovex.we_linked.adapter.ArticleCommentUserAvatarAdapter;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.CommentBean;
import com.evrovex.we_linked.data.LikeInfoBean;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkCommentAndLikeResult;
import com.evrovex.we_linked.network.response.NetWorkCommentResult;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the success and error listener for the initial comments-and-likes
 * request; posting a comment uses the separate inner listener classes.
 */
public class ArticleCommentActivity extends BaseActivity implements Response.Listener<NetWorkCommentAndLikeResult>, Response.ErrorListener {

	/**
	 * Compared against calculateLength, where chars 1 to 126 count half, so this allows about 400
	 * such chars or 200 others.
	 */
	private static final int MAX_COUNT = 200;

	private XListView mArticleCommentListView;
	private View mArticleCommentHeaderView;
	private View mArticleCommentHeaderLikeView;
	private TextView mArticleLikeNum;
	private TextView mArticleCommentNum;
	private View mArticleCommentNoCommentsView;
	private EditText mArticleCommentEditView;
	private TextView mArticleCommentSendView;
	private GridView mArticleUserAvatarGridView;
	private View mArticleHeaderUserAvatarView;

	private ProgressBar networke_status_loading;

	ArticleCommentAdapter mAdapter;
	ArticleCommentUserAvatarAdapter mLikeAdapter;

	private String mArticleSourceTitle;
	private ArticleInfoBean mBean;

	/**
	 * Stays null until refreshLikeView receives a non-empty list, so the like list screen can
	 * receive null.
	 */
	private List<LikeInfoBean> mZanList = null;

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			setResult();
			finish();
			break;
		case R.id.article_comment_send_btn:
			doComment();
			break;
		case R.id.article_comment_header_user_avatar_view:
			Intent intent = new Intent();
			intent.setClass(this, ArticleLikeListActivity.class);
			Bundle bundle = new Bundle();
			// Passes whatever refreshLikeView stored, or null when no likes have arrived.
			bundle.putSerializable("article_info_bean_zan_list",
					(Serializable) mZanList);
			bundle.putString("article_source_title", mArticleSourceTitle);
			intent.putExtras(bundle);

			startActivity(intent);
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_article_comment);
		mArticleSourceTitle = getIntent().getStringExtra("article_source_title");
		// Without this extra, mBean is null and loadData and doComment both do nothing.
		mBean = (ArticleInfoBean) getIntent().getSerializableExtra("article_info_bean");
		
		mAdapter = new ArticleCommentAdapter(this);
		mLikeAdapter = new ArticleCommentUserAvatarAdapter(this);

		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);

		backBtn.setOnClickListener(this);

		// Inflated without a parent and added as the list's header below, so the like and comment
		// counts scroll together with the comments.
		mArticleCommentHeaderView = LayoutInflater.from(this).inflate(R.layout.article_comment_header_view, null);
		mArticleCommentHeaderLikeView = mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_like_view);
		mArticleLikeNum = (TextView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_like_num);
		mArticleCommentNum = (TextView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_comment_num);
		mArticleUserAvatarGridView = (GridView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_user_avatar);
		mArticleHeaderUserAvatarView = mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_user_avatar_view);
		mArticleHeaderUserAvatarView.setOnClickListener(this);

		// 没有评论时显示的view
		mArticleCommentNoCommentsView = findViewById(R.id.article_comment_no_comments_view);
		// 这里设置一下高度
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(getResources().getDisplayMetrics().heightPixels - 250));
		// Height is the screen height in pixels minus 250; for example, 1920 gives 1670.
		mArticleCommentNoCommentsView.setLayoutParams(params);
		mArticleCommentListView = (XListView) findViewById(R.id.article_comment_listview);
		// Pull actions are off because loadData fetches all comments in one request.
		mArticleCommentListView.setPullLoadEnable(false);
		mArticleCommentListView.setPullRefreshEnable(false);
		mArticleCommentListView.addHeaderView(mArticleCommentHeaderView);
		mArticleCommentListView.setAdapter(mAdapter);

		mArticleUserAvatarGridView.setAdapter(mLikeAdapter);

		// Kept hidden until refreshLikeView gets at least one like.
		mArticleCommentHeaderLikeView.setVisibility(View.GONE);

		mArticleCommentEditView = (EditText) findViewById(R.id.article_comment_edit_view);
		mArticleCommentSendView = (TextView) findViewById(R.id.article_comment_send_btn);
		mArticleCommentEditView.addTextChangedListener(mTextWatcher);
		mArticleCommentEditView.requestFocus();
		mArticleCommentSendView.setOnClickListener(this);

		// Hidden here; initData decides from the bean's comment count.
		mArticleCommentNoCommentsView.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		if(mArticleSourceTitle!=null)
		{
			titleTxt.setText(mArticleSourceTitle);
		}
		
		if (mBean != null) {
			// These counts come from the passed-in bean and are replaced once the server lists
			// arrive.
			mArticleLikeNum.setText(getResources().getString(R.string.article_comment_activity_like) + mBean.getLikeNum());
			mArticleCommentNum.setText(getResources().getString(R.string.article_comment_activity_comment) + mBean.getCommentNum());
			updateNoCommentsTips(mBean.getCommentNum());
		}
		loadData();
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() { 
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 向服务器请求数据
	 */
	private void loadData() {
		if (mBean != null) {
			networke_status_loading.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("articleId", mBean.getId());
			GsonRequest<NetWorkCommentAndLikeResult> request = new GsonRequest<NetWorkCommentAndLikeResult>(Request.Method.POST,
					AppInfoConstant.GET_COMMENTS, NetWorkCommentAndLikeResult.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}

	/**
	 * Any count of zero or below shows the no-comments view.
	 */
	private void updateNoCommentsTips(int commentsNum) {
		if (commentsNum > 0) {
			mArticleCommentNoCommentsView.setVisibility(View.GONE);
		} else {
			mArticleCommentNoCommentsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		networke_status_loading.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(NetWorkCommentAndLikeResult response) {
		// Empty or missing lists skip their refresh, so the counts taken from the intent bean stay
		// on screen.
		if (response != null && response.checkNetResult(this) && response.getData() != null) {
			if (response.getData().getComments() != null && response.getData().getComments().size() > 0) {
				refreshView(response.getData().getComments());
			}

			if (response.getData().getZans() != null && response.getData().getZans().size() > 0) {
				refreshLikeView(response.getData().getZans());
			}
		}
		// Runs on every outcome so the spinner never stays visible after a reply.
		networke_status_loading.setVisibility(View.GONE);
	}

	/**
	 * 刷新界面
	 * 
	 * @param mCommentBeanList
	 */
	private void refreshView(List<CommentBean> mCommentBeanList) {
		if (mCommentBeanList != null && mCommentBeanList.size() > 0) {
			mAdapter.refreshData(mCommentBeanList);
		}
		// The shown count is read from the adapter after the refresh, not from the response size.
		mArticleCommentNum.setText(getResources().getString(R.string.article_comment_activity_comment) + mAdapter.getCount());
		updateNoCommentsTips(mAdapter.getCount());

		if (mBean != null) {
			// Writing back to mBean lets setResult hand the updated count to the calling screen.
			mBean.setCommentNum(mAdapter.getCount());
		}
	}

	private void refreshLikeView(List<LikeInfoBean> mLikeInfoBeanList) {
		if (mLikeInfoBeanList != null && mLikeInfoBeanList.size() > 0) {
			mZanList = mLikeInfoBeanList;
			// One column per liker plus one extra. For example, 3 likes give 4 columns; at density
			// 2 the width is 90 px, so the grid is 4 × 90 + 4 = 364 px wide.
			int columns = mLikeInfoBeanList.size() + 1;
			int height = dip2px(this, 40);
			int width = dip2px(this, 45);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columns * width + columns, height);
			params.gravity = Gravity.CENTER_VERTICAL;

			mArticleUserAvatarGridView.setLayoutParams(params);
			mArticleUserAvatarGridView.setColumnWidth(width);
			mArticleUserAvatarGridView.setNumColumns(columns);
			mLikeAdapter.refreshData(mLikeInfoBeanList);

			mArticleLikeNum.setText(getResources().getString(R.string.article_comment_activity_like) + mLikeInfoBeanList.size());
			mArticleCommentHeaderLikeView.setVisibility(View.VISIBLE);
			if (mBean != null) {
				mBean.setLikeNum(mLikeInfoBeanList.size());
			}
		}
	}

	/**
	 * 评论发送请求
	 */
	private void doComment() {
		// Only an empty box is ignored; a comment of spaces is still sent.
		if (mBean != null && !mArticleCommentEditView.getText().toString().equals("")) {
			MobclickAgent.onEvent(this, "ARTICLE-4");
			networke_status_loading.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("articleId", String.valueOf(mBean.getId()));
			map.put("comment", mArticleCommentEditView.getText().toString());
			 
			GsonRequest<NetWorkCommentResult> request = new GsonRequest<NetWorkCommentResult>(Request.Method.POST,
					AppInfoConstant.COMMENT_ARTICLE, NetWorkCommentResult.class, new commentDataListener(),
					new commentErrorListener(), map);
			RequestManager.getRequestQueue().add(request);
			// Cleared as soon as the request is queued, before any reply, so the typed text is
			// gone even if the post fails.
			mArticleCommentEditView.setText("");
			hideSoftKeyboard(mArticleCommentEditView);
		}
	}

	// 评论回调接口
	class commentDataListener implements Response.Listener<NetWorkCommentResult> {

		@Override
		public void onResponse(NetWorkCommentResult response) {
			networke_status_loading.setVisibility(View.GONE);
			if (response != null && response.checkNetResult(ArticleCommentActivity.this) && response.getData() != null) {
				List<CommentBean> mResultList = new ArrayList<CommentBean>();
				// The server returns one CommentBean, which is wrapped in a list so that
				// updateView can take it.
				mResultList.add(response.getData());
				// 更新评论列表
				updateView(mResultList);
			}

		}
	}

	class commentErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			networke_status_loading.setVisibility(View.GONE);
		}

	}

	private void updateView(List<CommentBean> mCommentBeanList) {
		if (mCommentBeanList != null && mCommentBeanList.size() > 0) {
			mAdapter.addData(mCommentBeanList);
			// Position 0 is the header view, so this scrolls to the top of the list.
			mArticleCommentListView.setSelection(0);// 添加评论后跳到listview第一项
		}
		// The count is taken from the adapter, so it grows by one for each successful post.
		mArticleCommentNum.setText(getResources().getString(R.string.article_comment_activity_comment) + mAdapter.getCount());

		if (mBean != null) {
			mBean.setCommentNum(mAdapter.getCount());
		}

		// Re-evaluated here so the no-comments view hides after the first comment is posted.
		updateNoCommentsTips(mAdapter.getCount());
	}

	private void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 45 dp at density
		// 1.5 gives 67.5 + 0.5, which is 68.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onBackPressed() {
		setResult();
		super.onBackPressed();
	}

	private void setResult() {
		// Reuses the launching intent, so the original extras travel back along with the updated
		// bean.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("article_info_comment_result_bean", mBean);
		intent.putExtras(bundle);
		// This overload belongs to Activity; the no-argument setResult above is this class's own
		// helper.
		setResult(RESULT_OK, intent);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The caret positions are captured before trimming, because the deletion loop removes
			// the chars just before the caret.
			editStart = mArticleCommentEditView.getSelectionStart();
			editEnd = mArticleCommentEditView.getSelectionEnd();

			// Detached while editing, since s.delete and setText would otherwise call this watcher
			// again recursively.
			mArticleCommentEditView.removeTextChangedListener(mTextWatcher);

			// Each pass removes the char before the caret and moves both marks back one. For
			// example, typing past the limit removes the newest chars until the weighted length is
			// 200 or less.
			while (calculateLength(s.toString()) > MAX_COUNT) {// 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mArticleCommentEditView.setText(s);
			// Puts the caret back at the trimmed position, because setText would otherwise move
			// it.
			mArticleCommentEditView.setSelection(editStart);
			// Re-attached so that later typing is limited again.
			mArticleCommentEditView.addTextChangedListener(mTextWatcher);
		}
	};

	private long calculateLength(CharSequence c) {
		double len = 0;
		// For example, "abc" sums 1.5 and rounds to 2; one non-ASCII char plus "a" sums 1.5, which
		// also gives 2.
		for (int i = 0; i < c.length(); i++) {
			int ch = c.charAt(i);
			if (ch > 0 && ch < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds halves up, so an odd number of half-weight chars counts as the next
		// whole unit.
		return Math.round(len);
	}
}
