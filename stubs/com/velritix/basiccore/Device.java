/*
 * A null argument is recorded as the text null.
 */
package com.velritix.basiccore;

import java.util.ArrayList;

/**
 * Stand-in for the hardware device that the device tasks call: it records each call, so that a
 * program can count and read back what it sent.
 */
final class Device {

	private final ArrayList<String> calls = new ArrayList<String>();

	final void invoke(Object a, Object b, Object c, Object d, Object e) {
		calls.add(a + "," + b + "," + c + "," + d + "," + e);
	}

	final int count() {
		return calls.size();
	}

	/**
	 * Call i (from 0) as text, its five arguments separated by commas; "" when there is none.
	 */
	final String get(int i) {
		return (i >= 0 && i < calls.size()) ? calls.get(i) : "";
	}

	final void reset() {
		calls.clear();
	}
}
