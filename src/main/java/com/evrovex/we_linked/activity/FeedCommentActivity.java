/*
 * Shows one feed item (an article, a job posting or an original post) as the header of a comment
 * list, loads that item's comments and likers with a POST, and lets the user post a new comment.
 * initView reads the feed bean and title from the intent extras, inflates the header and fills it
 * through initHeadView and initHeadData. initData shows the counts stored in the bean and then
 * calls loadData, whose reply reaches this activity's onResponse; that replaces the comments via
 * refreshView and the liker avatars via refreshLikeView. A posted comment goes out from doComment
 * and comes back through commentDataListener to updateView. mBean is the shared state, and when it
 * is null no request is sent.
 */
package com.evrovex.we_linked.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ArticleCommentAdapter;
import com.evrovex.we_linked.adapter.ArticleCommentUserAvatarAdapter;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.CommentBean;
import com.evrovex.we_linked.data.FeedBean;
import com.evrovex.we_linked.data.FeedOriginalBean;
import com.evrovex.we_linked.data.LikeInfoBean;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkCommentAndLikeResult;
import com.evrovex.we_linked.network.response.NetWorkCommentResult;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.JobIconUtil;
import com.evrovex.we_linked.utils.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章评论界面
 * 
 */
public class FeedCommentActivity extends BaseActivity implements
		Response.Listener<NetWorkCommentAndLikeResult>,
		Response.ErrorListener {

	private XListView mArticleCommentListView;
	private View mArticleCommentHeaderView;
	private EditText mArticleCommentEditView;
	private TextView mArticleCommentSendView;
	// 用户头像列表
	private GridView mArticleUserAvatarGridView;
	private TextView mArticleLikeNum;
	private TextView mArticleCommentNum;
	ArticleCommentAdapter mAdapter;
	ArticleCommentUserAvatarAdapter mLikeAdapter;
	private View mArticleCommentNoCommentsView;
	private View mArticleHeaderUserAvatarView;
	private String mArticleSourceTitle;
	/**
	 * Stays null until refreshLikeView receives at least one liker, so the like list screen can be
	 * opened with a null extra.
	 */
	private List<LikeInfoBean> mZanList = null;
	private ProgressBar networke_status_loading;
	/**
	 * Read from the "article_info_bean" extra; when it is null the header stays unfilled and
	 * neither loading nor posting happens.
	 */
	private FeedBean mBean;
	private TextView feed_content;

	private View mArticleCommentHeaderLikeView;
	
	/**
	 * The feed type codes used by initHeadData and doComment. They are public and not final, so they
	 * can be reassigned at runtime.
	 */
	public static int FEED_TYPE_ARTICLE =1;
	public static int FEED_TYPE_JOB =2;
	public static int FEED_TYPE_ORIGINAL =3;
	public static int FEED_TYPE_INFO_UPDATE =4;
	
	/**
	 * Content blocks for the article and job types; initHeadData shows at most one of them and
	 * hides the others.
	 */
	private View feed_article_content;
	private View feed_job_content;
	
	private NetworkImageView feed_article_img;
	private TextView feed_article_title;
	private TextView  feed_article_source;
	
	private TextView feed_job_title;
	private TextView feed_job_salary;
	private TextView feed_job_from;
	private ImageView feed_job_img;
	
	private NetworkImageView feed_original_img;

	@Override
	public void handleClickEvent(View v) {

		// The back button closes the screen, the send button posts a comment, and the liker avatar
		// row opens the full like list with the current likers and title.
		switch (v.getId()) {
		// 返回按钮
		case R.id.backButton:
			finish();
			break;
		case R.id.article_comment_send_btn:
			doComment();
			break;
		case R.id.article_comment_header_user_avatar_view:
			Intent intent = new Intent();
			intent.setClass(this, ArticleLikeListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(
					"article_info_bean_zan_list",
					(Serializable) mZanList);
			bundle.putString("article_source_title",
					mArticleSourceTitle);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Must run after the header has been inflated and mBean has been read, as initView does,
	 * because initHeadData uses both the views found here and the bean.
	 */
	private void initHeadView(View view) {
		// 资讯
		feed_article_content=view.findViewById(R.id.feed_article_content);
		// 招聘
		feed_job_content=view.findViewById(R.id.feed_job_content);
		// 动态
		feed_content = (TextView) view.findViewById(R.id.feed_content);
		
		//feed  article
		feed_article_source=(TextView) view.findViewById(R.id.feed_article_source);
		feed_article_title=(TextView) view.findViewById(R.id.feed_article_title);
		
		// feed  job
		feed_job_from=(TextView) view.findViewById(R.id.feed_job_from);
		feed_job_salary=(TextView) view.findViewById(R.id.feed_job_salary);
		feed_job_title=(TextView) view.findViewById(R.id.feed_job_title);
		//feed  original
		feed_original_img=(NetworkImageView) view.findViewById(R.id.feed_original_img);
		feed_article_img=(NetworkImageView) view.findViewById(R.id.feed_article_img);
		feed_job_img=(ImageView) view.findViewById(R.id.feed_job_img);
		initHeadData();
	}
	/**
	 * Each known type shows its own block, hides the others and parses getTargetContent as JSON
	 * into the matching bean. A syntax error is only logged and leaves the bean null, so the texts
	 * keep their layout values. FEED_TYPE_INFO_UPDATE and unknown types change nothing at all.
	 */
	private void initHeadData(){
		if(mBean!=null){
			if(mBean.getFeedType()==FEED_TYPE_ARTICLE){
				feed_content.setVisibility(View.GONE);
				feed_original_img.setVisibility(View.GONE);
				// 招聘
				feed_job_content.setVisibility(View.GONE);
				feed_article_content.setVisibility(View.VISIBLE);
				
				Gson  gson=new Gson();
				ArticleInfoBean mArticleInfoBean=null;
				try{
					mArticleInfoBean=gson.fromJson(mBean.getTargetContent(), new TypeToken<ArticleInfoBean>() {}.getType());
				}catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				
				if(mArticleInfoBean!=null){
					// The same placeholder is used while the image loads and when loading fails.
					feed_article_img.setDefaultImageResId(R.drawable.empty_photo);
					feed_article_img.setErrorImageResId(R.drawable.empty_photo);
					feed_article_img.setImageUrl(mArticleInfoBean.getImage(),ImageCacheManager.getInstance().getImageLoader());
					feed_article_title.setText(mArticleInfoBean.getTitle());
					feed_article_source.setText("来自  "+mArticleInfoBean.getVia());
				}
				
			}else if(mBean.getFeedType()==FEED_TYPE_JOB){
				feed_content.setVisibility(View.GONE);
				feed_original_img.setVisibility(View.GONE);
				// 招聘
				feed_job_content.setVisibility(View.VISIBLE);
				feed_article_content.setVisibility(View.GONE);
				
				Gson  gson=new Gson();
				PublishJob mJobBean=null;
				
				try{
					mJobBean=gson.fromJson(mBean.getTargetContent(), new TypeToken<PublishJob>() {}.getType());
				}catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				
				if(mJobBean!=null){
					// A result of zero or less means no icon was found, and the layout's own image
					// is kept.
					int  imgId=JobIconUtil.getJobIconResId(this, mJobBean.getIndustryId());
					
					if(imgId>0){
						feed_job_img.setImageResource(imgId);
					}
					
					feed_job_title.setText(UserInfoUtil.getJobTitle(this, mJobBean.getJobCode()));
					// The stored level is one-based and getSalary receives it shifted down, so
					// level 1 looks up entry 0. A negotiable salary gets a prefix, while any other
					// value gets a per-month suffix.
					String salary=UserInfoUtil.getSalary(this,mJobBean.getSalaryLevel()-1);
					if("面议".equals(salary)){
						salary="薪资"+salary;
					}else{
						salary=salary+"/月";
					}
					feed_job_salary.setText(salary);
					// Shown as the city name, a space, then the company name.
					feed_job_from.setText(UserInfoUtil.getCity(this,mJobBean.getLocationCode())+" "+mJobBean.getCompany());
				}
				
			}else if(mBean.getFeedType()==FEED_TYPE_ORIGINAL){
				feed_original_img.setVisibility(View.GONE);
				// 招聘
				feed_job_content.setVisibility(View.GONE);
				feed_article_content.setVisibility(View.GONE);
				
				// The text of an original post is shown only when it is non-empty.
				if(TextUtils.isEmpty(mBean.getContent())){
					feed_content.setVisibility(View.GONE);
				}else{
					feed_content.setVisibility(View.VISIBLE);
					feed_content.setText(mBean.getContent());
				}
				
				Gson  gson=new Gson();
				FeedOriginalBean mFeedOriginalBean=null;
				try{
					mFeedOriginalBean=gson.fromJson(mBean.getTargetContent(), new TypeToken<FeedOriginalBean>() {}.getType());
				}catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				
				if(mFeedOriginalBean!=null){
					// The image is shown only for a non-null, non-empty URL; an empty URL or a
					// parse failure hides it.
					if(mFeedOriginalBean.getImage()!=null&&!mFeedOriginalBean.getImage().equals("")){
						feed_original_img.setVisibility(View.VISIBLE);
						feed_original_img.setImageUrl(mFeedOriginalBean.getImage(),ImageCacheManager.getInstance().getImageLoader());
					}else{
						feed_original_img.setVisibility(View.GONE);
					}
				}else{
					feed_original_img.setVisibility(View.GONE);
				}
				
			}
		}
	}

	@Override
	public void initView() {

		setContentView(R.layout.activity_article_comment);

		// These extra keys must match what the starting screen puts in; a missing title leaves the
		// bar title unchanged in initData.
		mArticleSourceTitle = getIntent().getStringExtra(
				"article_source_title");

		mBean = (FeedBean) getIntent().getSerializableExtra(
				"article_info_bean");

		mAdapter = new ArticleCommentAdapter(this);
		mLikeAdapter = new ArticleCommentUserAvatarAdapter(this);

		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.bar_title);

		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);

		backBtn.setOnClickListener(this);

		// Inflated without a parent and then added as a list header, so the feed item scrolls
		// together with the comments.
		mArticleCommentHeaderView = (LayoutInflater.from(this)).inflate(
				R.layout.article_comment_header_view, null);

		mArticleCommentHeaderLikeView = mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_like_view);

		mArticleLikeNum = (TextView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_like_num);

		mArticleCommentNum = (TextView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_comment_num);

		mArticleUserAvatarGridView = (GridView) mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_user_avatar);
		//点赞头像
		mArticleHeaderUserAvatarView = mArticleCommentHeaderView
				.findViewById(R.id.article_comment_header_user_avatar_view);
		mArticleHeaderUserAvatarView.setOnClickListener(this);

		mArticleCommentNoCommentsView = findViewById(R.id.article_comment_no_comments_view);
		mArticleCommentListView = (XListView) findViewById(R.id.article_comment_listview);
		// Pull-to-refresh and load-more are both off, so the comments are fetched only once, by
		// loadData.
		mArticleCommentListView.setPullRefreshEnable(false);
		mArticleCommentListView.setPullLoadEnable(false);
		// The header is added before setAdapter, which older ListView versions require.
		mArticleCommentListView.addHeaderView(mArticleCommentHeaderView);
		mArticleCommentListView.setAdapter(mAdapter);

		mArticleUserAvatarGridView.setAdapter(mLikeAdapter);

		// The like section stays hidden until refreshLikeView receives at least one liker.
		mArticleCommentHeaderLikeView.setVisibility(View.GONE);
		
		initHeadView(mArticleCommentHeaderView);
		mArticleCommentEditView = (EditText) findViewById(R.id.article_comment_edit_view);
		mArticleCommentSendView = (TextView) findViewById(R.id.article_comment_send_btn);
		mArticleCommentEditView.requestFocus();

		mArticleCommentSendView.setOnClickListener(this);
		// Hidden here; initData then shows the tip when the bean reports zero comments.
		mArticleCommentNoCommentsView.setVisibility(View.GONE);

	}

	@Override
	public void initData() {

		// The counts taken from the bean appear at once and are replaced when loadData's reply
		// brings non-empty lists.
		if (mArticleSourceTitle != null) {
			titleTxt.setText(mArticleSourceTitle);
		}
		if (mBean != null) {
			mArticleLikeNum.setText(getResources().getString(
					R.string.article_comment_activity_like)
					+ mBean.getZanUserNum());
			mArticleCommentNum.setText(getResources().getString(
					R.string.article_comment_activity_comment)
					+ mBean.getCommentUserNum());
			updateNoCommentsTips(mBean.getCommentUserNum());
		}

		loadData();

	}

	// 加载评论数据
	private void loadData() {
		// Sends the feed's targetId to GET_FEED_COMMENTS with this activity as both listeners;
		// without a bean the spinner is never shown.
		if (mBean != null) {

			networke_status_loading.setVisibility(View.VISIBLE);

			Map<String, String> map = new HashMap<String, String>();
			map.put("targetId", mBean.getTargetId());

			GsonRequest<NetWorkCommentAndLikeResult> request = new GsonRequest<NetWorkCommentAndLikeResult>(
					Request.Method.POST, AppInfoConstant.GET_FEED_COMMENTS,
					NetWorkCommentAndLikeResult.class, this, this, map);

			RequestManager.getRequestQueue().add(request);
		}

	}

	// SHOW OR HIDDEN NO COMMENT TIPS
	private void updateNoCommentsTips(int commentsNum) {
		if (commentsNum > 0) {
			mArticleCommentNoCommentsView.setVisibility(View.GONE);
		} else {
			mArticleCommentNoCommentsView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// On failure only the spinner is hidden; the counts from the bean and the tip stay as they
		// were.
		networke_status_loading.setVisibility(View.GONE);

	}

	@Override
	public void onResponse(NetWorkCommentAndLikeResult result) {

		// An empty or missing list leaves its adapter untouched, so the comment count keeps the
		// bean's value and the like section stays hidden. The spinner is hidden in every case.
		if (result != null) {
			if (result.checkNetResult(this)) {
				if (result.getData() != null) {
					// 刷新评论
					if (result.getData().getComments() != null
							&& result.getData().getComments().size() > 0) {
						refreshView(result.getData().getComments());
					}
					// 刷新点赞用户头像
					if (result.getData().getZans() != null
							&& result.getData().getZans().size() > 0) {
						refreshLikeView(result.getData().getZans());
					}
				}
			}
		}

		networke_status_loading.setVisibility(View.GONE);

	}

	/**
	 * The count is taken from the adapter after the refresh rather than from the bean, so the
	 * header matches the comments that are shown.
	 */
	private void refreshView(List<CommentBean> mCommentBeanList) {
		if (mCommentBeanList != null && mCommentBeanList.size() > 0) {
			mAdapter.refreshData(mCommentBeanList);
		}
		mArticleCommentNum.setText(getResources().getString(
				R.string.article_comment_activity_comment)
				+ mAdapter.getCount());
		updateNoCommentsTips(mAdapter.getCount());
	}

	private void refreshLikeView(List<LikeInfoBean> mLikeInfoBeanList) {
		if (mLikeInfoBeanList != null && mLikeInfoBeanList.size() > 0) {
			mZanList = mLikeInfoBeanList;
			// One more column than there are likers. At a density of 2.0, itemWidth is 90 px and
			// gvHeight is 80 px; with 3 likers there are 4 columns and the width is 4*90+4 = 364
			// px, which leaves one pixel per column.
			int like_user_avatar_num = mLikeInfoBeanList.size() + 1;
			int gvHeight = dip2px(this, 40);
			int itemWidth = dip2px(this, 45);

			// 注意这个线性布局参数是用于设置gridview的
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					like_user_avatar_num * itemWidth + like_user_avatar_num,
					gvHeight);

			params.gravity = Gravity.CENTER_VERTICAL;
			mArticleUserAvatarGridView.setLayoutParams(params);

			/*
			 * 设置gridview的参数
			 */

			mArticleUserAvatarGridView.setColumnWidth(itemWidth);
			// The column count equals the item count, so every avatar sits in a single row of
			// fixed width instead of wrapping.
			mArticleUserAvatarGridView.setNumColumns(like_user_avatar_num);
			mLikeAdapter.refreshData(mLikeInfoBeanList);
			// The like count is replaced by the number of likers returned, not the bean's stored
			// number.
			mArticleLikeNum.setText(getResources().getString(
					R.string.article_comment_activity_like)
					+ mLikeInfoBeanList.size());
			mArticleCommentHeaderLikeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs only with a bean and non-empty input; input made only of spaces still counts as
	 * non-empty. The target id comes from the parsed target content and depends on the feed type.
	 */
	private void doComment() {

		if (mBean != null
				&& !mArticleCommentEditView.getText().toString().equals("")) {

			networke_status_loading.setVisibility(View.VISIBLE);

			// 获取targetid
			String targetid = "";
			// Any other type, or a parse failure, leaves targetid empty.
			if (mBean.getFeedType() == FEED_TYPE_ARTICLE) {
				Gson gson = new Gson();
				ArticleInfoBean mArticleInfoBean = null;
				try {
					mArticleInfoBean = gson.fromJson(mBean.getTargetContent(),
							new TypeToken<ArticleInfoBean>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				if (mArticleInfoBean != null) {
					targetid = mArticleInfoBean.getId();
				}

			} else if (mBean.getFeedType() == FEED_TYPE_JOB) {
				Gson gson = new Gson();
				PublishJob mJobBean = null;
				try {
					mJobBean = gson.fromJson(mBean.getTargetContent(),
							new TypeToken<PublishJob>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				if (mJobBean != null) {
					// The identity is turned into text by concatenating it with an empty string.
					targetid = mJobBean.getIdentity() + "";
				}
			} else if (mBean.getFeedType() == FEED_TYPE_ORIGINAL) {
				Gson gson = new Gson();
				FeedOriginalBean mFeedOriginalBean = null;
				try {
					mFeedOriginalBean = gson.fromJson(mBean.getTargetContent(),
							new TypeToken<FeedOriginalBean>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				if (mFeedOriginalBean != null) {
					targetid = mFeedOriginalBean.getId();
				}
			}

			// The form carries the feed id, the target id, the numeric feed type as text and the
			// raw comment text.
			if (!TextUtils.isEmpty(targetid)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("feedId", mBean.getId());
				params.put("targetId", targetid);
				params.put("feedType", mBean.getFeedType()
						+ "");
				params.put("comment", mArticleCommentEditView
						.getText().toString());

				// Separate listener objects keep the post's reply apart from this activity's
				// onResponse, which expects the comment-and-like result of loadData.
				GsonRequest<NetWorkCommentResult> gsonRequest = new GsonRequest<NetWorkCommentResult>(
						Request.Method.POST, AppInfoConstant.COMMENT_FEED,
						NetWorkCommentResult.class,
						new commentDataListener(),
						new commentErrorListener(), params);

				RequestManager.getRequestQueue().add(gsonRequest);

			} else {
				// 没有目标id，评论发不出去：提示用户，保留输入
				networke_status_loading.setVisibility(View.GONE);
				showTipsMsg("该动态无法评论");
				return;
			}
			// The input is cleared and the keyboard hidden once the request went out.
			mArticleCommentEditView.setText("");
			hideSoftKeyboard(mArticleCommentEditView);
		}
	}

	/**
	 * Adds the new comment to the adapter and jumps to list position 0, which is the header. The
	 * count is then read back from the adapter.
	 */
	private void updateView(List<CommentBean> mCommentBeanList) {

		if (mCommentBeanList != null && mCommentBeanList.size() > 0) {
			mAdapter.addData(mCommentBeanList);
			mArticleCommentListView.setSelection(0);
		}
		mArticleCommentNum.setText(getResources().getString(
				R.string.article_comment_activity_comment)
				+ mAdapter.getCount());
		updateNoCommentsTips(mAdapter.getCount());
	}


	/**
	 * The reply carries a single CommentBean, which is wrapped in a list for updateView. The
	 * spinner is hidden before the result is checked.
	 */
	class commentDataListener implements Response.Listener<NetWorkCommentResult> {

		@Override
		public void onResponse(NetWorkCommentResult result) {
			networke_status_loading.setVisibility(View.GONE);
			if (result != null) {
				if (result.checkNetResult(FeedCommentActivity.this)) {
					if (result.getData() != null) {
						List<CommentBean> mResultList = new ArrayList<CommentBean>();
						mResultList.add(result.getData());
						updateView(mResultList);
					}
				}
			}

		}
	}

	/**
	 * The input was already cleared in doComment, so after a failed post the user must type the
	 * comment again.
	 */
	class commentErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			networke_status_loading.setVisibility(View.GONE);
			showTipsMsg(R.string.network_error);
		}
	}

	// 隐藏软键盘
	private void hideSoftKeyboard(View view) {
		// Uses the given view's window token, so the view must be attached for the keyboard to
		// close.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
