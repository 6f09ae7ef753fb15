package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.FeedBean;

/**
 * Reply to a new post: the feed entry as saved.
 */
public class NetWorkFeedBean extends BaseBean {

	private FeedBean data;

	public NetWorkFeedBean() {
	}

	public FeedBean getData() {
		return data;
	}
}
