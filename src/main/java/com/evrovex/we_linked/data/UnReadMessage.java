/*
 * One chat message as received and as stored: the owner, the other user's id, name and avatar, the
 * typed content and its time, and the sender, status and unread flags.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A chat message. msgType: 1 text, 2 system, 3 and 4 InterpolateMsg, 5 RecommendPositionMsg;
 * content holds the JSON of that type. isSender is 1 when the other user sent it. Also the table
 * UnReadMessage (whose _id and accountId columns are added by the table).
 */
public class UnReadMessage implements Serializable {

	private int id;
	private String userId;
	private String otherUserId;
	private String otherName;
	private String otherAvatar;
	/**
	 * Raw JSON that is parsed into CommonMsg, InterpolateMsg or RecommendPositionMsg according to
	 * msgType. It is kept as a string, so SQLiteUtils stores it as text.
	 */
	private String content;
	private int msgType;
	private long createTime;
	/**
	 * A formatted time string kept alongside createTime. It has no setter, so it comes only from
	 * the received data.
	 */
	private String time;
	private int isSender;
	private int status;
	/**
	 * A settable unread flag, which SQLiteUtils.queryUnreadMessage can count through a where
	 * clause on this column.
	 */
	private int unread;

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getOtherAvatar() {
		return otherAvatar;
	}

	public void setOtherAvatar(String otherAvatar) {
		this.otherAvatar = otherAvatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTime() {
		return time;
	}

	public int getIsSender() {
		return isSender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
