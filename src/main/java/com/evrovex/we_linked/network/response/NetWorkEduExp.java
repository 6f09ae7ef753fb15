/*
 * Reply envelope for an education entry returned by the server; the UserEducation object sits in
 * data beside the inherited status fields.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserEducation;

/**
 * 专用于接收 服务器返回的 教育经历
 */
public class NetWorkEduExp extends BaseBean {
    private UserEducation data;

    public NetWorkEduExp() {
    }

    public UserEducation getData() {
        return data;
    }

    public void setData(UserEducation data) {
        this.data = data;
    }
}
