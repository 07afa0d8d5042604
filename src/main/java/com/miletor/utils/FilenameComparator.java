/*
 * Orders strings alphabetically regardless of case, so "b.txt" and "B.TXT" compare equal.
 */
package com.miletor.utils;

import java.util.Comparator;

public class FilenameComparator implements Comparator<String> {

	@Override
	public int compare(String filename1, String filename2) {
		return filename1.compareToIgnoreCase(filename2);
	}
}
