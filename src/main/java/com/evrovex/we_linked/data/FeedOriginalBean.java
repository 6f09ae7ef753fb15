/*
 * Holds only the id and image of the original post that a feedType 3 entry points to.
 */
package com.evrovex.we_linked.data;

/**
 * Target of an original feed (feedType 3), parsed from FeedBean.targetContent.
 */
public class FeedOriginalBean {

	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
