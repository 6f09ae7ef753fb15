package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * A list of users: the friends, or the Weibo friends.
 */
public class NetWorkGetAppContact extends BaseBean {

	private List<UserInfo> data;

	public NetWorkGetAppContact() {
	}

	public List<UserInfo> getData() {
		return data;
	}
}
