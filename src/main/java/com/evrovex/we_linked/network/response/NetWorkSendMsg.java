/*
 * Reply type extending BaseBean with one UnReadMessage in data, read through getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UnReadMessage;

/**
 * 发送消息 返回的消息
 */
public class NetWorkSendMsg extends BaseBean {

    private UnReadMessage data;

    public NetWorkSendMsg() {
    }

    public UnReadMessage getData() {
        return data;
    }
}
