package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

/**
 * A user record, returned after a change of the account.
 */
public class NetWorkUserInfo extends BaseBean {

	private UserInfo data;

	public NetWorkUserInfo() {
	}

	public UserInfo getData() {
		return data;
	}
}
