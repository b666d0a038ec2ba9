/*
 * Every c() call on one m returns the same port.
 */
package com.a.a.a.a;

/**
 * Stand-in for the USB serial driver library's driver: a device with one loopback port.
 */
public final class m {

	private final n port = new n();

	public n c() {
		return port;
	}
}
