/*
 * Reply type extending BaseBean with one CommentBean in data, read through getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.CommentBean;

/**
 * 发表评论 返回的评论
 */
public class NetWorkCommentResult extends BaseBean {

    private CommentBean data;

    public NetWorkCommentResult() {
    }

    public CommentBean getData() {
        return data;
    }
}
