/*
 * Shows and changes whether the user's phone number is hidden (1) or visible (0). The value is
 * cached in shared preferences under PRIVACY_PHONE_KEY, with 1 as the default. Each tap updates
 * the checkmarks and the cache at once, then posts phoneStatus to the server. savedPrivacy holds
 * the last value the server accepted and is restored when the request fails or is rejected.
 */
package com.evrovex.we_linked.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends BaseActivity implements Response.Listener<NetWorkUserInfo>, Response.ErrorListener {
	
	/**
	 * spfName is not read in this class; preferences go through SharedPreferencesUtil.
	 */
	public static final String spfName = "we_link_sp";
	public static final String PRIVACY_PHONE_KEY = "privacy_phone";
	
	private int privacy = 1;
	// 服务器已确认的设置, 修改失败时恢复
	private int savedPrivacy = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_privacy);
		
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.privacy_phone);

		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);
		
		findViewById(R.id.invisible_block).setOnClickListener(this);
		findViewById(R.id.visible_block).setOnClickListener(this);
	}

	@Override
	public void initData() {
		privacy = SharedPreferencesUtil.getIntVal(PRIVACY_PHONE_KEY, 1);
		// The cached value is taken as confirmed, so a later failure falls back to it.
		savedPrivacy = privacy;
		changePrivacySetting(privacy);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
			
		case R.id.invisible_block:
			JSONObject hideJson = new JSONObject();
			// The choice is applied and saved locally at click time; a failed reply restores the
			// last one the server accepted.
			changePrivacySetting(1);
			try {
				hideJson.put("phoneStatus", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateProfile(hideJson.toString());
			break;
		case R.id.visible_block:
			JSONObject showJson = new JSONObject();
			try {
				// Sent before the UI change, but the reply is delivered later, so the outcome is
				// the same as in the hidden branch.
				showJson.put("phoneStatus", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateProfile(showJson.toString());
			changePrivacySetting(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Any value other than 1 is shown as visible. Every call, including a restore, writes the
	 * value back to preferences.
	 */
	private void changePrivacySetting(int value) {
		if(value == 1) {
			findViewById(R.id.invisible_img).setVisibility(View.VISIBLE);
			findViewById(R.id.visible_img).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.invisible_img).setVisibility(View.INVISIBLE);
			findViewById(R.id.visible_img).setVisibility(View.VISIBLE);
		}
		privacy = value;
		savePrivacySetting();
	}

	private void savePrivacySetting() {
		SharedPreferencesUtil.saveIntVal(PRIVACY_PHONE_KEY, privacy);
	}
	
	/**
	 * The whole JSON text travels as a single form field named "json".
	 */
	private void updateProfile(String profileString) {
		showProgressBar(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", profileString);
		GsonRequest<NetWorkUserInfo> request = new GsonRequest<NetWorkUserInfo>(Method.POST, AppInfoConstant.UPDATE_USER_INFO, NetWorkUserInfo.class, this, this, params);
		RequestManager.getRequestQueue().add(request);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		changePrivacySetting(savedPrivacy);
		showTipsMsg(R.string.network_error);
	}

	@Override
	public void onResponse(NetWorkUserInfo response) {
		showProgressBar(false);
		if(response != null && response.checkNetResult(this)) {
			// Promotes the applied choice to confirmed, so later failures restore to it.
			savedPrivacy = privacy;
			Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
		} else {
			changePrivacySetting(savedPrivacy);
		}
	}
}
