package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.FeedBean;

import java.util.List;

/**
 * A page of the feed.
 */
public class NetWorkFeedSource extends BaseBean {

	private List<FeedBean> data;

	public NetWorkFeedSource() {
	}

	public List<FeedBean> getData() {
		return data;
	}
}
