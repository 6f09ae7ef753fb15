/*
 * Shows one job and a checklist of the user's saved contacts, so that the selected contacts can be
 * sent a recommendation for that job. initView builds the list with a select-all header and starts
 * a background query that reads contacts from two local tables. initData fetches the job details
 * from the server using the "jobId" intent extra and fills the job card. dataList is shared with
 * the adapter, and each UserInfo's selFlag (1 selected, 0 not) is read or written by the
 * select-all toggle, row taps and recommendJob. Pressing the recommend button posts the selected
 * user ids together with the job id.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.RefereeAdapter;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkBaseResponse;
import com.evrovex.we_linked.network.response.NetWorkPublishJobSucc;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendJobActivity extends BaseActivity 
implements Response.Listener<NetWorkPublishJobSucc>, Response.ErrorListener, BaseHandler.WorkerArgs, AdapterView.OnItemClickListener{
	/**
	 * Token that ties startQuery to the matching branch in doInBackground and onFinish.
	 */
	private static final int QUERY_INFO_MY_CONTACT = 8961;
	private ListView listview;
	private RefereeAdapter adapter;
	/**
	 * Backs the adapter, so every change to it is followed by notifyDataSetChanged to refresh the
	 * rows.
	 */
	private ArrayList<UserInfo> dataList = new ArrayList<UserInfo>();
	
	private View jobInfoBlck;
	private ImageView jobImg;
	private TextView jobTitleTxt;
	private TextView jobSalaryTxt;
	private TextView jobCompanyTxt;
	private TextView jobPosterTxt;
	private String jobId;
	/**
	 * Null until the job-details response arrives, and showJobDetails does nothing before then.
	 */
	private PublishJob job;
	private TextView helpTitleTxt;
	
	private Button recommendBtn;
	private ImageView selectAllBtn;
	/**
	 * Starts true because onFinish marks every loaded contact as selected.
	 */
	private boolean isSelectAll = true;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_recommend_job);
		backBtn = (Button)findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView)findViewById(R.id.bar_title);
		titleTxt.setText(R.string.recommend_job);
		
		progressbar = (ProgressBar)findViewById(R.id.networke_status_loading);
		helpTitleTxt = (TextView)findViewById(R.id.help_title_txt);
		
		jobInfoBlck = findViewById(R.id.job_info_block);
		jobInfoBlck.setOnClickListener(this);
		
		jobImg = (ImageView)findViewById(R.id.job_img);
		jobTitleTxt = (TextView)findViewById(R.id.job_title);
		jobSalaryTxt = (TextView)findViewById(R.id.job_salary);
		jobCompanyTxt = (TextView)findViewById(R.id.job_company);
		jobPosterTxt = (TextView)findViewById(R.id.job_poster);
		
		recommendBtn = (Button)findViewById(R.id.recommend_btn);
		recommendBtn.setOnClickListener(this);
		
		listview = (ListView)findViewById(R.id.listview);
		// The header takes list position 0, which is why onItemClick shifts positions by one.
		View headerView = LayoutInflater.from(this).inflate(R.layout.referee_header, null);
		selectAllBtn = (ImageView)headerView.findViewById(R.id.select_all);
		selectAllBtn.setOnClickListener(this);
		
		listview.addHeaderView(headerView);
		adapter = new RefereeAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Loads the contacts through this activity's doInBackground and onFinish, keyed by
		// QUERY_INFO_MY_CONTACT.
		startQuery(QUERY_INFO_MY_CONTACT, 1, this);
	}

	@Override
	public void initData() {
		jobId = this.getIntent().getStringExtra("jobId");
		loadData();
	}
	
	public void loadData() {
		// Without a job id no request is sent and the job card stays empty.
		if(!TextUtils.isEmpty(jobId)) {
			showProgressBar(true);
			Map<String, String> map = new HashMap<String, String>();
			String url = AppInfoConstant.GET_JOB_DETAILS; 
			map.put("jobId", jobId);
			GsonRequest<NetWorkPublishJobSucc> request = 
					new GsonRequest<NetWorkPublishJobSucc>(Request.Method.POST, url, NetWorkPublishJobSucc.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}
	
	public void setHelpTitle(String name) {
		// The poster's name fills the placeholder in the help_recommend_job string.
		String title = String.format(getString(R.string.help_recommend_job), name);
		helpTitleTxt.setText(title);
	}

	@Override
	public void handleClickEvent(View v) {
		switch(v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.recommend_btn:
			recommendJob();
			break;
		case R.id.job_info_block:
			showJobDetails();
			break;
		case R.id.select_all: //全选好友
			selectAllUser();
			break;
		}
	}
	
	private void selectAllUser() {
		// When everything is selected the loop clears all flags, and otherwise it sets them all.
		// isSelectAll then flips and the header icon follows the new state.
		int flag = isSelectAll ? 0 : 1;
		selectAllBtn.setImageResource(R.drawable.sel_off);
		for(UserInfo user : dataList) {
			user.setSelFlag(flag);
		}
		adapter.notifyDataSetChanged();
		isSelectAll = !isSelectAll;
		if(isSelectAll) {
			selectAllBtn.setImageResource(R.drawable.sel_on);
		} else {
			selectAllBtn.setImageResource(R.drawable.sel_off);
		}
	}
	
	private void showJobDetails() {
		if(job != null) {
			Intent intent = new Intent(this, JobDetailsActivity.class);
			// Passes the loaded job to the details screen as the "bean" extra.
			intent.putExtra("bean", job);
			startActivity(intent);
		}
	}
	
	private void recommendJob() {
		// An empty list returns before the loading bar is shown.
		if(dataList == null || dataList.isEmpty())
			return;
		showLoadingBar("正在给好友发推荐职位信息...");
		Map<String, String> map = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		for(UserInfo user : dataList) {
			if(user.getSelFlag() == 1) {
				// Example: selected users 12 and 34 build "12,34,", and the trailing comma is cut
				// below, so "12,34" is sent.
				builder.append(user.getUserId()).append(",");
			}
		}
		// Any selected id leaves at least a digit and a comma, so a shorter builder means nothing
		// is selected and the loading bar is just hidden.
		if(builder.length() > 1) {
			String ids = builder.substring(0, builder.length() - 1);
			map.put("ids", ids);
			map.put("jobId", jobId);
			GsonRequest<NetWorkBaseResponse> req = 
					new GsonRequest<NetWorkBaseResponse>(Request.Method.POST, 
							AppInfoConstant.RECOMMENDED_TO_FRIENDS, NetWorkBaseResponse.class, respListner, errorListener, map);
			RequestManager.getRequestQueue().add(req);
		} else {
			hideLoadingbar();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		// Shows Volley's own error message for a failed job-details load.
		showTipsMsg(error.getMessage());
	}

	@Override
	public void onResponse(NetWorkPublishJobSucc resp) {
		showProgressBar(false);
		job = resp.getData();
		jobTitleTxt.setText(UserInfoUtil.getJobTitle(this, job.getJobCode()));
		// Shows the city name from the location code, then a space, then the company name.
		jobCompanyTxt.setText(UserInfoUtil.getCity(this, job.getLocationCode()) + " " + job.getCompany());
		jobPosterTxt.setText("发布人" + job.getPoster());
		setHelpTitle(job.getPoster());
		// The salary level is shifted down by one before lookup, so level 3 asks getSalary for
		// entry 2.
		jobSalaryTxt.setText(UserInfoUtil.getSalary(this, job.getSalaryLevel() - 1) + "/月");
	}

	@Override
	public Object doInBackground(int token, int arg, Object attach) throws BaseHandler.IException {
		Object result = NO_DATA_OBJECT;
		if(token == QUERY_INFO_MY_CONTACT) {
			// Only contacts stored under the current user's account id are read.
			String where = "accountId=" + this.getUserId_2();
			List<Object> contacts = SQLiteUtils.getInstance(MainApplication.getInstance())
					.query("contact_table", UserInfo.class, where, null, null);
			List<Object> weiboContacts = SQLiteUtils.getInstance(MainApplication.getInstance())
					.query("weibo_contact", UserInfo.class, where, null, null);
			// Rows from contact_table come first, followed by the weibo_contact rows.
			contacts.addAll(weiboContacts);
			// NO_DATA_OBJECT stays the result when both tables give no rows, and onFinish then
			// leaves the list unchanged.
			if(!contacts.isEmpty()) {
				result = contacts;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinish(int token, int arg, int arg1, Object result) {
		if(result != NO_DATA_OBJECT) {
			// The list was built by doInBackground from queries typed as UserInfo, hence the
			// unchecked cast.
			List<UserInfo> list = (List<UserInfo>)result;
			if(list != null && list.size() > 0) {
				for(UserInfo info : list) {
					// Every loaded contact starts selected, matching the initial true of
					// isSelectAll.
					info.setSelFlag(1);
				}
				// Appends to the existing list rather than replacing it.
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private Response.Listener<NetWorkBaseResponse> respListner = new Response.Listener<NetWorkBaseResponse>() {
		@Override
		public void onResponse(NetWorkBaseResponse response) {
			// Closes the loading bar opened in recommendJob before showing the success tip.
			hideLoadingbar();
			showTipsMsg("职位信息已经成功推荐给好友了.");
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the loading bar from recommendJob and asks the user to try again.
			hideLoadingbar();
			showTipsMsg("职位推荐失败, 再试试吧...");
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row, so a tap there acts like the select-all button.
		if(position == 0) {
			selectAllUser();
			return;
		}
		// Example: position 3 maps to dataList index 2, whose flag flips between 0 and 1.
		int flag = dataList.get(position - 1).getSelFlag() == 0 ? 1 : 0;
		dataList.get(position - 1).setSelFlag(flag);
		adapter.notifyDataSetChanged();
	}
}
