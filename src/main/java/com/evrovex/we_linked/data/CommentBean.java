/*
 * Read-only record of one comment: the author's avatar, name and job, the text and its creation
 * time. Nothing here sets the fields, so they come only from the data the object is built from.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A comment on an article or a feed. createTime is in milliseconds.
 */
public class CommentBean implements Serializable {

	private String userAvatar;
	private String userName;
	private String userJob;
	private String content;
	private long createTime;

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserJob() {
		return userJob;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
