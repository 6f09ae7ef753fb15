/*
 * Shows the details of an internal job recommendation. initData takes the bean from the intent
 * extra "bean" when present. Otherwise it posts the "jobId" extra as recommendedId to the
 * recommendation-details endpoint and fills the view from the response. backBtn, titleTxt and
 * progressbar are fields inherited from BaseActivity and assigned here. initView must bind all
 * views before updateView writes into them.
 */
package com.evrovex.we_linked.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.InRecommendJob;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInRecommendJob;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class InRecommendJobInfoActivity extends BaseActivity implements Response.Listener<NetWorkInRecommendJob>, Response.ErrorListener {

	private InRecommendJob job;
	
	private TextView companyOneTxt;
	private TextView companyTwoTxt;
	private TextView companyThreeTxt;
	private TextView industryTxt;
	private TextView postTxt;
	private TextView placeTxt;
	private TextView curCompanyTxt;
	private TextView curPostTxt;
	private TextView levelTxt;
	private TextView workingyearTxt;
	private TextView eduTxt;
	private TextView jobDescTxt;
	private String jobId;
	
	@Override
	public void initView() {
		setContentView(R.layout.internal_commend_info);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		// Cleared until updateView sets it to the poster.
		titleTxt.setText("");
		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);
		
		companyOneTxt = (TextView) findViewById(R.id.company_one_txt);
		companyTwoTxt = (TextView) findViewById(R.id.company_two_txt);
		companyThreeTxt = (TextView) findViewById(R.id.company_three_txt);
		industryTxt = (TextView) findViewById(R.id.industry_txt);
		postTxt = (TextView) findViewById(R.id.job_title_txt);
		placeTxt = (TextView) findViewById(R.id.addr_txt);
		curCompanyTxt = (TextView) findViewById(R.id.my_company_txt);
		curPostTxt = (TextView) findViewById(R.id.my_position_txt);
		levelTxt = (TextView) findViewById(R.id.level_txt);
		workingyearTxt = (TextView) findViewById(R.id.working_year_txt);
		eduTxt = (TextView) findViewById(R.id.education_txt);
		jobDescTxt = (TextView) findViewById(R.id.job_desc_edit);
	}

	@Override
	public void initData() {
		job = (InRecommendJob) getIntent().getSerializableExtra("bean");
		if(job != null){
			updateView();
		}else{
			// loadData sends nothing when jobId is empty. The screen then keeps its layout
			// defaults and no progress bar is shown.
			jobId = getIntent().getStringExtra("jobId");
			loadData();
		}
	}

	private void updateView() {
		// Guards against a response whose data is null, which leaves the views unchanged.
		if(job != null){
			titleTxt.setText(job.getPoster());
			String company1 = job.getCompany1();
			// An empty company name hides its whole block instead of showing a blank row. The same
			// applies to the second and third companies.
			if(!TextUtils.isEmpty(company1)){
				companyOneTxt.setText(company1);
			}else{
				findViewById(R.id.company_one_block).setVisibility(View.GONE);
			}
			
			String company2 = job.getCompany2();
			if(!TextUtils.isEmpty(company2)){
				companyTwoTxt.setText(company2);
			}else{
				findViewById(R.id.company_two_block).setVisibility(View.GONE);
			}
			
			String company3 = job.getCompany3();
			if(!TextUtils.isEmpty(company3)){
				companyThreeTxt.setText(company3);
			}else{
				findViewById(R.id.company_three_block).setVisibility(View.GONE);
			}
			
			// Position, industry, city and current job are stored as codes and shown through
			// UserInfoUtil lookups.
			postTxt.setText(UserInfoUtil.getJobTitle(this, job.getJobCode()));
			industryTxt.setText(UserInfoUtil.getIndustry(this, job.getIndustryId()));
			placeTxt.setText(UserInfoUtil.getCity(this, job.getLocationCode()));
			curCompanyTxt.setText(job.getCurrentCompany());
			curPostTxt.setText(UserInfoUtil.getJobTitle(this, job.getCurrentJob()));
			// Level, working years and education are each reduced by one before lookup, so a
			// stored 1 is looked up as 0.
			levelTxt.setText(UserInfoUtil.getLevel(this, job.getCurrentLevel() -1));
			workingyearTxt.setText(UserInfoUtil.getWorkingYear(this, job.getHowLong() -1));
			eduTxt.setText(UserInfoUtil.getEducation(this, job.getEducation() -1));
			jobDescTxt.setText(job.getDescriptions());
		}
	}

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void loadData() {
		if(!TextUtils.isEmpty(jobId)){
			// The progress bar is shown only when a request is actually queued, and both callbacks
			// hide it.
			showProgressBar(true);
			Map<String, String> map = new HashMap<String, String>();
			String url = AppInfoConstant.GET_RECOMMEND_DETAILS;
			map.put("recommendedId", jobId);
			GsonRequest<NetWorkInRecommendJob> request = new GsonRequest<NetWorkInRecommendJob>(
					Request.Method.POST, url, NetWorkInRecommendJob.class,
					this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		// The failure tip is shown in place of the details, which stay empty.
		showTipsMsg("加载失败...");
	}

	@Override
	public void onResponse(NetWorkInRecommendJob resp) {
		showProgressBar(false);
		// The response data replaces any earlier job; updateView skips drawing when it is null.
		job = resp.getData();
		updateView();
	}
}
