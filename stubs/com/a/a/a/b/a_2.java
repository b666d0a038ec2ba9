/*
 * After a(), read data is dropped and the loop ends within one 100 ms poll.
 */
package com.a.a.a.b;

import com.a.a.a.a.n;

/**
 * Stand-in for the USB serial driver library's read task: reads the port and hands the data to
 * the listener until a() stops it. A read failure goes to the listener and ends the task.
 */
public final class a_2 implements Runnable {

	private final n port;
	private final b_2 listener;
	private volatile boolean stopped;

	public a_2(n port, b_2 listener) {
		this.port = port;
		this.listener = listener;
	}

	public void a() {
		stopped = true;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				byte[] data = port.b(100);
				if (data != null && !stopped)
					listener.a(data);
			} catch (Exception e) {
				if (!stopped)
					listener.a(e);
				return;
			}
		}
	}
}
