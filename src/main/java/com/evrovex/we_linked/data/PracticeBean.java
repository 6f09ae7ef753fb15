/*
 * One work experience entry that the user can edit. The company, job code, description and year
 * range all have setters, but id has none, so a new entry keeps a null id until it is built again
 * from the server's data.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * A work experience entry; id is null until the server has saved it. year is e.g. "2010-2013".
 */
public class PracticeBean implements Serializable {

	private String id;
	private String companyName;
	private String jobCode;
	private String jobDesc;
	private String year;

	public String getId() {
		return id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getJobCode() {
		return jobCode;
	}

	public void setJobCode(String jobCode) {
		this.jobCode = jobCode;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
