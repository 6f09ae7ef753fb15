package com.evrovex.we_linked.network.response;

/**
 * Reply to a like or a share.
 */
public class NetWorkLikeResult extends BaseBean {

	public NetWorkLikeResult() {
	}
}
