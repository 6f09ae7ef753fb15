package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * The friends that can be asked for a recommendation.
 */
public class NetWorkReferee extends BaseBean {

	private List<UserInfo> data;

	public NetWorkReferee() {
	}

	public List<UserInfo> getData() {
		return data;
	}
}
