package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.CommentBean;

/**
 * Reply to a comment: the comment as saved.
 */
public class NetWorkCommentResult extends BaseBean {

	private CommentBean data;

	public NetWorkCommentResult() {
	}

	public CommentBean getData() {
		return data;
	}
}
