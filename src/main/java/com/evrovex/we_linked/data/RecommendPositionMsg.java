/*
 * Read-only content of a type 5 message: its text, the job identity as a String, and the list of
 * friend avatar strings.
 */
package com.evrovex.we_linked.data;

import java.util.List;

/**
 * Content of a job recommendation message (type 5).
 */
public class RecommendPositionMsg {

	private String text;
	private String identity;
	private List<String> friendAvatars;

	public String getText() {
		return text;
	}

	public String getIdentity() {
		return identity;
	}

	public List<String> getFriendAvatars() {
		return friendAvatars;
	}
}
