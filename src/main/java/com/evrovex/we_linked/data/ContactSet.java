/*
 * Read-only group title and friend count, which ContactSetAdapter shows as the two columns of a
 * row.
 */
package com.evrovex.we_linked.data;

/**
 * One group of the friends: a company or a job title, and how many friends it holds.
 */
public class ContactSet {

	private String title;
	private int count;

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}
}
