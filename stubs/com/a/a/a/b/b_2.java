/*
 * Called from a_2.run.
 */
package com.a.a.a.b;

/**
 * Stand-in for the USB serial driver library's read listener, under the name UsbReadListener
 * implements: a_2 hands it the data read, or the read failure.
 */
public interface b_2 {

	void a(byte[] data);

	void a(Exception e);
}
