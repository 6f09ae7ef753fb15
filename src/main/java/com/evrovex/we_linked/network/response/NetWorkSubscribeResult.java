/*
 * Reply type that adds no field or method to BaseBean.
 */
package com.evrovex.we_linked.network.response;

/**
 * 订阅 或 取消订阅 的返回
 */
public class NetWorkSubscribeResult extends BaseBean {

    public NetWorkSubscribeResult() {
    }
}
