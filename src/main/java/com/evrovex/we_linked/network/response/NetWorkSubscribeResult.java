package com.evrovex.we_linked.network.response;

/**
 * Reply to a subscribe or an unsubscribe.
 */
public class NetWorkSubscribeResult extends BaseBean {

	public NetWorkSubscribeResult() {
	}
}
