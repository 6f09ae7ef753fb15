/*
 * Shows a card for structured message types inside a chat bubble, or hides itself for plain text.
 * The three card layouts are inflated once and stacked in this frame. setContent parses the JSON
 * content with Gson into the class for its type, shows the matching card and writes the parsed
 * text into the caller's TextView. The type and raw content are stored, so onClick can parse them
 * again and open the matching detail activity with a jobId extra.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.InRecommendJobInfoActivity;
import com.evrovex.we_linked.activity.JobDetailsActivity;
import com.evrovex.we_linked.activity.RecommendJobActivity;
import com.evrovex.we_linked.data.CommonMsg;
import com.evrovex.we_linked.data.InterpolateMsg;
import com.evrovex.we_linked.data.RecommendPositionMsg;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.UserAvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageOtherContentView extends FrameLayout implements View.OnClickListener {

	private View jobView;
	private View recommendJobView;
	private View recommendView;
	private LayoutInflater mInflater;
	private Gson gson;
	/**
	 * Text parsed by the latest setContent call; each branch overwrites it before it is written to
	 * the caller's TextView.
	 */
	private String info = "";

	private NetworkImageView one;
	private NetworkImageView two;
	private NetworkImageView three;
	private NetworkImageView four;
	private NetworkImageView five;

	private List<NetworkImageView> views;
	private List<String> testUrls;
	private String msgContent;
	private int msgType;
	public MessageOtherContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// One params object is shared by all three cards: full width, wrapped height.
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gson = new Gson();

		// All cards are inflated once so setContent only toggles visibility. jobView is type 3,
		// recommendView is type 4 and recommendJobView (avatar strip) is type 5.
		jobView = mInflater.inflate(R.layout.view_job_item, null);
		addView(jobView, params);
		jobView.setOnClickListener(this);
		
		recommendJobView = mInflater.inflate(R.layout.view_recommend_job_item, null);
		addView(recommendJobView, params);
		recommendJobView.setOnClickListener(this);
		
		recommendView = mInflater.inflate(R.layout.view_recommend_item, null);
		addView(recommendView, params);
		recommendView.setOnClickListener(this);

		initView();
	}
	private void initView() {
		one = (NetworkImageView) recommendJobView.findViewById(R.id.one);
		two = (NetworkImageView) recommendJobView.findViewById(R.id.two);
		three = (NetworkImageView) recommendJobView.findViewById(R.id.three);
		four = (NetworkImageView) recommendJobView.findViewById(R.id.four);
		five = (NetworkImageView) recommendJobView.findViewById(R.id.five);

		views = new ArrayList<NetworkImageView>();
		views.add(one);
		views.add(two);
		views.add(three);
		views.add(four);
		views.add(five);
	}
	public void	setContent(int msgType, String content, TextView textView, boolean isSelfSend) {
		this.msgType = msgType;
		this.msgContent = content;
		// Visibility is restored first because a previous bind of a plain type may have hidden
		// this whole view.
		setVisibility(View.VISIBLE);
		
		
		if(msgType == 3) {
			jobView.setVisibility(View.VISIBLE);
			recommendJobView.setVisibility(View.GONE);
			recommendView.setVisibility(View.GONE);
			
			InterpolateMsg im = gson.fromJson(content, InterpolateMsg.class);
			info = im.getText();
			
			((TextView)jobView.findViewById(R.id.user_job)).setText(im.getJobTitle());
			((TextView)jobView.findViewById(R.id.user_arglimt)).setText(im.getJobYear()+"的工作经验");
			((TextView)jobView.findViewById(R.id.user_company)).setText("意向公司: "+im.getCompanys());
			((TextView)jobView.findViewById(R.id.user_address)).setText("工作地点: "+im.getCity());
	 	} else if(msgType == 4) {
	 		recommendView.setVisibility(View.VISIBLE);
			recommendJobView.setVisibility(View.GONE);
			jobView.setVisibility(View.GONE);
			
			InterpolateMsg im = gson.fromJson(content, InterpolateMsg.class);
			info = im.getText();
			((TextView)recommendView.findViewById(R.id.user_job)).getPaint().setFakeBoldText(true);
			((TextView)recommendView.findViewById(R.id.user_job)).setText(im.getJobTitle());
			((TextView)recommendView.findViewById(R.id.user_salary)).setText(im.getJobSalary()+"/月");
			((TextView)recommendView.findViewById(R.id.user_compary)).setText(im.getCompanys());
			((NetworkImageView)recommendView.findViewById(R.id.user_photo)).setDefaultImageResId(R.drawable.recommend_rs);
			((NetworkImageView)recommendView.findViewById(R.id.user_photo)).setErrorImageResId(R.drawable.recommend_rs);
		} else if (msgType == 5) {
			// For type 5 the card is hidden when the current user sent the message, but the text
			// below is still set.
			recommendJobView.setVisibility(isSelfSend ? View.GONE : View.VISIBLE);
			jobView.setVisibility(View.GONE);
			recommendView.setVisibility(View.GONE);
			
			RecommendPositionMsg rp = gson.fromJson(content, RecommendPositionMsg.class);
			info = rp.getText();
			initFriend(rp.getFriendAvatars());
		} else {
			// Any type other than 3, 4 or 5 is read as a CommonMsg; only its text is used and the
			// card area is hidden.
			CommonMsg cn = gson.fromJson(content, CommonMsg.class);
			info = cn.getText();
			setVisibility(View.GONE);
		}

		textView.setText(info);
		
	}

	/**
	 * Shows up to five avatars from UserAvatarUtil's list: 7 URLs fill all five slots, 3 fill the
	 * first three and leave slots four and five untouched. An empty list changes nothing.
	 */
	private void initFriend(List<String> urls) {
		List<String> avatarUrls = UserAvatarUtil.getInstance().getUserAvatarUrl();
		int size = avatarUrls.size();
		if (size != 0) {
			int count = size < 5 ? size : 5;
			for(int i = 0; i < count; i++) {
				views.get(i).setVisibility(View.VISIBLE);
				views.get(i).setDefaultImageResId(R.drawable.icon_user_dufalt);
				views.get(i).setErrorImageResId(R.drawable.icon_user_dufalt);
				views.get(i).setImageUrl(avatarUrls.get(i), ImageCacheManager.getInstance().getImageLoader());
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Cards are matched by identity, and each opens its activity only when the stored msgType
		// matches that card.
		if (v == jobView) {
			if (msgType == 3) {
				InterpolateMsg im = gson.fromJson(msgContent, InterpolateMsg.class);
				String jobId = im.getIdentity();
				Intent intent = new Intent(getContext(), InRecommendJobInfoActivity.class);
				intent.putExtra("jobId", jobId);
				getContext().startActivity(intent);
			}
		} else if (v == recommendJobView) {
			if (msgType == 5) {
				RecommendPositionMsg rp = gson.fromJson(msgContent, RecommendPositionMsg.class);
				String jobId = rp.getIdentity() ;
				Intent intent = new Intent(getContext(), RecommendJobActivity.class);
				intent.putExtra("jobId", jobId);
				getContext().startActivity(intent);
			}
		}else if(v == recommendView){
			if (msgType == 4) {
				InterpolateMsg im = gson.fromJson(msgContent, InterpolateMsg.class);
				String jobId = im.getIdentity();

				Intent intent = new Intent(getContext(), JobDetailsActivity.class);
				intent.putExtra("jobId", jobId);
				getContext().startActivity(intent);
			}
		}
	}


}
