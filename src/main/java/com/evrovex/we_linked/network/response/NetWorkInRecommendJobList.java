/*
 * Reply envelope for the list of in-site recommended jobs; Gson fills data from a JSON array and
 * leaves it null if the field is absent.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.InRecommendJob;

import java.util.List;

/**
 * 接收 站内推荐的 岗位列表
 */
public class NetWorkInRecommendJobList extends BaseBean{

    private List<InRecommendJob> data;

    public NetWorkInRecommendJobList() {
    }

    public List<InRecommendJob> getData() {
        return data;
    }

    public void setData(List<InRecommendJob> data) {
        this.data = data;
    }
}
