/*
 * Mutable holder of a recommended person's name, company and job title. Unlike most beans here,
 * every field has a setter, so entries can be built in code as well as parsed.
 */
package com.evrovex.we_linked.data;

/**
 * A person shown in the recommendation list.
 */
public class Contacts {

	private String name;
	private String company;
	private String postTitle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
}
