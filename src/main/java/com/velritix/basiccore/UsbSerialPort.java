/*
 * Drives one USB serial device found by its device name. open checks permission, builds the driver
 * and connection, and submits a read task with a UsbReadListener to a single-thread executor. That
 * listener fills the shared StringBuffer, and read, readLine and readLineUtf8 drain it from the
 * front. Reads and writes lock this object, so a read that is waiting for data holds off writes
 * until it returns. The static lookups use one UsbManager, set by the first constructor.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialPort {

	// 0 closed, 1 open, 2 open failed, 3 i/o error
	volatile int state;
	String errorMessage;
	
	private Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private com.a.a.a.b.a_2 readTask;

	private com.a.a.a.a.m driver;
	private com.a.a.a.a.n connection;

	/**
	 * Shared by all instances; until a constructor has run, the static lookups return false, 0, ""
	 * or null.
	 */
	static UsbManager usbManager = null;


	StringBuffer buffer;
	private final com.a.a.a.b.b_2 listener = new UsbReadListener(this);

	/**
	 * Reused between writes and only ever grown, so it may be longer than the data; the length
	 * passed along with it limits what is sent.
	 */
	private byte[] writeBuffer = null;
	private int dataLength;
	private int writeIndex;
	int readIndex;
	private int timeout;
	/**
	 * Set when a line ended with '\r'. It is kept between readLine calls so that the '\n' of a
	 * "\r\n" split across calls is skipped.
	 */
	private boolean lastWasCr;


	@SuppressLint("InlinedApi")
	UsbSerialPort(Context context) {
		state=0;
		setError(null);
		this.context=context;
		if (usbManager==null) 
			usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
		lastWasCr=false;
	}

	/**
	 * Finds the device by name; an unknown name or any exception gives false.
	 */
	public static boolean hasPermission(String name) {
		boolean rc=false;
		if (usbManager==null) return false;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getDeviceName().equals(name)) {
					rc=usbManager.hasPermission(device);
					break;
				}			
			}
		} catch (Exception  e) {
			rc=false;
		}
		
		return rc;
	}

	public static int getProductId(String name) {
		int rc=0;
		if (usbManager==null) return rc;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getDeviceName().equals(name)) {
					rc=device.getProductId();
					break;
				}			
			}
		} catch (Exception  e) {
			rc=0;
		}
		
		return rc;
	}
	
	public static int getVendorId(String name) {
		int rc=0;
		if (usbManager==null) return rc;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getDeviceName().equals(name)) {
					rc=device.getVendorId();
					break;
				}			
			}
		} catch (Exception  e) {
			rc=0;
		}
		
		return rc;
	}	

	public static String getDriverName(String name) {
		String rc="";
		if (usbManager==null) return rc;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getDeviceName().equals(name)) {
					String drv=com.a.a.a.a.o.d(device);
					if (drv!=null) {
						rc=drv;
						break;
					}
				}			
			}
		} catch (Exception  e) {
			rc="";
		}
		
		return rc;
	}

	/**
	 * Returns null rather than an empty array when the device list is empty or the lookup fails.
	 */
	public static String[] listDevices() {
		if (usbManager==null) return null;
		try {
			ArrayList<String> items = new ArrayList<String>();
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				items.add(device.getDeviceName());
			}
			if (items.size()>0) {
				return items.toArray(new String[items.size()]);
			}
		} catch (Exception  e) {
		}
		return null;
	}

	
	/**
	 * Gives the first name in the HashMap's iteration order, which is not defined, or "" when
	 * there is none.
	 */
	public static String firstDeviceName() {
		String rc="";
		if (usbManager==null) return rc;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device!=null) {
					rc=device.getDeviceName();
					break;
				}			
			}
		} catch (Exception  e) {
			rc="";
		}
		
		return rc;
	}
	
	
	
	private void stopReader() {
		if (readTask!=null) {
			readTask.a();
			readTask=null;
		}
	}


	public final String readLineUtf8 () {
		
		if (!isOpen()) return "";
		
		synchronized (this) {
			
			String rc="";
			
			String s=readLine();
			if (s.length()>0) {
				// each char holds one received byte
				byte[] b=s.getBytes(StandardCharsets.ISO_8859_1);
				
				try {
					// Re-encoding as ISO-8859-1 restores the raw bytes, so bytes C3 A9 read as two
					// chars become "é"; a decoding failure is recorded and gives "".
					s = new String(b,"UTF-8");
					rc=s;
				} catch (Exception e) {
					setError(e.toString());
				}
			}
			return rc;
		}
	}
	
	/**
	 * Builds a line one char at a time from read(1), ending at '\r' or '\n' without including it;
	 * e.g. buffered "ok\r\nnext\n" gives "ok" and then "next". If timeout ms pass first, whatever
	 * was collected is returned.
	 */
	public final String readLine () {
		
		if (!isOpen()) return "";
		
		synchronized (this) {
		
			long s = System.currentTimeMillis();
			StringBuffer b = new StringBuffer();
			for (;;) {
				String s1=read(1);
				if (s1.length()==1) {
					char c = s1.charAt(0);
					// skip the '\n' of a "\r\n" pair
					if (!(lastWasCr&&c=='\n')) {
						if (c=='\n'||c=='\r') {
							if (c=='\r') lastWasCr=true;
							return (b.length()>0)?b.toString():"";
						}
						b.append(c);
					}
					lastWasCr=false;
				}
				// The deadline counts from the start of the call, not from the last char received.
				if (System.currentTimeMillis()>s+timeout)
					return (b.length()>0)?b.toString():"";
			}
		}
	}

	/**
	 * The number of buffered chars not yet read; 0 when closed.
	 */
	public final int available() {
		int rc=0;
		if (!isOpen()) return rc;
	
		try {
			if (buffer!=null) {
				rc=buffer.length();
			}
		} catch (Exception e) {
			setError(e.toString());
		}
		return rc;
	}

	/**
	 * Spins until numSize chars are buffered or timeout ms pass, then removes and returns up to
	 * numSize chars from the front. For example, with numSize 4 and only "ab" buffered at the
	 * deadline, it returns "ab". If nothing is buffered the result is "". Because state is
	 * volatile, this loop sees a change made by another thread, and leaving state 1 ends the wait.
	 */
	public final String read(int numSize) {
		
		if (!isOpen()) return "";
		
		synchronized (this) {
			
			long timeoutMillis= System.currentTimeMillis()+timeout;

			// wait until enough data has arrived or the timeout has passed
			while (state==1) {
				try {
					if (buffer.length()<numSize && System.currentTimeMillis()<=timeoutMillis) {
						continue;
					}
					
					if (buffer.length()<=0) {
						return "";
					}
					
					char[] r;
					// Locked on the buffer, as the listener is while appending, so the copy and
					// the delete see the same content.
					synchronized (buffer) {
						int sz= (buffer.length()<numSize)?buffer.length():numSize;		
						r=new char[sz];
						buffer.getChars(0, sz, r, 0);
						buffer.delete(0, sz);
					}
					
					return new String(r);
				} catch (Exception e) {
				}
			}
			return "";
		}
	}
	
	private boolean isOpen() {
		return state==1;
	}
	
	/**
	 * Does nothing without a manager, a connection or an open port; errors are only recorded.
	 */
	public final void setDtr(boolean value) {
		if (usbManager==null) return;
		if (connection==null) return;
		if (!isOpen()) return;
		try {
			connection.a(value);
		} catch (Exception e) {
			setError(e.toString());
		}
	}

	/**
	 * This getter and the status getters below give false on the same guards or on an exception.
	 */
	public final boolean isDataTerminalReady() {
		final boolean rc=false;
		if (usbManager==null) return rc;
		if (connection==null) return rc;
		if (!isOpen()) return rc;
		try {
			return connection.g();
		} catch (Exception e) {
			setError(e.toString());
			return rc;
		}
	}
	
	public final void setRts(boolean value) {
		if (usbManager==null) return;
		if (connection==null) return;
		if (!isOpen()) return;
		try {
			connection.b(value);
		} catch (Exception e) {
			setError(e.toString());
		}
	}

	public final boolean isClearToSend() {
		final boolean rc=false;
		if (usbManager==null) return rc;
		if (connection==null) return rc;
		if (!isOpen()) return rc;
		try {
			return connection.d();
		} catch (Exception e) {
			setError(e.toString());
			return rc;
		}
	}

	public final boolean isDataSetReady() {
		final boolean rc=false;
		if (usbManager==null) return rc;
		if (connection==null) return rc;
		if (!isOpen()) return rc;
		try {
			return connection.e();
		} catch (Exception e) {
			setError(e.toString());
			return rc;
		}
	}
	
	public final boolean isRingIndicator() {
		final boolean rc=false;
		if (usbManager==null) return rc;
		if (connection==null) return rc;
		if (!isOpen()) return rc;
		try {
			return connection.f();
		} catch (Exception e) {
			setError(e.toString());
			return rc;
		}
	}
	

	public final boolean hasCarrier() {
		final boolean rc=false;
		if (usbManager==null) return rc;
		if (connection==null) return rc;
		if (!isOpen()) return rc;
		try {
			return connection.a_();
		} catch (Exception e) {
			setError(e.toString());
			return rc;
		}
	}
	
	
	/**
	 * If k() on the connection throws, the error is kept and the port stays as it was. Otherwise
	 * the reader stops and all state resets to closed, with the error cleared. A port without a
	 * connection is left untouched.
	 */
	public final void close() {
		if (usbManager==null) return;
		if (connection==null) return;
		try {
			connection.k();
		} catch (Exception e) {
			setError(e.toString());
			return;
		}
		stopReader();
		state=0;
		setError(null);
		driver=null;
		connection=null;
		buffer=null;
		writeBuffer=null;
	}

	/**
	 * Keeps the first message until null is passed, so the original cause survives later errors.
	 */
	public final void setError (String error) {
		if (this.errorMessage==null||error==null) {
			this.errorMessage=error;
		}
	}

	/**
	 * Permission for the named device is checked first. The buffer and line-end flag are reset so
	 * data from an earlier session is dropped, and a connection still open is closed.
	 */
	public final boolean open(String name,int baudRate, int dataBits, int stopBits, int parity, int readTimeout) {
		boolean rc=false;
		if (!hasPermission(name)) {
			setError("No Permission");
			state=2;
			return rc;
		}
		buffer = new StringBuffer();
		lastWasCr=false;
		stopReader();
		if (connection!=null) {
			try {
				connection.k();
			} catch (Exception e) {
			}
		}
		driver=null;
		connection=null;
		try {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				// The permission check already found this name, so a match is expected; only the
				// match sets the read timeout and state 1.
				if (device.getDeviceName().equals(name)) {
					driver=com.a.a.a.a.o.c(device);
					if (driver==null) {
						setError("No UsbSerialDriver available");
						state=2;
						return rc;
					}
					connection=driver.c();
					if (connection==null) {
						setError("No UsbSerialDriver available");
						state=2;
						return rc;
					}
					connection.c(usbManager); 
					connection.a(baudRate, dataBits, stopBits, parity);
					timeout=readTimeout;
					state=1;
				}			
			}
		} catch (Exception e) {
			setError(e.toString());
			state=2;
			// On failure, k() is called on any partly set up connection with its exception
			// ignored, and open returns false with state 2.
			if (connection!=null) {
				try {
					connection.k();
				} catch (Exception e1) {
				}
			}
			return rc;
		}
		// The read task is started only once a connection exists, and stopReader stops it on the
		// next open or close.
		if (connection!=null) {
			readTask=new com.a.a.a.b.a_2(connection, this.listener);
			executor.submit(readTask);
		}
		rc=true;
		return rc;
	}
	
	public final synchronized boolean write(String data) {
		
		boolean rc=false;
		
		if (isOpen()) {
			if (connection==null)
				state=3;
			else {
				if (data.length()>0) {
					try {
						dataLength=data.length();
						if (writeBuffer==null) {
							writeBuffer=new byte[dataLength];
						}
						if (writeBuffer.length<dataLength) {
							writeBuffer=new byte[dataLength];
						}
						for (writeIndex=0;writeIndex<dataLength;writeIndex++) {
							writeBuffer[writeIndex]=(byte)data.charAt(writeIndex);
						}
						connection.a(writeBuffer,dataLength,timeout);					
					} catch (Exception e) {
						state=3;
						setError(e.toString());
						return rc;
					}
				}
				rc=true;
			}
		}
		
		return rc;
		
	}
	
	/**
	 * Sends the UTF-8 bytes with one '\n' added, e.g. "é" as C3 A9 0A with dataLength 3; empty
	 * data sends nothing, not even the newline.
	 */
	public final synchronized boolean writeLineUtf8(String data) {
		
		boolean rc=false;
		
		if (isOpen()) {
			if (connection==null) {
				state=3;
			} else {
				if (data.length()>0) {
					try {
						byte[] b = data.getBytes("UTF-8");
						dataLength=b.length+1;
						if (writeBuffer==null) {
							writeBuffer=new byte[dataLength];
						}
						if (writeBuffer.length<dataLength) {
							writeBuffer=new byte[dataLength];
						}
						for (writeIndex=0;writeIndex<b.length;writeIndex++) {
							writeBuffer[writeIndex]=b[writeIndex];
						}
						// writeIndex equals b.length after the loop, so the newline lands right
						// after the text.
						writeBuffer[writeIndex]='\n';
						connection.a(writeBuffer,dataLength,timeout);					
					} catch (Exception e) {
						state=3;
						setError(e.toString());
						return rc;
					}
				}
				rc=true;
			}
		}
		
		return rc;
		
	}
	
	/**
	 * Chars above 0xFF lose their high bits here; writeLineUtf8 encodes them as UTF-8 instead.
	 */
	public final synchronized boolean writeLine(String data) {
		return write(data+"\n");
	}
	
	
}
