/*
 * One job as shown in lists and cached locally. The poster fields are read-only, and the company,
 * codes and salary can be read and set. Level, experience, education and description can only be
 * set here.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A published job as listed. Levels are 1-based. Also the tables job_contact_tab and job_company_tab
 * (key identity).
 */
public class PublishJob implements Serializable {

	/**
	 * The table key, so storing a job with the same identity replaces its row instead of adding a
	 * second one.
	 */
	private int identity;
	private String posterId;
	private String poster;
	private String posterImg;
	private String company;
	private String industryId;
	private String jobCode;
	private String locationCode;
	private int salaryLevel;
	private int jobLevel;
	private int howLong;
	private int education;
	/**
	 * SQLiteUtils reads fields directly through reflection, so fields without getters, like this
	 * one, are still written to the tables.
	 */
	private String describes;

	public int getIdentity() {
		return identity;
	}

	public String getPosterId() {
		return posterId;
	}

	public String getPoster() {
		return poster;
	}

	public String getPosterImg() {
		return posterImg;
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

	public void setJobLevel(int jobLevel) {
		this.jobLevel = jobLevel;
	}

	public void setHowLong(int howLong) {
		this.howLong = howLong;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}
}
