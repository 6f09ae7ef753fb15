/*
 * Profile of one user, used for the logged-in account and for friends and contacts. Most profile
 * fields are read-only here; only the id, name, avatar, email, tags and selFlag have setters.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A user: the account itself, a friend or a contact. Codes (jobCode, city, industryId) index
 * mobile_job.db; levels are 1-based. Also the tables account_manager, contact_table and weibo_contact (key userId).
 */
public class UserInfo implements Serializable {

	/**
	 * The key in all three tables, so storing a user whose userId already exists replaces the
	 * stored row.
	 */
	private String userId;
	private String token;
	private String name;
	private String avatar;
	private String weiboId;
	private String weiboName;
	private String company;
	private String job;
	/**
	 * jobCode and city are codes into mobile_job.db. SQLiteUtils.queryPostion uses jobCode when it
	 * is set and falls back to the free-text job when it is empty.
	 */
	private String jobCode;
	private String city;
	private String industryId;
	/**
	 * jobLevel, jobYear, jobSalary and education are ints. Because levels start at 1, 0 is the
	 * default of a profile that has not been filled in.
	 */
	private int jobLevel;
	private int jobYear;
	private int jobSalary;
	private int education;
	private String phone;
	private int phoneStatus;
	private String email;
	/**
	 * A single String stored as text, so several tags have to share this one value.
	 */
	private String tags;
	private String firstChar;
	private int friendType;
	private String descriptions;
	private int selFlag;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public String getCompany() {
		return company;
	}

	public String getJob() {
		return job;
	}

	public String getJobCode() {
		return jobCode;
	}

	public String getCity() {
		return city;
	}

	public String getIndustryId() {
		return industryId;
	}

	public int getJobLevel() {
		return jobLevel;
	}

	public int getJobYear() {
		return jobYear;
	}

	public int getJobSalary() {
		return jobSalary;
	}

	public int getEducation() {
		return education;
	}

	public String getPhone() {
		return phone;
	}

	public int getPhoneStatus() {
		return phoneStatus;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public int getFriendType() {
		return friendType;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public int getSelFlag() {
		return selFlag;
	}

	public void setSelFlag(int selFlag) {
		this.selFlag = selFlag;
	}
}
