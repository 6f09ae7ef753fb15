/*
 * A tag's text and its selection flag. The text is fixed by the only constructor, while the flag
 * can be toggled. Because there is no no-argument constructor, SQLiteUtils.readRow cannot build
 * this class.
 */
package com.evrovex.we_linked.data;

/**
 * A tag of the tag editor; flag 1 means selected.
 */
public class LabelBean {

	private String label;
	private int flag;

	public LabelBean(String label, int flag) {
		this.label = label;
		this.flag = flag;
	}

	public String getLabel() {
		return label;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
