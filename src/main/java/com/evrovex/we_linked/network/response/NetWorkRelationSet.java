/*
 * Reply envelope for the contact and meeting status list; Gson decodes the data array into
 * ContactSet items, and data is null when the field is absent.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.ContactSet;

import java.util.List;

/**
 * 用于接收 联系见面情况 列表
 */
public class NetWorkRelationSet extends BaseBean {

    private List<ContactSet> data;

    public NetWorkRelationSet() {
    }

    public List<ContactSet> getData() {
        return data;
    }

    public void setData(List<ContactSet> data) {
        this.data = data;
    }
}
