/*
 * Each c() call makes a new, separate port.
 */
package com.a.a.a.a;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for the USB serial driver library's prober, under the names UsbSerialPort calls: every
 * device gets the loopback driver.
 */
public final class o {

	private o() {
	}

	public static m c(UsbDevice device) {
		return new m();
	}

	public static String d(UsbDevice device) {
		return "Loopback";
	}
}
