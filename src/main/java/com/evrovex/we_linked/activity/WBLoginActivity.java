package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.BaseBean;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ContactManager;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with Weibo. The Weibo token is exchanged at /register/login (weiboId, weiboToken) for
 * the app account. A user whose basic info (name, company, position, city) is incomplete goes on
 * to FillInUserDataActivity, anyone else to the home screen.
 */
public class WBLoginActivity extends BaseActivity implements Response.Listener<NetWorkUserInfo>, Response.ErrorListener {

	private WeiboAuth mWeiboAuth;

	@Override
	public void initView() {
		setContentView(R.layout.activity_wblogin);
		findViewById(R.id.login_button_default).setOnClickListener(this);
		mWeiboAuth = new WeiboAuth(this, AppInfoConstant.APP_KEY, AppInfoConstant.REDIRECT_URL, AppInfoConstant.SCOPE);
	}

	@Override
	public void initData() {
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.login_button_default:
			mWeiboAuth.authorize(new AuthListener());
			break;
		default:
			break;
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			if (token.isSessionValid()) {
				login(token);
			} else {
				showTipsMsg(R.string.weibosdk_demo_access_token_is_empty);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showTipsMsg(e.getMessage());
		}

		@Override
		public void onCancel() {
			showTipsMsg(R.string.weibosdk_demo_toast_auth_canceled);
		}
	}

	private void login(Oauth2AccessToken token) {
		showLoadingBar("正在登录...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("weiboId", token.getUid());
		map.put("weiboToken", token.getToken());
		GsonRequest<NetWorkUserInfo> request = new GsonRequest<NetWorkUserInfo>(Method.POST,
				AppInfoConstant.LOGIN, NetWorkUserInfo.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(NetWorkUserInfo response) {
		hideLoadingbar();
		if (response != null && response.checkNetResult(this)) {
			WeLinkedAccountManager.getInstace().addAccount(response.getData());
			uploadPhoneContacts();
			goNext(response.getData());
		}
	}

	/**
	 * Sends the address book (JSON [{phone, name}] from ContactManager) to the server, which then
	 * tells the add-contacts screen which numbers belong to users.
	 */
	private void uploadPhoneContacts() {
		ContactManager contactManager = ContactManager.getInstance(getApplicationContext());
		contactManager.setListener(new ContactManager.OnOperateContactCompleteListener() {
			@Override
			public void operateContactComplete(int notify, Object json) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", (String) json);
				RequestManager.getRequestQueue().add(new GsonRequest<BaseBean>(Method.POST,
						AppInfoConstant.LOAD_PHONECONTACT, BaseBean.class, null, null, map));
			}
		});
		contactManager.readAllContact(1);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingbar();
		showTipsMsg(R.string.network_error);
	}

	private void goNext(UserInfo user) {
		Intent intent;
		if (TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(user.getCompany())
				|| TextUtils.isEmpty(user.getJobCode()) || TextUtils.isEmpty(user.getCity())) {
			intent = new Intent(this, FillInUserDataActivity.class);
		} else {
			intent = new Intent(this, HomeActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
