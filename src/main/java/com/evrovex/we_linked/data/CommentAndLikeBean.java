/*
 * Pairs the comments and the likes (zans) of one target. There are no setters, so both lists are
 * set only when the object is built from data.
 */
package com.evrovex.we_linked.data;

import java.util.List;

/**
 * The comments and the likes of an article or a feed.
 */
public class CommentAndLikeBean {

	private List<CommentBean> comments;
	private List<LikeInfoBean> zans;

	public List<CommentBean> getComments() {
		return comments;
	}

	public List<LikeInfoBean> getZans() {
		return zans;
	}
}
