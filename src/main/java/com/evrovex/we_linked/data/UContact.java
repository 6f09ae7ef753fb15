/*
 * One address-book person with a growing list of numbers. addPhoneNo appends each number, and
 * getPhoneNumber returns the first one added. isSelect records the contact's state in the invite
 * list.
 */
package com.evrovex.we_linked.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book, with all its numbers. isSelect: 0 invite by SMS,
 * 1 app user (add as friend), 2 done.
 */
public class UContact {

	private long id;
	private long photoId;
	private String name;
	private String firstChar;
	private String sortKey;
	/**
	 * Stays null until the first addPhoneNo, so getPhoneNo returns null for a contact with no
	 * numbers.
	 */
	private List<String> phoneNo;
	private int isSelect;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public List<String> getPhoneNo() {
		return phoneNo;
	}

	/**
	 * Adds a number to the contact's numbers.
	 */
	public void addPhoneNo(String number) {
		if (phoneNo == null) {
			phoneNo = new ArrayList<String>();
		}
		// Duplicates are kept, so adding the same number twice stores it twice.
		phoneNo.add(number);
	}

	/**
	 * The first number, or null when the contact has none.
	 */
	public String getPhoneNumber() {
		if (phoneNo == null || phoneNo.isEmpty()) {
			return null;
		}
		return phoneNo.get(0);
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}
