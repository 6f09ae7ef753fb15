/*
 * Maps between list rows and alphabet sections by comparing, ignoring case, the first character of
 * each row's index string with the section's one-letter string. Lookups scan linearly, so they
 * rely on the array being sorted in the alphabet's order.
 */
package com.evrovex.we_linked.utils;

import android.widget.SectionIndexer;

/**
 * An AlphabetIndexer over a String array instead of a cursor column. The array holds one index
 * string per list row (sorted like the alphabet); each character of the alphabet is a section.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

	private String[] mArray;
	private String[] mAlphabetArray;

	public StringArrayAlphabetIndexer(String[] array, String alphabet) {
		mArray = array;
		mAlphabetArray = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++) {
			mAlphabetArray[i] = Character.toString(alphabet.charAt(i));
		}
	}

	@Override
	public Object[] getSections() {
		return mAlphabetArray;
	}

	/**
	 * The first row whose index letter is at or after the section's letter; the row count if
	 * there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Section 0 and below always map to the first row.
		if (section <= 0) {
			return 0;
		}
		if (section >= mAlphabetArray.length) {
			section = mAlphabetArray.length - 1;
		}
		String letter = mAlphabetArray[section];
		// For example, with rows A, A, C and section B, the first row not before B is index 2.
		for (int i = 0; i < mArray.length; i++) {
			if (compare(mArray[i], letter) >= 0) {
				return i;
			}
		}
		return mArray.length;
	}

	/**
	 * The section of the row's index letter; section 0 for a letter outside the alphabet.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mAlphabetArray.length; i++) {
			// An exact first-character match is needed; a row with no matching section falls to 0.
			if (compare(mArray[position], mAlphabetArray[i]) == 0) {
				return i;
			}
		}
		return 0;
	}

	private int compare(String word, String letter) {
		// Null or empty strings compare as a space, which sorts before letters and before '#'.
		String first = (word == null || word.length() == 0) ? " " : word.substring(0, 1);
		return first.compareToIgnoreCase(letter);
	}
}
