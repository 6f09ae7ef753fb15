/*
 * One education entry that the user can edit. School, department, level, level description and
 * year range have setters, but id does not, so a new entry keeps a null id.
 */
package com.evrovex.we_linked.data;

import java.io.Serializable;

/**
 * An education entry; id is null until the server has saved it. education is a 1-based level.
 */
public class UserEducation implements Serializable {

	private String id;
	private String school;
	private String department;
	private int education;
	/**
	 * Text form of the education level, kept beside the numeric value. The two have separate
	 * setters, so changing one does not update the other.
	 */
	private String educationDesc;
	private String year;

	public String getId() {
		return id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public String getEducationDesc() {
		return educationDesc;
	}

	public void setEducationDesc(String educationDesc) {
		this.educationDesc = educationDesc;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
