/*
 * Each write queues its own copy of the bytes. Each b() call returns one whole write in order, and
 * k() drops what was not read.
 */
package com.a.a.a.a;

import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the USB serial driver library's port, under the names UsbSerialPort calls: a
 * loopback, where what is written comes back as read data. DTR loops to DSR and CD, RTS to CTS,
 * and RI stays off.
 */
public final class n {

	private final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<byte[]>();
	private boolean open;
	private boolean dtr;
	private boolean rts;

	/** Opens the port. */
	public void c(UsbManager manager) {
		open = true;
	}

	/** Sets the line parameters, which a loopback does not use. */
	public void a(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		checkOpen();
	}

	/** Writes length bytes of data. */
	public void a(byte[] data, int length, int timeout) throws IOException {
		checkOpen();
		written.add(Arrays.copyOf(data, length));
	}

	/** Waits up to timeout ms for data; null when none came. */
	public byte[] b(int timeout) throws InterruptedException {
		return written.poll(timeout, TimeUnit.MILLISECONDS);
	}

	public void a(boolean value) throws IOException {
		checkOpen();
		dtr = value;
	}

	public boolean g() throws IOException {
		checkOpen();
		return dtr;
	}

	public void b(boolean value) throws IOException {
		checkOpen();
		rts = value;
	}

	/** CTS */
	public boolean d() throws IOException {
		checkOpen();
		return rts;
	}

	/** DSR */
	public boolean e() throws IOException {
		checkOpen();
		return dtr;
	}

	/** RI */
	public boolean f() throws IOException {
		checkOpen();
		return false;
	}

	/** CD */
	public boolean a_() throws IOException {
		checkOpen();
		return dtr;
	}

	/** Closes the port. */
	public void k() {
		open = false;
		written.clear();
	}

	private void checkOpen() throws IOException {
		if (!open)
			throw new IOException("Port not open");
	}
}
