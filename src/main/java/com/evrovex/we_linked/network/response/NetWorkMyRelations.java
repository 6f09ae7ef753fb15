package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * A list of users: relations, search results or friend requests.
 */
public class NetWorkMyRelations extends BaseBean {

	private List<UserInfo> data;

	public NetWorkMyRelations() {
	}

	public List<UserInfo> getData() {
		return data;
	}
}
