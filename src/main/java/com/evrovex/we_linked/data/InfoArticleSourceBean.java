/*
 * A source's id, title and image, plus a subscribe flag that the client can flip with
 * setIsSubscribe. The id can also be set by hand.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A subscription source (or a category of sources). Also the table InfoArticleSourceBean (key id).
 */
public class InfoArticleSourceBean implements Serializable {

	private String id;
	private String title;
	private String img;
	private int isSubscribe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public int getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(int isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
}
