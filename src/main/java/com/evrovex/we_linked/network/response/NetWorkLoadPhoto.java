package com.evrovex.we_linked.network.response;

/**
 * Reply to an avatar upload: the new avatar URL.
 */
public class NetWorkLoadPhoto extends BaseBean {

	private String data;

	public NetWorkLoadPhoto() {
	}

	public String getData() {
		return data;
	}
}
