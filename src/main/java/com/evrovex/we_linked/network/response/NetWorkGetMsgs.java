/*
 * Reply envelope for fetching messages; Gson turns the data array into UnReadMessage items, and
 * the list is null rather than empty when data is missing.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UnReadMessage;

import java.util.List;

/**
 * 专门用于接收 获取消息 的返回
 */
public class NetWorkGetMsgs extends BaseBean {
    private List<UnReadMessage> data;

    public NetWorkGetMsgs() {
    }

    public List<UnReadMessage> getData() {
        return data;
    }

    public void setData(List<UnReadMessage> data) {
        this.data = data;
    }
}
