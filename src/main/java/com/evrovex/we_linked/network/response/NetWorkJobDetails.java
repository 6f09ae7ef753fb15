/*
 * Reply envelope for a job's details, decoded by Gson into the JobDetails object held in data
 * beside the status fields.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.JobDetails;

/**
 * 接收 职位的详情
 */
public class NetWorkJobDetails extends BaseBean{

    private JobDetails data;

    public NetWorkJobDetails() {
    }

    public JobDetails getData() {
        return data;
    }

    public void setData(JobDetails data) {
        this.data = data;
    }
}
