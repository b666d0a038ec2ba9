/*
 * Writes and reads tab-separated text tokens for saved variables. The static append methods add
 * one value's text to a StringBuilder. An instance wraps a builder and reads it front to back,
 * with pos at the start of the next token. Arrays are written as a count followed by that many
 * elements, and each read consumes one token, so reads must follow the order of the appends.
 */
package com.velritix.basiccore;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class SaveStream {
int pos;
int tokenEnd;
StringBuilder buffer;

public SaveStream(StringBuilder sb) {
	this.pos = 0;
	this.tokenEnd = 0;
	this.buffer = sb;
}

/**
 * Compares char by char on UTF-16 code units, then by length. So "ab" against "abc" gives 2 - 3 =
 * -1, and "b" against "a" gives 1.
 */
public static int compare(StringBuilder first, StringBuilder second) {
	int minLength = first.length() < second.length() ? first.length() : second.length();

	char firstChar;
	char secondChar;
	for (int index = 0; index < minLength; ++index) {
		firstChar = first.charAt(index);
		secondChar = second.charAt(index);
		if (firstChar != secondChar) {
			return firstChar - secondChar;
		}
	}

	return first.length() - second.length();
}

public static StringBuilder appendDouble(StringBuilder sb, double value) {
	// Integral values are written without a fraction, so 3.0 gives "3". 1e20 casts to
	// Long.MAX_VALUE and compares unequal, so it goes through appendCompactNumber and "1.0E20"
	// becomes "1E20".
	if ((double)((long)value) == value)
		sb.append(Long.toString((long)value));
	else
		appendCompactNumber(sb, Double.toString(value));
	return sb;
}

public static StringBuilder appendFloat(StringBuilder sb, float value) {
	appendCompactNumber(sb, Float.toString(value));
	return sb;
}

public static StringBuilder appendInt(StringBuilder sb, int value) {
	sb.append(Integer.toString(value));
	return sb;
}

public static StringBuilder appendLong(StringBuilder sb, long value) {
	sb.append(Long.toString(value));
	return sb;
}

// Appends a number's text with trailing zeros (and a bare decimal point) of the mantissa removed.
private static StringBuilder appendCompactNumber(StringBuilder sb,String text) {
	if (sb == null) {
		sb = new StringBuilder();
	}

	if (text.length() < 2) {
		sb.append(text);
	} else {
		String exponent = "";
		// The exponent is split off so that only the mantissa loses zeros: "1.0E10" becomes
		// "1E10".
		int expIndex = text.indexOf('e');
		if (expIndex == -1) {
			expIndex = text.indexOf('E');
		}

		if (expIndex > 1) {
			exponent = text.substring(expIndex);
			text = text.substring(0, expIndex);
		}

		int end;
		// The loop stops at index 0, so at least one char always remains.
		for (end = text.length() - 1; end > 0 && text.charAt(end) == '0'; --end) {
			;
		}

		if (end > 0) {
			// A point or comma left bare is dropped, so "2.50" becomes "2.5" and "2.0" becomes "2".
			if (text.charAt(end) == '.' || text.charAt(end) == ',') {
				--end;
			}

			text = text.substring(0, end + 1);
		}

		sb.append(text);
		sb.append(exponent);
	}

	return sb;
}


public static StringBuilder appendBoolean(StringBuilder sb, boolean value) {
	// Booleans are stored as "1" or "0", and readBoolean treats any token other than "1" as false.
	sb.append(value ? "1" : "0");
	return sb;
}

public static StringBuilder appendIntArray(StringBuilder sb, int[] array) {
	sb = sb != null ? sb : new StringBuilder();
	// A null array appends nothing, not even a count.
	if (array != null) {
		appendInt(sb, array.length);
		for (int value : array) {
			sb.append('\t');
			appendInt(sb, value);
		}
	}

	return sb;
}

public static StringBuilder appendStringArray(StringBuilder sb, String[] array) {
	sb = sb != null ? sb : new StringBuilder();
	if (array != null) {
		appendInt(sb, array.length);
		for (String s : array) {
			try {
				sb.append('\t');
				// Strings are URL-encoded, so a tab inside an element cannot split it into two
				// tokens. An element never set is saved as "".
				sb.append(URLEncoder.encode(s == null ? "" : s, "UTF-8"));
			} catch (Exception ex) {
				Run.error(ErrorCode.ERR_SAVECODEFORMATERROR, ex.getMessage());
			} catch (Error err) {
				Run.error(ErrorCode.ERR_OUTOFMEMORY);
			}
		}
	}
	return sb;
}

public final boolean atEnd() {
	// True when pos is outside the buffer or sits on a tab, so no token text starts at pos.
	return this.pos < 0 || this.pos >= this.buffer.length() || this.buffer.charAt(this.pos) == '\t';
}

public final String readToken() {
	String readString = "";
	// Past the end, or in an empty buffer, the result is "" and pos stays put. Two adjacent tabs
	// give an empty token. With no later tab, the token runs to the end and pos moves to the
	// buffer length.
	if (buffer.length() > 0 && this.pos < this.buffer.length()) {
		this.tokenEnd = this.buffer.indexOf("\t", this.pos);
		if (this.tokenEnd < 0) {
			readString = this.buffer.substring(this.pos, this.buffer.length());
			this.pos = this.buffer.length();
		} else {
			readString = this.buffer.substring(this.pos, this.tokenEnd);
			this.pos = this.tokenEnd + 1;
		}
	}
	return readString;
}

public final boolean readBoolean() {
	return this.readToken().equals("1");
}



public final int readInt() {
	// A token that does not parse is still consumed, and 0 is returned with no error reported.
	// readLong, readFloat and readDouble follow the same rule.
	int readInt = 0;
	try {
		readInt = Integer.parseInt(this.readToken());
	} catch (Exception ex) {
	}
	return readInt;
}


// Reads the next int without advancing the read position.
public final int peekInt() {
	// Only pos is restored; tokenEnd keeps the value set by this read.
	int pos = this.pos;
	int readInt = 0;
	try {
		readInt = Integer.parseInt(this.readToken());
	} catch (Exception ex) {
	}
	this.pos = pos;
	return readInt;
}

public final long readLong() {
	long readLong = 0L;
	try {
		readLong = Long.parseLong(this.readToken());
	} catch (Exception ex) {
	}
	return readLong;
}

public final float readFloat() {
	float readFloat = 0.0f;
	try {
		readFloat = Float.parseFloat(this.readToken());
	} catch (Exception ex) {
	}
	return readFloat;
}


public final double readDouble() {
	double readDouble = 0.0;
	try {
		readDouble = Double.parseDouble(this.readToken());
	} catch (Exception ex) {
	}
	return readDouble;
}


public final int[] readIntArray() {
	int[] values = null;
	int count = this.readInt();
	// A count of zero or less, or one that fails to parse, gives null. If the buffer ends before
	// count elements are read, the rest stay 0. A non-integer element makes the whole result null.
	if (count > 0) {
		values = new int[count];
		for (int i = 0; i < count; ++i) {
			if (this.pos >= this.buffer.length())
				break;
			try {
				values[i] = Integer.parseInt(this.readToken());
			} catch (Exception ex) {
				return null;
			}
		}
	}
	return values;
}


public final double[] readDoubleArray() {
	double[] values = null;
	int count = this.readInt();
	if (count > 0) {
		values = new double[count];
		for (int i = 0; i < count; ++i) {
			if (this.pos >= this.buffer.length())
				break;
			try {
				values[i] = Double.parseDouble(this.readToken());
			} catch (Exception ex) {
				return null;
			}

		}
	}
	return values;
}


public final String[] readStringArray() {
	String[] values = null;
	int count = this.readInt();
	if (count > 0) {
		values = new String[count];
		for (int i = 0; i < count; ++i) {
			if (this.pos >= this.buffer.length())
				break;
			try {
				// URLDecoder reverses the encoding that appendStringArray applies, turning "+"
				// back into a space. A decode failure reports an error and makes the result null.
				values[i] = URLDecoder.decode(this.readToken(), "UTF-8");
			} catch (Exception ex) {
				Run.error(ErrorCode.ERR_LOADCODEERROR_DIMSTR_DECODE, ex.getMessage());
				values = null;
				break;
			}
		}
	}
	return values;
}

}
