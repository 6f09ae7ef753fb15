/*
 * Reply type that adds no field or method to BaseBean.
 */
package com.evrovex.we_linked.network.response;

/**
 * 赞 或 分享 的返回
 */
public class NetWorkLikeResult extends BaseBean {

    public NetWorkLikeResult() {
    }
}
