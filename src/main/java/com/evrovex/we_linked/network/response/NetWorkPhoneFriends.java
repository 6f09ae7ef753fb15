package com.evrovex.we_linked.network.response;

import java.util.HashMap;

/**
 * The phone numbers of the address book that belong to app users: phone to userId.
 */
public class NetWorkPhoneFriends extends BaseBean {

	private HashMap<String, String> data;

	public NetWorkPhoneFriends() {
	}

	public HashMap<String, String> getData() {
		return data;
	}
}
