/*
 * Holds only the text of a plain or system message, read from the message's content JSON.
 */
package com.evrovex.we_linked.data;

/**
 * Content of a plain or a system message (types 1 and 2): {"text": ...}.
 */
public class CommonMsg {

	private String text;

	public String getText() {
		return text;
	}
}
