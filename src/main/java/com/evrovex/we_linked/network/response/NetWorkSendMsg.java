package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UnReadMessage;

/**
 * Reply to a sent message: the message as saved.
 */
public class NetWorkSendMsg extends BaseBean {

	private UnReadMessage data;

	public NetWorkSendMsg() {
	}

	public UnReadMessage getData() {
		return data;
	}
}
