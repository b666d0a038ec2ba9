/*
 * Pulls one field out of a separated line without splitting the whole line.
 */
package com.velritix.basiccore;

final class CsvUtil {

	private CsvUtil() {
	}

	/**
	 * Returns field n (from 0) of text split at separator, or "" when there is no such field.
	 */
	static String getField(String text, int n, char separator) {
		int start = 0;
		for (int i = 0; i < n; i++) {
			// indexOf gives -1 when the separators run out, which makes start 0: field 2 of "a,b"
			// returns "".
			start = text.indexOf(separator, start) + 1;
			if (start == 0)
				return "";
		}
		int end = text.indexOf(separator, start);
		return (end < 0) ? text.substring(start) : text.substring(start, end);
	}
}
