/*
 * Carries one feed entry as received and as cached: who posted it, its type, text and target, and
 * its like and comment state. Only the like and comment fields have setters, so a list can show a
 * new like or comment without reloading the entry.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of the feed. targetContent holds the JSON of its target: an ArticleInfoBean (feedType 1),
 * a PublishJob (2), a FeedOriginalBean (3) or a list of UserInfo (5). createTime is in milliseconds.
 * Also the table FeedBean (key id).
 */
public class FeedBean implements Serializable {

	/**
	 * The table key, so inserting a FeedBean whose id already exists replaces the whole stored
	 * row.
	 */
	private String id;
	private String autoId;
	private long createTime;
	private int feedType;
	private int contentType;
	private String content;
	private String userContent;
	private String feedUser;
	private String userId;
	private String userName;
	private String userAvatar;
	private String userCompany;
	private String userJob;
	private String targetId;
	/**
	 * Kept as a raw JSON string, so SQLiteUtils stores it as plain text and each reader parses it
	 * according to feedType.
	 */
	private String targetContent;
	private int hasZan;
	private int zanUserNum;
	private String zanUser;
	private int commentUserNum;
	/**
	 * This is not a String or a primitive, so SQLiteUtils writes it as Gson JSON bytes. readRow
	 * turns it back into a List of CommentBean by using the field's generic type.
	 */
	private List<CommentBean> comments;

	public String getId() {
		return id;
	}

	public String getAutoId() {
		return autoId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getFeedType() {
		return feedType;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public String getUserContent() {
		return userContent;
	}

	public String getFeedUser() {
		return feedUser;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserJob() {
		return userJob;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetContent() {
		return targetContent;
	}

	public int getHasZan() {
		return hasZan;
	}

	public void setHasZan(int hasZan) {
		this.hasZan = hasZan;
	}

	public int getZanUserNum() {
		return zanUserNum;
	}

	public void setZanUserNum(int zanUserNum) {
		this.zanUserNum = zanUserNum;
	}

	public String getZanUser() {
		return zanUser;
	}

	public void setZanUser(String zanUser) {
		this.zanUser = zanUser;
	}

	public int getCommentUserNum() {
		return commentUserNum;
	}

	public void setCommentUserNum(int commentUserNum) {
		this.commentUserNum = commentUserNum;
	}

	public List<CommentBean> getComments() {
		return comments;
	}
}
