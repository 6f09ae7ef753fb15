/*
 * Read-only record of one internal recommendation: who posted it, the wanted companies, the target
 * industry, job and city codes, and the seeker's current company, job, level, experience and
 * education.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * An internal recommendation: a person looking for a job, with up to three wanted companies.
 * Levels are 1-based.
 */
public class InRecommendJob implements Serializable {

	/**
	 * An integer id for the recommendation, unlike the String ids of most beans here.
	 */
	private int identity;
	private String poster;
	/**
	 * company1 to company3 are separate fields, so a second or third choice that the data leaves
	 * out stays null.
	 */
	private String company1;
	private String company2;
	private String company3;
	private String industryId;
	private String jobCode;
	private String locationCode;
	private String currentCompany;
	private String currentJob;
	private int currentLevel;
	private int howLong;
	private int education;
	private String descriptions;

	public int getIdentity() {
		return identity;
	}

	public String getPoster() {
		return poster;
	}

	public String getCompany1() {
		return company1;
	}

	public String getCompany2() {
		return company2;
	}

	public String getCompany3() {
		return company3;
	}

	public String getIndustryId() {
		return industryId;
	}

	public String getJobCode() {
		return jobCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getCurrentCompany() {
		return currentCompany;
	}

	public String getCurrentJob() {
		return currentJob;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public int getHowLong() {
		return howLong;
	}

	public int getEducation() {
		return education;
	}

	public String getDescriptions() {
		return descriptions;
	}
}
