/*
 * Read-only fields of a type 3 or 4 message. identity is a String here, while JobDetails and
 * PublishJob keep it as an int, so comparing it with those needs a conversion.
 */
package com.evrovex.we_linked.data;

/**
 * Content of a job card message (types 3 and 4). Every value is display text.
 */
public class InterpolateMsg {

	private String text;
	private String jobTitle;
	private String jobYear;
	private String companys;
	private String city;
	private String jobSalary;
	private String identity;

	public String getText() {
		return text;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getJobYear() {
		return jobYear;
	}

	public String getCompanys() {
		return companys;
	}

	public String getCity() {
		return city;
	}

	public String getJobSalary() {
		return jobSalary;
	}

	public String getIdentity() {
		return identity;
	}
}
