/*
 * Reply envelope for the list of published jobs; Gson decodes the data array into PublishJob
 * items, and data is null if the field is absent.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.PublishJob;

import java.util.List;

/**
 * 请求发布的职位列表
 */
public class NetWorkPublishJob extends BaseBean{

    private List<PublishJob> data;

    public NetWorkPublishJob() {
    }

    public List<PublishJob> getData() {
        return data;
    }

    public void setData(List<PublishJob> data) {
        this.data = data;
    }
}
