/*
 * Reply type that adds no field or method to BaseBean, for calls answered by status only.
 */
package com.evrovex.we_linked.network.response;

/**
 * 只有 retcode 和 msg 的返回
 */
public class NetWorkBaseResponse extends BaseBean {

    public NetWorkBaseResponse() {
    }
}
