/*
 * Code, name and parent code of one table row. parentCode can be set but has no getter here, while
 * code and name can be both set and read.
 */
package com.evrovex.we_linked.data;

/**
 * A row of a code table of mobile_job.db (city_code, industry_code, job_code).
 */
public class DBBaseBean {

	private String code;
	private String name;
	private String parentCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
