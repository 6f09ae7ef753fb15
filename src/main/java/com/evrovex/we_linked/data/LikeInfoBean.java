/*
 * Read-only record of one liker's id, avatar, name, company and job. There are no setters, so
 * every field comes from the data the object is built from.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A user who liked an article or a feed.
 */
public class LikeInfoBean implements Serializable {

	private String userId;
	private String userAvatar;
	private String userName;
	private String userCompany;
	private String userJob;

	public String getUserId() {
		return userId;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserJob() {
		return userJob;
	}
}
