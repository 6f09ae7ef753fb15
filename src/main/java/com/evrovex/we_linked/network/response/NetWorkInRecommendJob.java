/*
 * Reply envelope for one in-site recommended job's details, carried in data as an InRecommendJob
 * beside retcode and msg.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.InRecommendJob;

/**
 * 接收 站内推荐的 岗位详情
 */
public class NetWorkInRecommendJob extends BaseBean{

    private InRecommendJob data;

    public NetWorkInRecommendJob() {
    }

    public InRecommendJob getData() {
        return data;
    }

    public void setData(InRecommendJob data) {
        this.data = data;
    }
}
