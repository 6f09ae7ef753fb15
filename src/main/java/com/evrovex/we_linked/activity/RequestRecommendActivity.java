/*
 * Lets the user pick referees suggested by the server and send them a recommendation, either for a
 * job (type 0) or for a company (type 1). initView reads the type and ids from the intent extras
 * and adapts the title, labels and button to the type. loadData then posts for the matching list
 * of suggested referees, and onResponse stores that list in dataList, selects every entry and
 * shows the count. Selection lives in each UserInfo's selFlag and is changed by the header toggle
 * and by row taps. recommend posts the selected ids, and on success the screen returns RESP_CODE
 * to its caller and closes.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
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
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.RefereeAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkBaseResponse;
import com.evrovex.we_linked.network.response.NetWorkReferee;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestRecommendActivity extends BaseActivity implements
		Response.Listener<NetWorkReferee>, Response.ErrorListener, AdapterView.OnItemClickListener {
	private ListView listview;
	private RefereeAdapter adapter;
	private ArrayList<UserInfo> dataList = new ArrayList<UserInfo>();
	/**
	 * Holds the last referee-list request sent by loadData.
	 */
	private GsonRequest<NetWorkReferee> request;
	private TextView publishMsgTxt;
	private TextView publishRsTxt;
	private int type = 0; // 0 职位信息 | 1 公司信息
	/**
	 * Defaults to -1 when the extra is absent, and for type 0 loadData and recommend send it
	 * unchanged as "-1".
	 */
	private int jobId;
	private int recommendedId;
	private Button recommendBtn;
	private ImageView selectAllBtn;
	/**
	 * Starts at 1 because onResponse selects every referee it loads.
	 */
	private int selStatus = 1; // 0关, 1 开
	/**
	 * Any value above 0 adds "fromCompany"="1" to the referee query, and for type 1 also to the
	 * recommendation.
	 */
	private int fromCompany;

	@Override
	public void initView() {
		// Extras are read before any view is built, since the title, labels and button background
		// all depend on type.
		type = this.getIntent().getIntExtra("type", 0);
		jobId = this.getIntent().getIntExtra("jobId", -1);
		recommendedId = this.getIntent().getIntExtra("recommendedId", -1);
		fromCompany = getIntent().getIntExtra("fromCompany", 0);
		setContentView(R.layout.req_recommend);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.job_recommend);
		if (type == 1)
			titleTxt.setText(R.string.job_in_recommend);

		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);

		publishMsgTxt = (TextView) findViewById(R.id.rs_msg);
		publishRsTxt = (TextView) findViewById(R.id.rs_num);
		if (type == 0)
			publishMsgTxt.setText(R.string.publish_succ);
		else
			publishMsgTxt.setText(R.string.filter_result);

		// Shows a count of 0 until the referee list arrives.
		showRefereeMsg(0);

		recommendBtn = (Button) findViewById(R.id.recommend_btn);
		if (type == 1)
			recommendBtn.setBackgroundResource(R.drawable.in_recommend_btn_bg);

		recommendBtn.setOnClickListener(this);
		// For type 1 the right block is hidden and the right text is shown in its place.
		if (type == 1) {
			findViewById(R.id.right_block).setVisibility(View.GONE);
			findViewById(R.id.right_txt).setVisibility(View.VISIBLE);
		}

		listview = (ListView) findViewById(R.id.listview);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.referee_header, null);
		selectAllBtn = (ImageView) headerView.findViewById(R.id.select_all);
		selectAllBtn.setOnClickListener(this);

		listview.addHeaderView(headerView);
		adapter = new RefereeAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showRefereeMsg(int num) {
		String rs;
		if (type == 0)
			rs = String.format(getString(R.string.num_referee), num);
		else
			rs = String.format(getString(R.string.num_referee_internal), num);

		publishRsTxt.setText(rs);
	}

	// 自动匹配推荐人
	private void loadData() {
		showProgressBar(true);
		Map<String, String> map = new HashMap<String, String>();
		String url = null;
		if (type == 0) // 发布职位
			url = AppInfoConstant.RECOMMENDED_FRIENDS_JOB;
		else
			url = AppInfoConstant.RECOMMENDED_FRIENDS_COMPANY;
		// The referees depend on the job or the referral request they are picked for.
		if (type == 0)
			map.put("jobId", jobId + "");
		else
			map.put("recommendedId", recommendedId + "");
		// Applies to both types, unlike the id parameters above.
		if (fromCompany > 0)
			map.put("fromCompany", "1");
		// Both outcomes come back to this activity: onResponse for the list, onErrorResponse for
		// failures.
		request = new GsonRequest<NetWorkReferee>(Request.Method.POST, url,
				NetWorkReferee.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.recommend_btn:
			recommend();
			break;
		case R.id.select_all:
			selectAllContacts();
			break;
		}
	}
	
	private void selectAllContacts() {
		// Flips between all selected and none selected, keeping the header icon in step with
		// selStatus.
		if(selStatus == 1) {
			selStatus = 0;
			selectAllBtn.setImageResource(R.drawable.sel_off);
			selectAllReferee(false);
		} else {
			selStatus = 1;
			selectAllBtn.setImageResource(R.drawable.sel_on);
			selectAllReferee(true);
		}
	}

	private void selectAllReferee(boolean flag) {
		for (UserInfo user : dataList) {
			if(flag)
				user.setSelFlag(1);
			else
				user.setSelFlag(0);
		}
		adapter.notifyDataSetChanged();
	}

	private void recommend() {
		if (dataList == null || dataList.isEmpty())
			return;

		// Only job recommendations are reported as an analytics event.
		if (type == 0)
			MobclickAgent.onEvent(this, "SOCIAL-3");

		showProgressBar(true);
		showLoadingBar("正在给朋友发推荐信息...");
		Map<String, String> map = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		for (UserInfo user : dataList) {
			if (user.getSelFlag() == 1) {
				builder.append(user.getUserId()).append(",");
			}
		}
		// If nothing is selected, both indicators are hidden and no request is sent.
		if (builder.length() == 0) {
			showProgressBar(false);
			hideLoadingbar();
			return;
		}
		// Drops the trailing comma, so selected users 7 and 9 give "7,9," which is sent as "7,9".
		String ids = builder.substring(0, builder.length() - 1);
		map.put("ids", ids);
		if (type == 0) {
			map.put("jobId", jobId + "");
			// Type 0 sends the job id with isFirstRecommend set to "1", while type 1 sends the
			// referral id instead.
			map.put("isFirstRecommend", "1");

		} else {
			map.put("recommendedId", recommendedId + "");
			if (fromCompany > 0)
				map.put("fromCompany", "1");

		}

		GsonRequest<NetWorkBaseResponse> req = new GsonRequest<NetWorkBaseResponse>(
				Request.Method.POST, AppInfoConstant.RECOMMENDED_TO_FRIENDS,
				NetWorkBaseResponse.class, respListener, this, map);
		RequestManager.getRequestQueue().add(req);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		hideLoadingbar();
		// The same network error tip covers both a failed list load and a failed recommendation.
		showTipsMsg(R.string.network_error);
	}

	@Override
	public void onResponse(NetWorkReferee resp) {
		showProgressBar(false);
		hideLoadingbar();
		if (resp != null) {
			List<UserInfo> list = resp.getData();
			if (list != null) {
				// The server list replaces the current one, is selected in full and its size is
				// shown. A null response or null list leaves everything as it was.
				dataList.clear();
				dataList.addAll(list);
				selectAllReferee(true);
				showRefereeMsg(dataList.size());
			}
		}
	}

	private Response.Listener<NetWorkBaseResponse> respListener = new Response.Listener<NetWorkBaseResponse>() {
		@Override
		public void onResponse(NetWorkBaseResponse resp) {
			showProgressBar(false);
			hideLoadingbar();
			showTipsMsg(R.string.recommend_succ);
			Intent data = new Intent();
			data.putExtra("rs", 1);
			// RESP_CODE with "rs"=1 tells the caller the recommendation went through, then
			// the screen closes.
			setResult(RESP_CODE, data);
			finish();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == 0) {
			selectAllContacts();
			return;
		}
		// Position 0 is the header, so position 2 flips the flag of dataList index 1.
		int flag = dataList.get(position - 1).getSelFlag() == 0 ? 1 : 0;
		dataList.get(position - 1).setSelFlag(flag);
		adapter.notifyDataSetChanged();
	}
}
