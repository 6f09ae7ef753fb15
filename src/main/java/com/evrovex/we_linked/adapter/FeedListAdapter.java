/*
 * Renders a mixed social feed of five item kinds in a single list row layout, reusing recycled
 * rows through a ViewHolder stored as the row's tag. For each position, getView resets the shared
 * sections, then picks by feed type which blocks to show and parses the item's JSON target content
 * with Gson into an article, job, original-post or user-list bean to fill them. Click listeners
 * are rebuilt on every bind so they capture the current bean and open detail screens or, for
 * likes, post a Volley request. LikeDataListener then updates the same bean, saves it to SQLite
 * and redraws the list. setOnCommentClickListener has to be called before rows are first inflated.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.ArticleInfoActivity;
import com.evrovex.we_linked.activity.FeedCommentActivity;
import com.evrovex.we_linked.activity.JobDetailsActivity;
import com.evrovex.we_linked.activity.NewFrinedNotificationActivity;
import com.evrovex.we_linked.activity.PicDetailActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.FeedBean;
import com.evrovex.we_linked.data.FeedOriginalBean;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkLikeResult;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.JobIconUtil;
import com.evrovex.we_linked.utils.TimeUtil;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedListAdapter extends BaseAdapter {
	
	/**
	 * Feed type codes compared with FeedBean.getFeedType() in getView and the click listeners; a
	 * type outside 1 to 5 gets only the header fields (avatar, name, title, time) filled in.
	 */
	public static int FEED_TYPE_ARTICLE = 1; // 1: 分享的文章
	public static int FEED_TYPE_JOB = 2; // 2: 分享的职位
	public static int FEED_TYPE_ORIGINAL = 3; // 3: 分享的原创
	public static int FEED_TYPE_INFO_UPDATE = 4; // 4: 信息更新
	public static int FEED_TYPE_SYSTEM_RECOMMENT = 5; // 5: 朋友推荐

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list that every adapter method reads and changes; after construction it is never
	 * null.
	 */
	private List<FeedBean> mFeedList;
	/**
	 * Shared listener for the comment action, attached to a row only when that row is inflated.
	 */
	private OnClickListener mCommentClickListener;

	/**
	 * Rows inflated before this call keep the listener they were created with, because getView
	 * attaches it only in the inflate branch.
	 */
	public void setOnCommentClickListener(OnClickListener mCommentClickListener) {
        this.mCommentClickListener = mCommentClickListener;
    }
	
	/**
	 * Starts with an empty list, since the two-argument constructor replaces null with a new
	 * ArrayList.
	 */
	public FeedListAdapter (Context context) {
		this(context, null);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A non-null list is kept by reference, not copied, so refreshData and addData also change the
	 * caller's list.
	 */
	public FeedListAdapter(Context context, List<FeedBean> infos) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		if (infos != null) {
			this.mFeedList = infos;
		} else {
			this.mFeedList = new ArrayList<FeedBean>();
		}
	}
	
	@Override
	public int getCount() {
		return mFeedList != null ? mFeedList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFeedList != null ? mFeedList.get(position) : null;
	}

	/**
	 * Every row reports id 0; rows are told apart only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row gets layout params from the list when it is
			// added.
			convertView = mInflater.inflate(R.layout.feed_list_item, null);
			
			holder = new ViewHolder();
			
			holder.mUserAvatar = (NetworkImageView) convertView.findViewById(R.id.feed_user_avatar);
			holder.mUserName = (TextView) convertView.findViewById(R.id.feed_user_name);
			// Bold is drawn by the paint instead of a bold typeface.
			holder.mUserName.getPaint().setFakeBoldText(true);
			holder.mUserTitle = (TextView) convertView.findViewById(R.id.feed_user_title);
			holder.mFeedTimeAgo = (TextView) convertView.findViewById(R.id.feed_time_ago);
			
			holder.mFeedContent = (TextView) convertView.findViewById(R.id.feed_content);
			holder.mFeedOriginalImg = (NetworkImageView) convertView.findViewById(R.id.feed_original_img);
			
			holder.mFeedArticleView = convertView.findViewById(R.id.feed_article_content);
			holder.mFeedArticleImageView = (NetworkImageView) convertView.findViewById(R.id.feed_article_img);
			holder.mFeedArticleSource = (TextView) convertView.findViewById(R.id.feed_article_source);
			holder.mFeedArticleTitle = (TextView) convertView.findViewById(R.id.feed_article_title);
			holder.mFeedArticleTitle.getPaint().setFakeBoldText(true);
			
			holder.mFeedJobView = convertView.findViewById(R.id.feed_job_content);
			holder.mFeedJobImageView = (ImageView) convertView.findViewById(R.id.feed_job_img);
			holder.mFeedJobTitle = (TextView) convertView.findViewById(R.id.feed_job_title);
			holder.mFeedJobSalary = (TextView) convertView.findViewById(R.id.feed_job_salary);
			holder.mFeedJobFrom = (TextView) convertView.findViewById(R.id.feed_job_from);
			
			holder.mFeedActionView = convertView.findViewById(R.id.feed_action_view);
			
			holder.mFeedActionZanView = convertView.findViewById(R.id.feed_zan_action_view);
			holder.mFeedActionZan = (TextView) convertView.findViewById(R.id.feed_zan);
			holder.mFeedZanIcon = (ImageView) convertView.findViewById(R.id.feed_zan_icon);
			
			holder.mFeedActionCommentView = convertView.findViewById(R.id.feed_comment_action_view);
			holder.mFeedActionComment = (TextView) convertView.findViewById(R.id.feed_comment);
			
			holder.mFeedCommentZanActionView = convertView.findViewById(R.id.feed_comment_zan_action_view);
			
			holder.mFeedZanCommentNumView = convertView.findViewById(R.id.feed_comment_num_view);
			
			holder.mFeedZanLineView = convertView.findViewById(R.id.feed_zan_line_view);
			holder.mFeedCommentLineView = convertView.findViewById(R.id.feed_comment_line_view);
			
			holder.mFeedZanNum = (TextView) convertView.findViewById(R.id.feed_zan_num);
			holder.mFeedCommentNum = (TextView) convertView.findViewById(R.id.feed_comment_num);
			
			holder.mFeedViewDivideLine = convertView.findViewById(R.id.feed_divide_line);
			
			holder.mFeedCommentView = convertView.findViewById(R.id.feed_comment_view);
			holder.mFeedCommentOne = convertView.findViewById(R.id.feed_comment_one);
			holder.mFeedCommentTwo = convertView.findViewById(R.id.feed_comment_two);
			
			holder.mFeedCommentOneImg = (NetworkImageView) convertView.findViewById(R.id.feed_comment_one_img);
			holder.mFeedCommentTwoImg = (NetworkImageView) convertView.findViewById(R.id.feed_comment_two_img);
			
			holder.mFeedCommentOneContent = (TextView) convertView.findViewById(R.id.feed_comment_one_content);
			holder.mFeedCommentTwoContent = (TextView) convertView.findViewById(R.id.feed_comment_two_content);
			
			// Set only here, so a recycled row keeps whatever comment listener it got when first
			// inflated.
			holder.mFeedActionCommentView.setOnClickListener(mCommentClickListener);
			
			holder.top_comment_id = convertView.findViewById(R.id.top_comment_id);
			holder.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.comment_user_title = (TextView) convertView.findViewById(R.id.comment_user_title);
			holder.comment_time_ago = (TextView) convertView.findViewById(R.id.comment_time_ago);
			holder.comment_user_content = (TextView) convertView.findViewById(R.id.comment_user_content);
			
			holder.system_recomment_friend = convertView.findViewById(R.id.system_recomment_friend);
			holder.system_user_avatar_view = convertView.findViewById(R.id.system_user_avatar_view);
			holder.sytem_user_avatar = (GridView) convertView.findViewById(R.id.sytem_user_avatar);
			
			// The holder travels with the view, letting a recycled row skip every findViewById
			// call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the anonymous listeners below can capture the item bound to this row
		// at this moment.
		final FeedBean mBean = mFeedList.get(position);
		
		// Both optional blocks are hidden on every bind; only the job, original and recommendation
		// branches turn them back on, so a recycled row never shows a stale bar.
		holder.top_comment_id.setVisibility(View.GONE);
		holder.system_recomment_friend.setVisibility(View.GONE);
		
		if (mBean != null) {
			holder.mUserAvatar.setImageUrl(mBean.getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
			holder.mUserName.setText(mBean.getUserName());
			// The title line is company and job joined by one space, for example "Acme Engineer".
			holder.mUserTitle.setText(mBean.getUserCompany() + " " + mBean.getUserJob());
			// Made visible again on each bind because the job and original branches hide it for
			// liked or commented rows, and the view may be recycled from one of those.
			holder.mFeedTimeAgo.setVisibility(View.VISIBLE);
			holder.mFeedTimeAgo.setText(TimeUtil.computeHowLongAgo(mContext, mBean.getCreateTime()));
			
			// 类型为分享
			if (mBean.getFeedType() == FEED_TYPE_ARTICLE) {
				// Content type 1 (liked) and any other value show the content as is; only type 2
				// (commented) gets the "发表了评论：" prefix.
				if (mBean.getContentType() == 1) {
					// 赞了
					holder.mFeedContent.setText(mBean.getContent());
				} else if (mBean.getContentType() == 2) {
					// 评论
					holder.mFeedContent.setText("发表了评论：" + mBean.getContent());
				} else {
					// 分享了
					holder.mFeedContent.setText(mBean.getContent());
				}
				// Of the three media blocks only the article preview is shown for this type.
				holder.mFeedOriginalImg.setVisibility(View.GONE);
				holder.mFeedArticleView.setVisibility(View.VISIBLE);
				holder.mFeedJobView.setVisibility(View.GONE);
				
				holder.mFeedActionView.setVisibility(View.VISIBLE);
				holder.mFeedZanCommentNumView.setVisibility(View.VISIBLE);
				holder.mFeedViewDivideLine.setVisibility(View.VISIBLE);
				holder.mFeedCommentView.setVisibility(View.VISIBLE);
				
				// A hasZan of 1 shows the filled icon and "已赞"; any other value shows the plain
				// icon and "赞".
				if (mBean.getHasZan() == 1) {
					holder.mFeedZanIcon.setImageResource(R.drawable.icon_has_zan);
					holder.mFeedActionZan.setText("已赞");
				} else {
					holder.mFeedZanIcon.setImageResource(R.drawable.article_info_like);
					holder.mFeedActionZan.setText("赞");
				}
				
				// The article is parsed from the item's JSON target content; on malformed JSON the
				// exception is only printed, the bean stays null and the preview fields below are
				// not updated.
				Gson gson = new Gson();
				ArticleInfoBean mArticleInfoBean = null;
				try {
					mArticleInfoBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<ArticleInfoBean>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (mArticleInfoBean != null) {
					// Default and error images are both the empty photo, so a slow or failed load
					// shows the same placeholder.
					holder.mFeedArticleImageView.setDefaultImageResId(R.drawable.empty_photo);
					holder.mFeedArticleImageView.setErrorImageResId(R.drawable.empty_photo);
					holder.mFeedArticleImageView.setImageUrl(mArticleInfoBean.getImage(), 
							ImageCacheManager.getInstance().getImageLoader());
					holder.mFeedArticleTitle.setText(mArticleInfoBean.getTitle());
					holder.mFeedArticleSource.setText("来自  " + mArticleInfoBean.getVia());
				}
				
				// The count line is shown in both cases; zero or a negative count both render as
				// "赞(0)".
				if (mBean.getZanUserNum() > 0){
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(" + mBean.getZanUserNum() + ")");
				}else{
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(0)");
				}
				// Same rule for comments: a count of 3 renders "评论(3)", zero or less renders
				// "评论(0)".
				if (mBean.getCommentUserNum() > 0){
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(" + mBean.getCommentUserNum() + ")");
				}else{
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(0)");
				}
				
				// Previews at most the first two comments: two or more shows entries 0 and 1 (a
				// list of 5 still shows two), one shows entry 0 and hides the second slot, an
				// empty or null list hides the whole block.
				if (mBean.getComments() != null) {
					if (mBean.getComments().size() >= 2){
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						// The commenter's name is wrapped in a grey font tag and Html.fromHtml
						// turns it into styled text before the comment body.
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.VISIBLE);
						holder.mFeedCommentTwoImg.setImageUrl(mBean.getComments().get(1).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlTwo = "<font color=\"#474747\">" + mBean.getComments().get(1).getUserName() + ":</font>"
								+ mBean.getComments().get(1).getContent();
						holder.mFeedCommentTwoContent.setText(Html.fromHtml(contentHtmlTwo));
					}else if (mBean.getComments().size() == 1) {
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.GONE);
					} else {
						holder.mFeedCommentView.setVisibility(View.GONE);
					}	
				}else {
					holder.mFeedCommentView.setVisibility(View.GONE);
				}
				
			} else if (mBean.getFeedType() == FEED_TYPE_JOB) {
				// 类型为职位信息
				
				if (mBean.getContentType() == 1) {
					// 赞了
					holder.top_comment_id.setVisibility(View.VISIBLE);
					// A liked job row shows a top bar with the acting user from getFeedUser, the
					// word "赞了" and its own time, and hides the header time so the time is not
					// shown twice.
					holder.comment_user_name.setText(mBean.getFeedUser());
					holder.comment_user_title.setText("赞了");
					holder.comment_time_ago.setText(TimeUtil.computeHowLongAgo(mContext, mBean.getCreateTime()));
					holder.comment_user_content.setVisibility(View.GONE);
					holder.mFeedTimeAgo.setVisibility(View.GONE);
				} else if (mBean.getContentType() == 2) {
					// 评论
					holder.top_comment_id.setVisibility(View.VISIBLE);
					// A commented job row uses the same bar plus the comment text from
					// getUserContent; for other content types the bar stays hidden from the reset
					// above.
					holder.comment_user_name.setText(mBean.getFeedUser());
					holder.comment_user_title.setText("发表了评论:");
					holder.comment_time_ago.setText(TimeUtil.computeHowLongAgo(mContext, mBean.getCreateTime()));
					holder.comment_user_content.setVisibility(View.VISIBLE);
					holder.comment_user_content.setText(mBean.getUserContent());
					holder.mFeedTimeAgo.setVisibility(View.GONE);
				}
				
				// Only the job preview block is shown for this type; the content text itself has
				// no prefix here.
				holder.mFeedContent.setText(mBean.getContent());
				holder.mFeedOriginalImg.setVisibility(View.GONE);
				holder.mFeedArticleView.setVisibility(View.GONE);
				holder.mFeedJobView.setVisibility(View.VISIBLE);
				
				holder.mFeedActionView.setVisibility(View.VISIBLE);
				holder.mFeedZanCommentNumView.setVisibility(View.VISIBLE);
				holder.mFeedViewDivideLine.setVisibility(View.VISIBLE);
				holder.mFeedCommentView.setVisibility(View.VISIBLE);
				
				// Same like-state display as the article branch.
				if (mBean.getHasZan() == 1) {
					holder.mFeedZanIcon.setImageResource(R.drawable.icon_has_zan);
					holder.mFeedActionZan.setText("已赞");
				} else {
					holder.mFeedZanIcon.setImageResource(R.drawable.article_info_like);
					holder.mFeedActionZan.setText("赞");
				}
				
				// The job is parsed from the target content; on malformed JSON nothing in the job
				// preview is updated for this bind.
				Gson gson = new Gson();
				PublishJob mJobBean = null;
				try {
					mJobBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<PublishJob>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (mJobBean != null) {
					// 根据行业id获取对应的图标
					int resId = JobIconUtil.getJobIconResId(mContext, mJobBean.getIndustryId());
					// The industry icon is set only when the lookup returns a positive resource
					// id.
					if (resId > 0) {
						holder.mFeedJobImageView.setImageResource(resId);
					}
					// The job code is turned into a readable title through UserInfoUtil.
					holder.mFeedJobTitle.setText(UserInfoUtil.getJobTitle(mContext, mJobBean.getJobCode()));
					// 月薪，面议时显示为“薪资面议”
					String salaryStr = UserInfoUtil.getSalary(mContext, mJobBean.getSalaryLevel() - 1);
					// getSalary is called with salaryLevel minus 1, so a stored level of 1 reads
					// entry 0 of that lookup.
					String salary = "";
					// If the lookup yields "面议" the text becomes "薪资面议"; any other string s is
					// shown as s followed by "/月".
					if ("面议".equals(salaryStr)) {
						salary = "薪资" + salaryStr;
					} else {
						salary = salaryStr + "/月";
					}
					
					holder.mFeedJobSalary.setText(salary);
					// The location line is the city name from the location code, a space, then the
					// company.
					holder.mFeedJobFrom.setText(UserInfoUtil.getCity(mContext, mJobBean.getLocationCode()) 
							+ " " + mJobBean.getCompany());
				}

				// Count lines follow the same rules as the article branch.
				if (mBean.getZanUserNum() > 0){
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(" + mBean.getZanUserNum() + ")");
				}else{
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(0)");
				}
				if (mBean.getCommentUserNum() > 0){
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(" + mBean.getCommentUserNum() + ")");
				}else{
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(0)");
				}
				
				// Comment preview follows the same one-or-two rule as the article branch.
				if (mBean.getComments() != null) {
					if (mBean.getComments().size() >= 2){
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.VISIBLE);
						holder.mFeedCommentTwoImg.setImageUrl(mBean.getComments().get(1).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlTwo = "<font color=\"#474747\">" + mBean.getComments().get(1).getUserName() + ":</font>"
								+ mBean.getComments().get(1).getContent();
						holder.mFeedCommentTwoContent.setText(Html.fromHtml(contentHtmlTwo));
					}else if (mBean.getComments().size() == 1) {
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.GONE);
					} else {
						holder.mFeedCommentView.setVisibility(View.GONE);
					}	
				}else {
					holder.mFeedCommentView.setVisibility(View.GONE);
				}
				
			} else if (mBean.getFeedType() == FEED_TYPE_ORIGINAL) {
				// 类型为原创
				
				if (mBean.getContentType() == 1) {
					// 赞了
					holder.top_comment_id.setVisibility(View.VISIBLE);
					// Liked and commented original posts get the same top bar as job rows.
					holder.comment_user_name.setText(mBean.getFeedUser());
					holder.comment_user_title.setText("赞了");
					holder.comment_time_ago.setText(TimeUtil.computeHowLongAgo(mContext, mBean.getCreateTime()));
					holder.comment_user_content.setVisibility(View.GONE);
					holder.mFeedTimeAgo.setVisibility(View.GONE);
				} else if (mBean.getContentType() == 2) {
					// 评论
					holder.top_comment_id.setVisibility(View.VISIBLE);
					holder.comment_user_name.setText(mBean.getFeedUser());
					holder.comment_user_title.setText("发表了评论:");
					holder.comment_time_ago.setText(TimeUtil.computeHowLongAgo(mContext, mBean.getCreateTime()));
					holder.comment_user_content.setVisibility(View.VISIBLE);
					holder.comment_user_content.setText(mBean.getUserContent());
					holder.mFeedTimeAgo.setVisibility(View.GONE);
				}
				
				// For original posts the image view is made visible first and then decided below,
				// once the target JSON is parsed.
				holder.mFeedContent.setText(mBean.getContent());
				holder.mFeedOriginalImg.setVisibility(View.VISIBLE);
				holder.mFeedArticleView.setVisibility(View.GONE);
				holder.mFeedJobView.setVisibility(View.GONE);
				
				holder.mFeedActionView.setVisibility(View.VISIBLE);
				holder.mFeedZanCommentNumView.setVisibility(View.VISIBLE);
				holder.mFeedViewDivideLine.setVisibility(View.VISIBLE);
				holder.mFeedCommentView.setVisibility(View.VISIBLE);
				
				// Same like-state display as the other shareable types.
				if (mBean.getHasZan() == 1) {
					holder.mFeedZanIcon.setImageResource(R.drawable.icon_has_zan);
					holder.mFeedActionZan.setText("已赞");
				} else {
					holder.mFeedZanIcon.setImageResource(R.drawable.article_info_like);
					holder.mFeedActionZan.setText("赞");
				}
				
				Gson gson = new Gson();
				FeedOriginalBean mFeedOriginalBean = null;
				try {
					mFeedOriginalBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<FeedOriginalBean>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (mFeedOriginalBean != null) {
					// The picture is shown only when the parsed image URL is non-null and not
					// empty; otherwise, and when parsing fails, it is hidden.
					if (mFeedOriginalBean.getImage() != null && !mFeedOriginalBean.getImage().equals("")) {
						holder.mFeedOriginalImg.setVisibility(View.VISIBLE);
						holder.mFeedOriginalImg.setImageUrl(mFeedOriginalBean.getImage(), ImageCacheManager.getInstance().getImageLoader());
					} else {
						holder.mFeedOriginalImg.setVisibility(View.GONE);
					}
				} else {
					holder.mFeedOriginalImg.setVisibility(View.GONE);
				}

				// Count lines follow the same rules as the article branch.
				if (mBean.getZanUserNum() > 0){
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(" + mBean.getZanUserNum() + ")");
				}else{
					holder.mFeedZanLineView.setVisibility(View.VISIBLE);
					holder.mFeedZanNum.setText("赞(0)");
				}
				if (mBean.getCommentUserNum() > 0){
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(" + mBean.getCommentUserNum() + ")");
				}else{
					holder.mFeedCommentLineView.setVisibility(View.VISIBLE);
					holder.mFeedCommentNum.setText("评论(0)");
				}
				
				// Comment preview follows the same one-or-two rule as the article branch.
				if (mBean.getComments() != null) {
					if (mBean.getComments().size() >= 2){
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.VISIBLE);
						holder.mFeedCommentTwoImg.setImageUrl(mBean.getComments().get(1).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlTwo = "<font color=\"#474747\">" + mBean.getComments().get(1).getUserName() + ":</font>"
								+ mBean.getComments().get(1).getContent();
						holder.mFeedCommentTwoContent.setText(Html.fromHtml(contentHtmlTwo));
					}else if (mBean.getComments().size() == 1) {
						holder.mFeedCommentView.setVisibility(View.VISIBLE);
						holder.mFeedCommentOne.setVisibility(View.VISIBLE);
						holder.mFeedCommentOneImg.setImageUrl(mBean.getComments().get(0).getUserAvatar(), ImageCacheManager.getInstance().getImageLoader());
						String contentHtmlOne = "<font color=\"#474747\">" + mBean.getComments().get(0).getUserName() + ":</font>"
								+ mBean.getComments().get(0).getContent();
						holder.mFeedCommentOneContent.setText(Html.fromHtml(contentHtmlOne));
						holder.mFeedCommentTwo.setVisibility(View.GONE);
					} else {
						holder.mFeedCommentView.setVisibility(View.GONE);
					}	
				}else {
					holder.mFeedCommentView.setVisibility(View.GONE);
				}
				
			} else if (mBean.getFeedType() == FEED_TYPE_INFO_UPDATE) {
				//类型为信息更新
				holder.mFeedContent.setVisibility(View.VISIBLE);
				// Profile updates show only text: every media block, the action bar, counts,
				// divider and comment preview are hidden.
				holder.mFeedContent.setText(mBean.getContent());
				holder.mFeedOriginalImg.setVisibility(View.GONE);
				holder.mFeedArticleView.setVisibility(View.GONE);
				holder.mFeedJobView.setVisibility(View.GONE);
				
				holder.mFeedActionView.setVisibility(View.GONE);
				holder.mFeedZanCommentNumView.setVisibility(View.GONE);
				holder.mFeedViewDivideLine.setVisibility(View.GONE);
				holder.mFeedCommentView.setVisibility(View.GONE);
				
			} else if (mBean.getFeedType() == FEED_TYPE_SYSTEM_RECOMMENT) {
				// 朋友推荐
				holder.mFeedOriginalImg.setVisibility(View.GONE);
				holder.mFeedArticleView.setVisibility(View.GONE);
				holder.mFeedJobView.setVisibility(View.GONE);
				
				holder.mFeedActionView.setVisibility(View.GONE);
				holder.mFeedZanCommentNumView.setVisibility(View.GONE);
				holder.mFeedViewDivideLine.setVisibility(View.GONE);
				holder.mFeedCommentView.setVisibility(View.GONE);
				
				// Turned back on here after the reset at the top of getView.
				holder.system_recomment_friend.setVisibility(View.VISIBLE);
				
				Gson gson = new Gson();
				List<UserInfo> users = null;
				try {
					// The target content is a JSON array of users; on a parse error users stays
					// null and is still passed to the grid adapter.
					users = gson.fromJson(mBean.getTargetContent(), new TypeToken<List<UserInfo>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// A new grid adapter is made on every bind, so the grid always shows this item's
				// users.
				holder.sytem_user_avatar.setAdapter(new SystemUserAvatarAdapter(mContext, users));
				
				holder.mFeedContent.setVisibility(View.VISIBLE);
				holder.mFeedContent.setText(mBean.getContent());
				// Tapping the avatar area opens the new-friend screen, with no extra data passed.
				holder.system_user_avatar_view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 朋友推荐里 添加好友  跳转到 新朋友推荐
						Intent i = new Intent();
						i.setClass(mContext, NewFrinedNotificationActivity.class);
						mContext.startActivity(i);
					}
				});
			
			}
			
			// A new like listener per bind holds this row's icon and bean, so a tap on a recycled
			// row acts on the item shown now.
			holder.mFeedActionZanView.setOnClickListener(new LikeClickListener(holder.mFeedZanIcon, mBean));
			// The bean goes on the view's tag, where the single shared comment listener can read
			// which feed was tapped.
			holder.mFeedActionCommentView.setTag(mBean);
			
			// The article JSON is parsed again on tap; only article feeds open the article screen,
			// with an empty source title.
			holder.mFeedArticleView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBean != null) {
						if (mBean.getFeedType() == FEED_TYPE_ARTICLE) {
							Gson gson = new Gson();
							ArticleInfoBean mArticleInfoBean = null;
							try {
								mArticleInfoBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<ArticleInfoBean>(){}.getType());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (mArticleInfoBean != null) {
								Intent intent = new Intent();
				    			intent.setClass(mContext, ArticleInfoActivity.class);
				    			Bundle bundle = new Bundle();
				    			bundle.putSerializable("article_info_bean", mArticleInfoBean);
				    			bundle.putString("article_source_title", "");
				    			intent.putExtras(bundle);
				    			mContext.startActivity(intent);
							}
						}
					}
				}
			});
			
			// Job feeds open job details with the parsed PublishJob passed under the key "bean".
			holder.mFeedJobView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBean != null) {
						if (mBean.getFeedType() == FEED_TYPE_JOB) {
							Gson gson = new Gson();
							PublishJob mJobBean = null;
							try {
								mJobBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<PublishJob>(){}.getType());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (mJobBean != null) {
								Intent intent = new Intent(mContext,JobDetailsActivity.class);
								intent.putExtra("bean", mJobBean);
								mContext.startActivity(intent);
							}
						}
					}
				}
			});
			
			// Opens the poster's profile; the "self" flag is true only when the poster's user id
			// equals the signed-in account's user id.
			holder.mUserAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, SelfProfileActivity.class);
					if (mBean.getUserId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId()))
					{
						i.putExtra("self", true);
					}else{
						i.putExtra("self", false);
					}

					// Always type 0, with the poster's id passed as otherUserId whether or not it
					// is the current user.
					i.putExtra("type", 0);
					i.putExtra("otherUserId", mBean.getUserId());
					i.setClass(mContext, SelfProfileActivity.class);
					mContext.startActivity(i);
				}
			});
			
			// Tapping the count area opens the comment screen, passing the whole FeedBean under
			// the "article_info_bean" key.
			holder.mFeedCommentZanActionView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (mBean != null) {
						Intent intent = new Intent();
		    			intent.setClass(mContext, FeedCommentActivity.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putSerializable("article_info_bean", mBean);
		    			bundle.putString("article_source_title", "");
		    			intent.putExtras(bundle);
		    			mContext.startActivity(intent);
					}
				}
			});
			
			// Only original posts with a non-empty image URL open the full picture screen, passing
			// that URL as "pic_url".
			holder.mFeedOriginalImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBean != null) {
						if (mBean.getFeedType() == FEED_TYPE_ORIGINAL) {
							Gson gson = new Gson();
							FeedOriginalBean mFeedOriginalBean = null;
							try {
								mFeedOriginalBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<FeedOriginalBean>(){}.getType());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (mFeedOriginalBean != null) {
								if (mFeedOriginalBean.getImage() != null && !mFeedOriginalBean.getImage().equals("")) {
									Intent intent = new Intent();
									intent.setClass(mContext, PicDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("pic_url", mFeedOriginalBean.getImage());
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							}		
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Replaces all items and redraws; the argument must not be null, because addAll throws on
	 * null.
	 */
	public void refreshData(List list) {
		mFeedList.clear();
		mFeedList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends a page of items after the existing ones, for example when more items load at the
	 * bottom.
	 */
	public void addData(List list) {
		mFeedList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts one item at index 0, so it appears at the top of the list.
	 */
	public void addData(FeedBean mBean) {
		mFeedList.add(0, mBean);
		notifyDataSetChanged();
	}
	
	/**
	 * Pops the like icon from 1.3 times its size back to normal over 250 ms, scaling around its
	 * center; fillAfter keeps the final 1.0 scale.
	 */
	private void likeBtnScaleAnim(ImageView likeIcon) {
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(250);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);
		likeIcon.startAnimation(animationSet);
	}
	
	/**
	 * Handles a tap on the like action for one bound item: animates, logs an analytics event and
	 * posts a like request, or shows a toast if the item is already liked.
	 */
	class LikeClickListener implements OnClickListener {
		
		private ImageView likeIcon;
		private FeedBean mBean;
		
		public LikeClickListener(ImageView likeIcon, FeedBean mBean) {
			this.likeIcon = likeIcon;
			this.mBean = mBean;
		}

		@Override
		public void onClick(View arg0) {
			if (mBean != null) {
				// Requests are sent only from the unliked state (hasZan 0); a liked item just gets
				// the toast below.
				if (mBean.getHasZan() == 0) {
					// The animation runs before the type check, so it also plays for feed types
					// that send no request.
					likeBtnScaleAnim(likeIcon);
					if (mBean.getFeedType() == FEED_TYPE_ARTICLE) {
						// The analytics event id differs by type; job and original likes share the
						// same id.
						MobclickAgent.onEvent(mContext,"CONTACTS-1");
						Gson gson = new Gson();
						ArticleInfoBean mArticleInfoBean = null;
						try {
							mArticleInfoBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<ArticleInfoBean>(){}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (mArticleInfoBean != null) {
							Map<String, String> map = new HashMap<String, String>();
							// The form fields are the feed id, the id of the liked target taken
							// from the parsed JSON, the feed type as a string, and the like type.
							map.put("feedId", mBean.getId());
							map.put("targetId", mArticleInfoBean.getId());
							map.put("feedType", String.valueOf(mBean.getFeedType()));
							if (mBean.getHasZan() == 1) {
								map.put("type", "2");
							}else {
								map.put("type", "1");
							}
							// The listener records the bean's current hasZan, which onResponse
							// compares against later.
							final LikeDataListener listener = new LikeDataListener(mBean);
							GsonRequest<NetWorkLikeResult> request = new GsonRequest<NetWorkLikeResult>(
									Method.POST, AppInfoConstant.ZAN_FEEDS, NetWorkLikeResult.class, listener,
									new LikeErrorListener(), map);
							// The request is only queued here; the bean is not touched until the
							// response arrives.
							RequestManager.getRequestQueue().add(request);
						}
					}  else if (mBean.getFeedType() == FEED_TYPE_JOB) {
						// Job likes follow the same steps as article likes, with the target id
						// taken from the job's identity.
						MobclickAgent.onEvent(mContext,"CONTACTS-5");
						Gson gson = new Gson();
						PublishJob mJobBean = null;
						try {
							mJobBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<PublishJob>(){}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (mJobBean != null) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("feedId", mBean.getId());
							// Concatenating with an empty string turns the identity value into the
							// form string.
							map.put("targetId", mJobBean.getIdentity() + "");
							map.put("feedType", mBean.getFeedType() + "");
							if (mBean.getHasZan() == 1) {
								map.put("type", "2");
							}else {
								map.put("type", "1");
							}
							final LikeDataListener listener = new LikeDataListener(mBean);
							GsonRequest<NetWorkLikeResult> request = new GsonRequest<NetWorkLikeResult>(
									Method.POST, AppInfoConstant.ZAN_FEEDS, NetWorkLikeResult.class, listener,
									new LikeErrorListener(), map);
							RequestManager.getRequestQueue().add(request);
						}
					} else if (mBean.getFeedType() == FEED_TYPE_ORIGINAL) {
						// Original-post likes use the parsed post's id as the target id.
						MobclickAgent.onEvent(mContext,"CONTACTS-5");
						Gson gson = new Gson();
						FeedOriginalBean mFeedOriginalBean = null;
						try {
							mFeedOriginalBean = gson.fromJson(mBean.getTargetContent(), new TypeToken<FeedOriginalBean>(){}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (mFeedOriginalBean != null) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("feedId", mBean.getId());
							map.put("targetId", mFeedOriginalBean.getId());
							map.put("feedType", mBean.getFeedType() + "");
							if (mBean.getHasZan() == 1) {
								map.put("type", "2");
							}else {
								map.put("type", "1");
							}
							final LikeDataListener listener = new LikeDataListener(mBean);
							GsonRequest<NetWorkLikeResult> request = new GsonRequest<NetWorkLikeResult>(
									Method.POST, AppInfoConstant.ZAN_FEEDS, NetWorkLikeResult.class, listener,
									new LikeErrorListener(), map);
							RequestManager.getRequestQueue().add(request);
						}
					}
				} else {
					// Shown whenever the item's hasZan is not 0.
					Toast.makeText(mContext, "您已经赞过该动态", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Applies a successful like or unlike response to the bean it was created for, then stores and
	 * redraws it.
	 */
	class LikeDataListener implements Response.Listener<NetWorkLikeResult> {
		FeedBean mBean;
		// hasZan when the request was sent
		int sentHasZan;
		
		public LikeDataListener(FeedBean mBean) {
			this.mBean = mBean;
			// Captured at construction, so a change made to the bean before the reply arrives can
			// be detected in onResponse.
			this.sentHasZan = mBean.getHasZan();
		}

		@Override
		public void onResponse(NetWorkLikeResult response) {
			// Changes are applied only when the result passes checkNetResult and the bean is still
			// as the request found it; otherwise (e.g. the reply to a second quick tap) the bean is
			// left as it was.
			if (response != null && response.checkNetResult(mContext) && mBean.getHasZan() == sentHasZan) {
				// The current account's display name is what gets added to or removed from the
				// liker list.
				String myName = WeLinkedAccountManager.getInstace().getAccount().getName();
				// The direction comes from the state the request was sent from.
				if (mBean.getHasZan() != 1){
					// Liking prepends the name with a "、" separator: with name "Me" and likers
					// "A、B" the list becomes "Me、A、B", and an empty or null list becomes just
					// "Me".
					mBean.setHasZan(1);
					String zanUserStr = mBean.getZanUser();
					if (zanUserStr != null && !zanUserStr.equals("")) {
						mBean.setZanUser(myName + "、" + zanUserStr);
					} else {
						mBean.setZanUser(myName);
					}
					mBean.setZanUserNum(mBean.getZanUserNum() + 1);
				}else {
					mBean.setHasZan(0);
					String zanUserStr = mBean.getZanUser();
					if (zanUserStr != null && !zanUserStr.equals("")) {
						// 去掉自己的名字，中间位置保留一个分隔符
						String str = zanUserStr.replace("、" + myName + "、", "、")
							.replace("、" + myName, "")
								.replace(myName + "、", "")
								.replace(myName, "");	
						// Worked cases for the replace chain with name "Me": "A、Me、B" gives "A、B",
						// "Me、A" gives "A", "A、Me" gives "A", and "Me" gives an empty string.
						mBean.setZanUser(str);
					} 
					// The count moves by exactly one in each direction.
					mBean.setZanUserNum(mBean.getZanUserNum() - 1);
				}
				// The updated bean is written to the local database under the signed-in user's id.
				SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(mBean, "", WeLinkedAccountManager.getInstace().getAccount().getUserId());
				// Redraws the list so the row picks up the new icon, label and count from the
				// bean.
				notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Volley failures end here; the bean is left as it was and no message is shown.
	 */
	class LikeErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
	}
	
	/**
	 * Caches each row's child views so getView looks them up only once per inflated row.
	 */
	static class ViewHolder {
		NetworkImageView mUserAvatar;
		TextView mUserName;
		TextView mUserTitle;
		TextView mFeedTimeAgo;
		TextView mFeedContent;
		NetworkImageView mFeedOriginalImg;
		
		View mFeedArticleView;
		NetworkImageView mFeedArticleImageView;
		TextView mFeedArticleSource;
		TextView mFeedArticleTitle;
		
		View mFeedJobView;
		ImageView mFeedJobImageView;
		TextView mFeedJobTitle;
		TextView mFeedJobSalary;
		TextView mFeedJobFrom;
		
		View mFeedActionView;
		TextView mFeedActionZan;
		View mFeedActionZanView;
		TextView mFeedActionComment;
		View mFeedActionCommentView;
		View mFeedCommentZanActionView;
		ImageView mFeedZanIcon;
		TextView mFeedZanNum;
		TextView mFeedCommentNum;
		View mFeedZanCommentNumView;
		View mFeedZanLineView;
		View mFeedCommentLineView;
		
		View mFeedViewDivideLine;
		
		View mFeedCommentView;
		View mFeedCommentOne;
		View mFeedCommentTwo;
		
		NetworkImageView mFeedCommentOneImg;
		NetworkImageView mFeedCommentTwoImg;
		TextView mFeedCommentOneContent;
		TextView mFeedCommentTwoContent;
		
		/**
		 * Top bar naming who liked or commented on a shared job or original post.
		 */
		View top_comment_id;
		TextView comment_user_name;
		TextView comment_user_title;
		TextView comment_time_ago;
		TextView comment_user_content;
		
		/**
		 * Recommendation block, its tappable avatar area and the grid of suggested users.
		 */
		View system_recomment_friend;
		View system_user_avatar_view;
		GridView sytem_user_avatar;
	}
}
