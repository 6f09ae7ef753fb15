/*
 * Reply type extending BaseBean with one FeedBean in data, read through getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.FeedBean;

/**
 * 发布动态 返回的动态
 */
public class NetWorkFeedBean extends BaseBean {

    private FeedBean data;

    public NetWorkFeedBean() {
    }

    public FeedBean getData() {
        return data;
    }
}
