package com.evrovex.we_linked.network.response;

/**
 * A reply that carries only retcode and msg.
 */
public class NetWorkBaseResponse extends BaseBean {

	public NetWorkBaseResponse() {
	}
}
