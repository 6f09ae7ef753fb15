/*
 * Holds one article row of a list. The server fills the content fields, while the like and comment
 * counts, the like flag, publishTime and showType have setters so the client can change them after
 * parsing.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * An article of a subscribed source, from the server (JSON keys = field names).
 * showType is set on the client only: 0 article row, 1 date header row.
 */
public class ArticleInfoBean implements Serializable {

	private String id;
	private String title;
	private String image;
	private String via;
	private String content;
	private long publishTime;
	private int likeNum;
	private int commentNum;
	/**
	 * The current user's like flag for this article; its setter lets the client update it in
	 * place.
	 */
	private int hasZan;
	/**
	 * Defaults to 0, so a parsed article is an article row unless the client sets it to 1 for a
	 * date header.
	 */
	private int showType;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getVia() {
		return via;
	}

	public String getContent() {
		return content;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getHasZan() {
		return hasZan;
	}

	public void setHasZan(int hasZan) {
		this.hasZan = hasZan;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
