package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ContactListAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts who work at one company (extra "company", a company group title from the contacts
 * tab). A row opens that contact's profile.
 */
public class ContactListActivity extends BaseActivity implements Response.Listener<NetWorkMyRelations>,
		Response.ErrorListener, AdapterView.OnItemClickListener {

	private String company;
	private XListView listView;
	private ArrayList<UserInfo> dataList = new ArrayList<UserInfo>();
	private ContactListAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_contact_list);
		company = getIntent().getStringExtra("company");
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(company);
		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);

		listView = (XListView) findViewById(R.id.x_listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		adapter = new ContactListAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		loadData();
	}

	private void loadData() {
		showProgressBar(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("company", company);
		GsonRequest<NetWorkMyRelations> request = new GsonRequest<NetWorkMyRelations>(Method.POST,
				AppInfoConstant.GET_FRIENDS_BY_COMPANY, NetWorkMyRelations.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(NetWorkMyRelations resp) {
		showProgressBar(false);
		if (resp != null && resp.checkNetResult(this)) {
			List<UserInfo> list = resp.getData();
			dataList.clear();
			if (list != null) {
				dataList.addAll(list);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		showTipsMsg("发生错误了, 再试试吧");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the XListView header.
		int pos = position - 1;
		if (pos < 0 || pos >= dataList.size()) {
			return;
		}
		UserInfo user = dataList.get(pos);
		Intent intent = new Intent(this, SelfProfileActivity.class);
		intent.putExtra("self", false);
		intent.putExtra("type", TextUtils.isEmpty(user.getPhone()) ? 1 : 0);
		intent.putExtra("otherUserId", user.getUserId());
		startActivity(intent);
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
}
