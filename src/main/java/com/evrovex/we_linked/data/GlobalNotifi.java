/*
 * Four unread counters, one per badge. Each has a getter and a setter, so one count can be changed
 * in place while the others stay as they are.
 */
package com.evrovex.we_linked.data;

/**
 * Unread counters shown as badges: messages, friends, new friend requests and feeds.
 */
public class GlobalNotifi {

	private int msg;
	private int friends;
	private int newfriend;
	private int feeds;

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public int getNewfriend() {
		return newfriend;
	}

	public void setNewfriend(int newfriend) {
		this.newfriend = newfriend;
	}

	public int getFeeds() {
		return feeds;
	}

	public void setFeeds(int feeds) {
		this.feeds = feeds;
	}
}
