/*
 * Reply envelope returned after publishing a job; the server's PublishJob record is decoded into
 * data beside the inherited retcode and msg.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.PublishJob;

/**
 * 发布岗位 返回的数据
 */
public class NetWorkPublishJobSucc extends BaseBean {

    private PublishJob data;

    public NetWorkPublishJobSucc() {
    }

    public PublishJob getData() {
        return data;
    }

    public void setData(PublishJob data) {
        this.data = data;
    }
}
