/*
 * Reply envelope for a work experience entry returned by the server, held as a PracticeBean in
 * data next to the inherited status fields.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.PracticeBean;

/**
 * 专用于接收 服务区返回的 工作经历
 */
public class NetWorkWorkExp extends BaseBean{

    private PracticeBean  data;

    public NetWorkWorkExp() {

    }

    public PracticeBean getData() {
        return data;
    }

    public void setData(PracticeBean data) {
        this.data = data;
    }
}
