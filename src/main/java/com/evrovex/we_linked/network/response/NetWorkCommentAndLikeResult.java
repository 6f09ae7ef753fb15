/*
 * Reply envelope for comment and like requests; data holds a CommentAndLikeBean decoded by Gson,
 * and the status is in the inherited retcode and msg.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.CommentAndLikeBean;

/**
 * 赞 + 评论 的发送 接收
 */
public class NetWorkCommentAndLikeResult extends BaseBean{

    private CommentAndLikeBean data;

    public CommentAndLikeBean getData() {
        return data;
    }

    public void setData(CommentAndLikeBean data) {
        this.data = data;
    }
}
