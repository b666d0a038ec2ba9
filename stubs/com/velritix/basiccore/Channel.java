/*
 * Lengths add up across calls, and nothing resets the count.
 */
package com.velritix.basiccore;

/**
 * Stand-in for the hardware channel that the channel tasks call: it converts an argument to its
 * text and counts the characters converted.
 */
final class Channel {

	private final String name;
	private int converted;

	Channel(String name) {
		this.name = name;
	}

	final Object convert(Object argument) {
		String text = String.valueOf(argument);
		converted += text.length();
		return text;
	}

	final int length() {
		return converted;
	}

	final String info() {
		return name;
	}
}
