/*
 * Copies the bytes it is handed into a UsbSerialPort's buffer, and on an exception sets that port
 * to state 3 with the error text.
 */
package com.velritix.basiccore;

final class UsbReadListener implements com.a.a.a.b.b_2 {
	
	final UsbSerialPort port;

	UsbReadListener(UsbSerialPort port) {
		this.port=port;
	}

	@Override
	public final void a(byte[] data) {
		if (data.length>0 ) {
			synchronized (port.buffer) {
				// Masking with 0xff keeps each char between 0 and 255; the port's readIndex field
				// serves as the counter.
				for (port.readIndex=0;port.readIndex<data.length;port.readIndex++) {		
					port.buffer.append((char)(data[port.readIndex]&0xff));
				}
			}
		}
	}

	@Override
	public final void a(Exception e) {
		port.state=3;
		port.setError(e.toString());
	}

}
