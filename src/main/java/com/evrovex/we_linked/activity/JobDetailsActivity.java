/*
 * Shows one job posting fetched from the server by job id, and lets the viewer act on it. onCreate
 * reads the intent extras (a PublishJob under "bean", a "jobId" string and a "type" int), binds
 * the views and calls loadData. The reply reaches onResponse, which stores the JobDetails in
 * beanDetails and fills the screen through updateView. When the poster id matches the logged-in
 * user, isSelf turns the email and friend buttons into "set expired" and "edit job". An edit comes
 * back through onActivityResult with request code 1314, and onBackPressed copies the edited fields
 * into bean and returns it to the caller.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.JobDetails;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.BaseBean;
import com.evrovex.we_linked.network.response.NetWorkJobDetails;
import com.evrovex.we_linked.ui.SameFriendsIndicator;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.LogUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.SharedPreferencesUtil;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener. It is also the success and error listener for the job details
 * request, and the error listener for the expire request sent by dueJob.
 */
public class JobDetailsActivity extends Activity implements View.OnClickListener, Response.Listener<NetWorkJobDetails>, Response.ErrorListener{

	private TextView user_name;
	private TextView task_action;
	private TextView task_action_two;
	private TextView edit_position_name;
	private TextView edit_company_name;
	private TextView edit_work_address_name;
	private TextView edit_payment_name;
	private TextView edit_level_name;
	private TextView edit_age_name;
	private TextView edit_edubg_name;
	private TextView bar_title;

	private  View commonFriendsView;//共同好友布局
	private SameFriendsIndicator indicator;//共同好友
	private NetworkImageView userPhoto;
	private ImageButton request_friend;
	private TextView job_details;
	private Button recommendbBtn;
	/**
	 * Comes from the "type" extra. A value of 1 shows the recommend button and hides the connect
	 * block, 0 enables the poster-photo link, and any other value behaves like 0 except for the
	 * photo link.
	 */
	private int type = 0;
	private PublishJob bean;
	private String jobId;
	/**
	 * Only isFriend() sets this, and only when the poster is found in the local contact table. For
	 * the viewer's own post or an empty poster id, the method returns true but leaves this false.
	 */
	private boolean isFriend;
	private LayoutInflater mInflater;
	/**
	 * Used for the friend-request and expire actions, separate from bar, which covers only the
	 * details request.
	 */
	private LoadingBar loadingBar;
	/**
	 * Handles the expire reply. On retcode "0" it saves "refresh_job" = 1, deletes this account's
	 * job_contact_tab rows for the job and closes the screen; any other code shows the network
	 * error toast. beanDetails is non-null here because dueJob is only reached after beanDetails
	 * is set.
	 */
	private Response.Listener<BaseBean> dueLitener = new Response.Listener<BaseBean>() {
		@Override
		public void onResponse(BaseBean response) {
			hideLoadingbar();
			if(response.getRetcode().equals("0")){
				SharedPreferencesUtil.saveIntVal("refresh_job", 1);
				//删除关联人名字缓存文件
				String where = "accountId=" + WeLinkedAccountManager.getInstace().getAccount().getUserId()+" and identity=" +beanDetails.getIdentity();
				SQLiteUtils.getInstance(getApplicationContext()).deleteTable("job_contact_tab", where);
				finish();
			}else {
				Toast.makeText(JobDetailsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_details);
		// initBoldText must run first because it reads bean, jobId and type from the intent.
		// initView uses all three; with the order swapped no request would be sent.
		initBoldText();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track the session.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Besides bolding the label views, this reads the intent extras into bean, jobId and type and
	 * binds bar_title.
	 */
	private void initBoldText(){
		bean = (PublishJob) getIntent().getSerializableExtra("bean");
		jobId = getIntent().getStringExtra("jobId");
		type = getIntent().getIntExtra("type", 0);
		((TextView)findViewById(R.id.user_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.company_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.position_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.work_address_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.payment_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.level_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.age_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.edubg_name)).getPaint().setFakeBoldText(true);
		bar_title = ((TextView)findViewById(R.id.bar_title));

	}

	/**
	 * A null details object is ignored. Code fields become text through the local lookup tables,
	 * so the title and the position row show the same job name.
	 */
	private void updateView(JobDetails details){
		if (details != null) {
			// A past value of 1 marks an expired job: the recommend button is shown but disabled
			// with the expired background, and the connect block is hidden.
			if(details.getPast() == 1){
				recommendbBtn.setVisibility(View.VISIBLE);
				recommendbBtn.setBackgroundResource(R.drawable.due_job_bg);
				recommendbBtn.setEnabled(false);
				findViewById(R.id.connect_block).setVisibility(View.GONE);
			}
			userPhoto.setImageUrl(details.getPosterAvatar(), ImageCacheManager.getInstance().getImageLoader());
			task_action.setText("职位发布人");
			task_action_two.setText(details.getPosterCompany()+"  "+ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.INDUSTRY_CODE, details.getIndustryId(), "name"));
			bar_title.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.JOB_CODE, details.getJobCode(), "name"));
			user_name.setText(details.getPoster());
			edit_position_name.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.JOB_CODE, details.getJobCode(), "name"));
			edit_company_name.setText(details.getCompany());
			edit_work_address_name.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.CITY_CODE, details.getLocationCode(), "fullName"));
			// The stored levels start at 1, while the UserInfoUtil lookups take a 0-based index.
			// For example, salaryLevel 3 reads index 2.
			String salaryStr = UserInfoUtil.getSalary(this, details.getSalaryLevel() - 1);
			edit_payment_name.setText(salaryStr);
			String levelStr = UserInfoUtil.getLevel(this, details.getJobLevel() - 1);
			edit_level_name.setText(levelStr);
			String workYear = UserInfoUtil.getWorkingYear(this, details.getHowLong() - 1);
			edit_age_name.setText(workYear);
			String eduStr = UserInfoUtil.getEducation(this, details.getEducation() - 1);
			edit_edubg_name.setText(eduStr);
			job_details.setText(details.getDescribes());
			// The common-friends row appears only when at least one avatar is present; a null or
			// empty list hides it.
			if(details.getFriendAvatars()!=null&&details.getFriendAvatars().size()>0) {
				commonFriendsView.setVisibility(View.VISIBLE);
				indicator.notifyDataSetChanged(details.getFriendAvatars());
			}else{
				commonFriendsView.setVisibility(View.GONE);
			}
			//如果是本人发布的任务将删除、编辑功能赋予发送看email和添加为联系人的功能按钮
			if(details.getPosterId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId())){
				isSelf = true;
				findViewById(R.id.send_emial).setBackgroundResource(R.drawable.btn_style_duejob);
				findViewById(R.id.request_friend).setBackgroundResource(R.drawable.btn_style_editjob);
			}
		}
	}

	/**
	 * Set from bean in initView or from details in updateView. Once true, it stays true for the
	 * life of the screen.
	 */
	private boolean isSelf;
	private void initView() {
		findViewById(R.id.backButton).setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);

		task_action = (TextView) findViewById(R.id.task_action);
		task_action_two = (TextView) findViewById(R.id.task_action_two);
		edit_position_name = (TextView) findViewById(R.id.edit_position_name);
		edit_company_name = (TextView) findViewById(R.id.edit_company_name);
		edit_work_address_name= (TextView) findViewById(R.id.edit_work_address_name);
		edit_payment_name = (TextView) findViewById(R.id.edit_payment_name);
		edit_level_name = (TextView) findViewById(R.id.edit_level_name);
		edit_age_name = (TextView) findViewById(R.id.edit_age_name);
		edit_edubg_name = (TextView) findViewById(R.id.edit_edubg_name);

		userPhoto = (NetworkImageView) findViewById(R.id.user_photo);
		indicator = (SameFriendsIndicator) findViewById(R.id.indicator);
		userPhoto.setOnClickListener(this);

		commonFriendsView = findViewById(R.id.common_friends_view);
		indicator.setOnClickListener(this);
		findViewById(R.id.send_emial).setOnClickListener(this);
		findViewById(R.id.request_friend).setOnClickListener(this);
		request_friend = (ImageButton) findViewById(R.id.request_friend);
		job_details = (TextView) findViewById(R.id.job_details);
		mInflater = LayoutInflater.from(this);
		// The bean's identity takes priority over the jobId extra. If neither is present, no
		// request is sent and the screen keeps its layout defaults.
		if(bean != null) {
			loadData(bean.getIdentity() + "");
		}else{
			if(!TextUtils.isEmpty(jobId)) {
				loadData(jobId);
			}
		}
		userPhoto.setDefaultImageResId(R.drawable.icon_user_dufalt);
		userPhoto.setErrorImageResId(R.drawable.icon_user_dufalt);
		recommendbBtn = (Button) findViewById(R.id.recommend_btn);
		// Only type 1 attaches the click listener to the recommend button, so recommend() is
		// reachable only from this branch.
		if (type == 1) {
			recommendbBtn.setVisibility(View.VISIBLE);
			recommendbBtn.setOnClickListener(this);
			findViewById(R.id.connect_block).setVisibility(View.GONE);
		}else {
			// Only bean is checked here. A screen opened by jobId waits for updateView to decide
			// isSelf.
			if(bean!=null&&bean.getPosterId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId())) {
				isSelf = true;
				findViewById(R.id.send_emial).setBackgroundResource(R.drawable.btn_style_duejob);
				findViewById(R.id.request_friend).setBackgroundResource(R.drawable.btn_style_editjob);
			}else if (isFriend()) {
				// Known friends get the message icon on the friend button. The same call fills the
				// isFriend field that onClick reads later.
				request_friend.setBackgroundResource(R.drawable.btn_style_small_msg);
			}
		}

	}

	/**
	 * Opens a mailto: compose screen with blank subject and body. If startActivity throws, for
	 * example when no app can handle mailto, the user is asked to set up a mail app.
	 */
	private void sendEmail(String email){
		//启动邮箱
		try{
			MobclickAgent.onEvent(JobDetailsActivity.this, "JOB-5");
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"+email));
			intent.putExtra(Intent.EXTRA_SUBJECT, " "); //主题
			intent.putExtra(Intent.EXTRA_TEXT, " "); //内容

			startActivity(intent); //启动Intent
		}catch(Exception e){
			Toast.makeText(this, "请先进入邮件App设置账号", Toast.LENGTH_LONG).show();
		}
	}

	private LoadingBar bar;
	/**
	 * Reuses one bar across calls. The request posts a single form field, jobId, and routes both
	 * outcomes back to this activity.
	 */
	private void loadData(String jobId) {
		if (bar == null) {
			bar = new LoadingBar(this);
		}
		bar.setText("正在加载");
		Map<String, String> map = new HashMap<String, String>();
		map.put("jobId", jobId);
		GsonRequest<NetWorkJobDetails> request = new GsonRequest<NetWorkJobDetails>(Method.POST, AppInfoConstant.GET_JOB_DETAILS, NetWorkJobDetails.class, this, this, map); 
		RequestManager.getRequestQueue().add(request);
		bar.setRequest(request);
		bar.show();
	}

	/**
	 * Inflates an add-friend dialog set to 90% of the screen width, so a 1080 px wide screen gives
	 * 972 px. Both buttons, and a touch outside, only dismiss it.
	 */
	private void show_Dialog() {
		View view =	mInflater.inflate(R.layout.dialog_content_edit_layout, null, false);	
		final Dialog d = WeLinkedDialogUtil.crateDialog(this, view, 0, 0);
		ViewGroup linear_content = (ViewGroup) d.findViewById(R.id.content);
		DisplayMetrics m = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = linear_content.getLayoutParams();
		p.width = (int)(m.widthPixels*0.9);
		linear_content.setLayoutParams(p);
		TextView title = ((TextView)d.findViewById(R.id.empty_title));
		title.setText("添加朋友申请");
		title.getPaint().setFakeBoldText(true);
		((TextView)d.findViewById(R.id.title_tv)).setVisibility(View.GONE);
		Button ok = ((Button)d.findViewById(R.id.ok));
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();			
			}
		});
		Button cancle = ((Button)d.findViewById(R.id.cancel));
		cancle.setVisibility(View.VISIBLE);
		cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();			
			}
		});
		d.setCanceledOnTouchOutside(true);
		d.show();	
	}
	/**
	 * Builds a full-screen, bottom-gravity dialog with a 0.3 dim behind it and resize on soft
	 * input, then sets its content layout.
	 */
	private void shareDialog() {
		Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		Window w = d.getWindow();        
		WindowManager.LayoutParams wlps = w.getAttributes();     
		wlps.width = WindowManager.LayoutParams.MATCH_PARENT;    
		wlps.height = WindowManager.LayoutParams.MATCH_PARENT;
		// dialog范围外的非kiilTouch区域昏暗度     
		wlps.dimAmount = 0.3f;    
		wlps.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		wlps.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		wlps.gravity =Gravity.BOTTOM;
		wlps.windowAnimations = R.style.dialog_animation_style;     
		w.setAttributes(wlps); 
		d.setContentView(R.layout.base_dialog_layout);
	}

	/**
	 * Creates loadingBar once and reuses it for later messages.
	 */
	public void showLoadingBar(String msg) {
		if (loadingBar == null) {
			loadingBar = new LoadingBar(this);
		}
		loadingBar.setText(msg);
		loadingBar.show();
	}

	public void hideLoadingbar() {
		if (loadingBar != null) {
			loadingBar.cancel();
		}
	}

	/**
	 * 申请加好友
	 */
	private void connectPoster() {
		// The poster id comes from beanDetails, so nothing is sent before the details reply
		// arrives. The success toast appears only when checkNetResult accepts the reply, and any
		// Volley error shows the failure toast.
		if (beanDetails!=null) {
			MobclickAgent.onEvent(this, "JOB-4");
			showLoadingBar("正在发送好友申请...");
			String posterId = beanDetails.getPosterId();

			Map<String, String> map = new HashMap<String, String>();
			map.put("friendId", posterId);
			GsonRequest<BaseBean> request = new GsonRequest<BaseBean>(Method.POST, AppInfoConstant.ADD_FRIENDS, BaseBean.class,new Response.Listener<BaseBean>() {
				@Override
				public void onResponse(BaseBean response) {
					hideLoadingbar();
					if (response != null && response.checkNetResult(JobDetailsActivity.this)) {
						Toast.makeText(JobDetailsActivity.this, "申请已经发送", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadingbar();
					Toast.makeText(JobDetailsActivity.this, "申请发送失败", Toast.LENGTH_LONG).show();
				}
			}, map);
			RequestManager.getRequestQueue().add(request);
		}
	}

	/**
	 * An empty identity sends nothing. Errors go to this activity's onErrorResponse, which hides
	 * both loading bars.
	 */
	private void dueJob(String identity) {
		if (!TextUtils.isEmpty(identity)) {
			showLoadingBar("正在设置过期");
			Map<String, String> map = new HashMap<String, String>();
			map.put("identity", identity);
			GsonRequest<BaseBean> request = new GsonRequest<BaseBean>(Method.POST, AppInfoConstant.DUE_JOB, BaseBean.class,dueLitener, this, map); 
			RequestManager.getRequestQueue().add(request);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.user_photo:	
			// Opens the poster's profile only for type 0 with a bean. The "self" extra tells the
			// profile screen whether the poster is the viewer.
			if (type==0 && bean != null) {
				Intent i = new Intent(JobDetailsActivity.this, SelfProfileActivity.class);
				if (bean.getPosterId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId())) {
					i.putExtra("self", true);
				}else {
					i.putExtra("self", false);
				}
				i.putExtra("type", 0);
				i.putExtra("otherUserId", bean.getPosterId());
				startActivity(i);
			}		
			break;
		case R.id.send_emial:
			// On the viewer's own post, this button expires the job instead of sending mail.
			if(isSelf){
				if (beanDetails!=null) {
					dueJob(String.valueOf(beanDetails.getIdentity()));
				}
				break;
			}
			if (beanDetails!=null) {
				String mail  = beanDetails.getPosterMail();
				if (!TextUtils.isEmpty(mail)) {
					sendEmail(mail);
				}else {
					Toast.makeText(this, "发布人没有设置邮箱地址", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "发布人没有设置邮箱地址", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.request_friend:
			// On the viewer's own post, this opens the editor with the loaded details under
			// request code 1314, which onActivityResult matches.
			if(isSelf){
				Intent i = new Intent(JobDetailsActivity.this, PublishJobActivity.class);
				i.putExtra("bean", beanDetails);
				startActivityForResult(i,1314);
				break;
			}
			// Friends go to the contact record screen for the poster. Everyone else sends a friend
			// request.
			if (isFriend) {
				if (beanDetails!=null) {
					UserInfo poster = new UserInfo();
					poster.setUserId(beanDetails.getPosterId());
					poster.setName(beanDetails.getPoster());
					ContactRecordActivity.startContactRecordFriendActivity(this, poster);
				}
			}else {
				connectPoster();
			}
			break;
		case R.id.recommend_btn:
			recommend();
			break;
		}

	}

	private boolean isEditJob = false;//判断是否已经编辑完成该JOB
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply under 1314 that carries data counts as an edit, whatever the result code. The
		// returned JobDetails replaces beanDetails and is shown again.
		if (requestCode == 1314 && data != null) {
			beanDetails = (JobDetails) data.getSerializableExtra("bean");
			isEditJob = true;
			updateView(beanDetails);
		}
	}

	@Override
	public void onBackPressed() {
		// Only a screen opened with a bean and then edited returns RESULT_OK with the updated
		// bean. The identity and poster fields are not copied. In every other case the screen
		// closes without setting a result.
		if(bean != null) {
			if (isEditJob) {//编辑后返回的为修改后的数据
				LogUtil.printOutInfo("onBackPressed-1");
				bean.setCompany(beanDetails.getCompany());
				bean.setIndustryId(beanDetails.getIndustryId());
				bean.setJobCode(beanDetails.getJobCode());
				bean.setLocationCode(beanDetails.getLocationCode());
				bean.setSalaryLevel(beanDetails.getSalaryLevel());
				bean.setJobLevel(beanDetails.getJobLevel());
				bean.setHowLong(beanDetails.getHowLong());
				bean.setEducation(beanDetails.getEducation());
				bean.setDescribes(beanDetails.getDescribes());
				Intent data = new Intent();
				data.putExtra("bean", bean);
				setResult(RESULT_OK, data);
				SharedPreferencesUtil.saveIntVal("refresh_job", 1);
			}
		}
		finish();
	};
	
	/**
	 * Returns true for the viewer's own post or an empty poster id. Otherwise it scans this
	 * account's contact_table rows for the poster id. It reads only bean, so it returns false when
	 * the screen was opened by jobId alone.
	 */
	private boolean isFriend() {
		if (bean != null) {
			String posterId = bean.getPosterId();
			String accUserId = WeLinkedAccountManager.getInstace().getAccount().getUserId();
			if(accUserId.equals(posterId) || TextUtils.isEmpty(posterId)){//判断是否是自己
				return true;
			}
			// For account id 42 this gives "accountId=42".
			String where = "accountId=" + accUserId; 
			List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance()).query("contact_table", UserInfo.class, where, null, null);
			if (beans != null) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				List<UserInfo> friends = (List) beans;
				if (!friends.isEmpty()) {
					for (UserInfo user : friends) {
						if (user.getUserId().equals(posterId)) {
							isFriend = true;
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	private void recommend() {
		MobclickAgent.onEvent(this, "JOB-6");
		// Uses the bean's identity, or else parses the jobId extra, which must then be numeric or
		// parseInt throws NumberFormatException. The target screen gets type 1 (recommend) and
		// fromCompany 1.
		int recommendedId;
		if(bean!=null){
			recommendedId=bean.getIdentity();
		}else{
			recommendedId=Integer.parseInt(jobId);
		}
		Intent intent = new Intent(JobDetailsActivity.this,RequestRecommendActivity.class);
		intent.putExtra("type", 1);// 推荐
		intent.putExtra("recommendedId", recommendedId);
		intent.putExtra("fromCompany", 1);
		startActivity(intent);
	}

	/**
	 * Serves both the details and the expire requests, so it cancels both bars. bar exists by
	 * then, because the expire request needs beanDetails, which only a loadData reply provides.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		bar.cancel();
		hideLoadingbar();
	}
	private JobDetails beanDetails;
	@Override
	public void onResponse(NetWorkJobDetails response) {
		bar.cancel();
		if (response != null && response.checkNetResult(this)) {
			beanDetails = response.getData();
			updateView(beanDetails);
		}
	}
}
