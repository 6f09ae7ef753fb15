/*
 * Details of one job. The poster's id, name, avatar, company and mail and the past flag are
 * read-only. The company, the industry, job and location codes, the levels, experience, education
 * and description all have setters, so those parts can be changed after parsing.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;
import java.util.List;

/**
 * Full details of a published job. Levels are 1-based; past is 1 when the job has expired.
 */
public class JobDetails implements Serializable {

	/**
	 * An integer job id, the same kind of key that PublishJob uses for its identity.
	 */
	private int identity;
	private int past;
	private String poster;
	private String posterId;
	private String posterAvatar;
	private String posterCompany;
	private String posterMail;
	private String company;
	private String industryId;
	private String jobCode;
	private String locationCode;
	/**
	 * salaryLevel and jobLevel start at 1, so 0 is the unset default of a freshly built bean.
	 */
	private int salaryLevel;
	private int jobLevel;
	private int howLong;
	private int education;
	private String describes;
	/**
	 * This has only a getter. When a parsed bean's data lacks the key, the list stays null, so it
	 * may be null when read.
	 */
	private List<String> friendAvatars;

	public int getIdentity() {
		return identity;
	}

	public int getPast() {
		return past;
	}

	public String getPoster() {
		return poster;
	}

	public String getPosterId() {
		return posterId;
	}

	public String getPosterAvatar() {
		return posterAvatar;
	}

	public String getPosterCompany() {
		return posterCompany;
	}

	public String getPosterMail() {
		return posterMail;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIndustryId() {
		return industryId;
	}

	public void setIndustryId(String industryId) {
		this.industryId = industryId;
	}

	public String getJobCode() {
		return jobCode;
	}

	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public int getSalaryLevel() {
		return salaryLevel;
	}

	public void setSalaryLevel(int salaryLevel) {
		this.salaryLevel = salaryLevel;
	}

	public int getJobLevel() {
		return jobLevel;
	}

	public void setJobLevel(int jobLevel) {
		this.jobLevel = jobLevel;
	}

	public int getHowLong() {
		return howLong;
	}

	public void setHowLong(int howLong) {
		this.howLong = howLong;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public List<String> getFriendAvatars() {
		return friendAvatars;
	}
}
