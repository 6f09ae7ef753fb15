/*
 * Reply type extending BaseBean whose data is a List of FeedBean, returned as is by getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.FeedBean;

import java.util.List;

/**
 * 用于接收 一页动态
 */
public class NetWorkFeedSource extends BaseBean {

    private List<FeedBean> data;

    public NetWorkFeedSource() {
    }

    public List<FeedBean> getData() {
        return data;
    }
}
