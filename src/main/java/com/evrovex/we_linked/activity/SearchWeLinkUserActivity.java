/*
 * Looks up another user by the numeric id typed into the input field and opens that user's
 * profile. The confirm button checks that the input is digits only, then searchUser posts a
 * profile request and shows a loading bar that is given the request. Both response callbacks close
 * that bar. A success code opens SelfProfileActivity with extras marking whether the found user is
 * the signed-in account, and any other code shows the server message or a network error.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkProfile;
import com.evrovex.we_linked.network.response.NetWorkProfileData;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.HashMap;
import java.util.Map;

public class SearchWeLinkUserActivity extends Activity implements
		View.OnClickListener, Response.Listener<NetWorkProfile>,
		Response.ErrorListener {
	/**
	 * Source of the id that is searched for.
	 */
	private EditText input_phone_edit;
	/**
	 * Created on the first search and reused afterwards, and cancelled by both response callbacks.
	 */
	private LoadingBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchwelink_user);
		initView();
	}

	private void initView() {
		input_phone_edit = (EditText) findViewById(R.id.input_phone_edit);
		findViewById(R.id.backButton).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.bar_title);
		tv.setText(getString(R.string.add_app_contact));
		Button button = (Button) findViewById(R.id.addButton);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.ok));
		
		// Styles the button as bold blue text on a transparent background.
		button.getPaint().setFakeBoldText(true);
		button.setBackgroundColor(getResources().getColor(R.color.transparent));
		button.setTextColor(getResources().getColor(R.color.blue));
		int padding = ImageUtil.dip2px(this, 10);
		// The right padding is 1.5 times the others, so if 10dp converts to 20px the right side
		// gets 30px.
		button.setPadding(padding, padding, (int) (1.5 * padding), padding);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			String otherUserId = input_phone_edit.getText().toString();
			// Only non-empty digit-only input is searched. Anything else shows a toast and sends no
			// request.
			if (!TextUtils.isEmpty(otherUserId) && TextUtils.isDigitsOnly(otherUserId)) {
				searchUser(otherUserId);
			} else {
				Toast.makeText(this, "职脉号只能为数字", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void searchUser(String otherUserId) {
		if (bar == null) {
			bar = new LoadingBar(this);
		}
		bar.setText("正在搜索");

		Map<String, String> map = new HashMap<String, String>();
		map.put("otherUserId", otherUserId);
		GsonRequest<NetWorkProfile> request = new GsonRequest<NetWorkProfile>(
				Request.Method.POST, AppInfoConstant.USER_PROFILE,
				NetWorkProfile.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
		bar.setRequest(request);
		bar.show();

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The bar always exists here, because searchUser creates it before sending the only
		// request that reports to this activity.
		bar.cancel();
		Toast.makeText(this, getString(R.string.network_error),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(NetWorkProfile resp) {
		bar.cancel();
		if (resp != null) {
			String retcode = resp.getRetcode();
			String msg = resp.getMsg();
			// "0" is the only success code, and anything else falls through to the message branch.
			if (retcode.equals("0")) {
				NetWorkProfileData data = resp.getData();
				Intent intent = new Intent(this, SelfProfileActivity.class);
				// Compares the found user's id with the signed-in account's id to decide the
				// "self" extra.
				if (data.getOther().getUserId()
						.equals(WeLinkedAccountManager.getInstace().getAccount()
								.getUserId())) {
					intent.putExtra("self", true);
				} else {
					intent.putExtra("self", false);
				}
				// "type" is 1 when the found profile has no phone number and 0 otherwise.
				if (TextUtils.isEmpty(data.getOther().getPhone())) {
					intent.putExtra("type", 1);
				} else {
					intent.putExtra("type", 0);
				}
				intent.putExtra("bean", data);
				intent.putExtra("otherUserId", data.getOther().getUserId());
				intent.setClass(this, SelfProfileActivity.class);
				startActivity(intent);

			} else {
				// Shows the server's message, or the generic network error text when that message
				// is empty.
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
