package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/**
	 * Polls every 10 ms, up to 200 times (about 2 s), until the connection reports at least bytes
	 * available; it returns without failing if they never come.
	 */
	private static void sleepUntil(SocketConnection connection, int bytes) throws InterruptedException {
		for (int i = 0; i < 200 && connection.available() < bytes; i++)
			Thread.sleep(10);
	}

	/**
	 * Binding to port 0 picks a free port, and closing it at once leaves nothing listening there.
	 */
	private static int freePort() throws java.io.IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	public void aSocketTalksToALocalServerAsClient() throws Exception {
		SocketConnection client = RunTestSupport.start(RunTestSupport.PROGRAM).socketConnection;
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			assertTrue(client.open("127.0.0.1", server.getLocalPort(), 'c', 2000, 2000));
			try (Socket peer = server.accept()) {
				DataInputStream in = new DataInputStream(peer.getInputStream());
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				assertTrue(client.writeLine("hello"));
				assertTrue(client.writeUTF("wörld"));
				assertTrue(client.write("raw"));
				// writeLine ends the line with "\n", so six bytes hold "hello\n"; writeUTF matches
				// DataInputStream.readUTF.
				byte[] line = new byte[6];
				in.readFully(line);
				assertEquals("hello\n", new String(line, "ISO-8859-1"));
				assertEquals("wörld", in.readUTF());
				out.writeBytes("reply\n");
				out.writeUTF("ünïcode");
				out.writeBytes("tail");
				out.flush();
				// Waits only for the six bytes of "reply\n"; the rest may still be arriving, so
				// there is a second wait for "tail".
				sleepUntil(client, 6);
				assertEquals("reply", client.readLine());
				assertEquals("ünïcode", client.readUTF());
				sleepUntil(client, 4);
				assertEquals(4, client.available());
				// readText returns up to the count asked: 2 gives "ta", and 10 gives only the "il"
				// that is left.
				assertEquals("ta", client.readText(2));
				assertEquals("il", client.readText(10));
			}
		}
		client.close();
		assertFalse(client.isOpen());
	}

	@Test
	public void aSocketAcceptsALocalClientAsServer() throws Exception {
		SocketConnection server = RunTestSupport.start(RunTestSupport.PROGRAM).socketConnection;
		int port = freePort();
		// open as server blocks until a client connects, so it runs on its own thread.
		Thread accept = new Thread(() -> server.open("127.0.0.1", port, 's', 5000, 2000));
		accept.start();
		Socket peer = null;
		// Retries for up to about 2 s, since the server may not be listening yet.
		for (int i = 0; i < 200 && peer == null; i++) {
			try {
				peer = new Socket("127.0.0.1", port);
			} catch (java.io.IOException e) {
				Thread.sleep(10);
			}
		}
		accept.join(5000);
		assertTrue(server.isOpen());
		new DataOutputStream(peer.getOutputStream()).writeBytes("from client\n");
		// "from client\n" is 12 bytes.
		sleepUntil(server, 12);
		assertEquals("from client", server.readLine());
		assertTrue(server.writeLine("from server"));
		assertEquals("from server", new java.io.BufferedReader(new java.io.InputStreamReader(peer.getInputStream())).readLine());
		peer.close();
	}

	@Test
	public void openingAPortWhereNothingListensFails() throws Exception {
		SocketConnection client = RunTestSupport.start(RunTestSupport.PROGRAM).socketConnection;
		int port = freePort();
		// Nothing listens on the port from freePort, so the connect is refused.
		assertFalse(client.open("127.0.0.1", port, 'c', 2000, 2000));
		// After the failed open the test expects state 2, the refusal in error, and "" from
		// readLine.
		assertEquals(2, client.state);
		assertTrue(client.error.contains("Connection refused"));
		assertEquals("", client.readLine());
	}

	private static UsbDevice addDevice(String name, boolean permission) {
		// Builds a device with vendor 0x1234 and product 0x5678 and registers it with the shadowed
		// UsbManager, granting permission or not.
		UsbDevice device = new UsbDevice.Builder(name, 0x1234, 0x5678, 2, 0, 0, "maker", "serial", "1.0",
				new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	@Test
	public void aUsbDeviceIsListedOpenedAndLoopsBack() throws Exception {
		UsbSerialPort.usbManager = null;
		addDevice("/dev/bus/usb/001/002", true);
		UsbSerialPort port = RunTestSupport.start(RunTestSupport.PROGRAM).usbSerialPort;
		assertArrayEquals(new String[] { "/dev/bus/usb/001/002" }, UsbSerialPort.listDevices());
		String name = UsbSerialPort.firstDeviceName();
		assertEquals("/dev/bus/usb/001/002", name);
		assertEquals(0x1234, UsbSerialPort.getVendorId(name));
		assertEquals(0x5678, UsbSerialPort.getProductId(name));
		// The driver name is "Loopback", and what is written is read back.
		assertEquals("Loopback", UsbSerialPort.getDriverName(name));

		assertTrue(port.open(name, 9600, 8, 1, 0, 2000));
		assertTrue(port.writeLine("ping"));
		assertEquals("ping", port.readLine());
		assertTrue(port.writeLineUtf8("grüße €"));
		assertEquals("grüße €", port.readLineUtf8());
		// Through the loopback, DSR and carrier follow DTR, CTS follows RTS, and ring stays off.
		port.setDtr(true);
		port.setRts(false);
		assertTrue(port.isDataTerminalReady());
		assertTrue(port.isDataSetReady());
		assertTrue(port.hasCarrier());
		assertFalse(port.isClearToSend());
		port.setRts(true);
		assertTrue(port.isClearToSend());
		assertFalse(port.isRingIndicator());
		port.close();
		// After close the state is 0 and writes fail.
		assertEquals(0, port.state);
		assertFalse(port.write("closed"));
	}

	@Test
	public void aUsbDeviceWithoutPermissionDoesNotOpen() throws Exception {
		UsbSerialPort.usbManager = null;
		addDevice("/dev/bus/usb/001/003", false);
		UsbSerialPort port = RunTestSupport.start(RunTestSupport.PROGRAM).usbSerialPort;
		assertNotNull(UsbSerialPort.listDevices());
		assertFalse(port.open("/dev/bus/usb/001/003", 9600, 8, 1, 0, 100));
		// Without permission the open fails, with state 2 and the message "No Permission".
		assertEquals(2, port.state);
		assertEquals("No Permission", port.errorMessage);
	}
}
