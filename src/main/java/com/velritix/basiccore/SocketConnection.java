/*
 * Wraps one TCP socket and exchanges text over it. The socket is opened either by connecting out
 * or by accepting a single incoming connection. Every read and write first calls isOpen, which
 * needs state 1 and a connected socket and otherwise drops the state to 3. A write that throws
 * sets state 3, while a read that throws only records the message. open calls close first, so an
 * earlier socket is closed and dropped before a new one is made.
 */
package com.velritix.basiccore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketConnection {

	// 0 closed, 1 open, 2 open failed, 3 i/o error, 4 connecting
	int state;
	String error;
	ServerSocket serverSocket;
	Socket socket;
	DataInputStream input;
	DataOutputStream output;
	
	SocketConnection() {
		state=0;
		setError(null);
		serverSocket=null;
		socket=null;
		input=null;
		output=null;
	}
	
	/**
	 * Keeps the first error until a null clears it, so later failures don't hide the cause.
	 */
	private void setError (String error) {
		if (this.error==null||error==null) {
			this.error=error;
		}
	}
	
	/**
	 * Counts the bytes readable without blocking; when closed or failing it gives 0.
	 */
	public final int available () {
		int rc=0;
		if (isOpen()) {
			if (input==null)
				state=3;
			else {
				try {
					rc=input.available();
				} catch (Exception e) {
					setError(e.toString());
				}
			}
		}
		return rc;
	}
	
	public final boolean write(String msg) {
		boolean rc=false;
		if (isOpen()) {
			if (output==null)
				state=3;
			else {
				try {
					// writeBytes sends only the low eight bits of each char.
					output.writeBytes(msg);
					output.flush();
					rc=true;
				} catch (Exception e) {
					state=3;
					setError(e.toString());
				}
			}
		}
		return rc;
	}
	
	/**
	 * Takes only bytes that are already available and stops at maxLength or when none remain, so
	 * it never waits for more. Each byte becomes a char from 0 to 255, and if nothing was read the
	 * result is "".
	 */
	public final String readText (int maxLength) {
		String rc="";
		if (isOpen()) {
			if (input==null)
				state=3;
			else {
				try {
					StringBuilder r=new StringBuilder();
					for (;;) {						
						if (input.available()>0) {
							if (r.length()<maxLength) {
								int ix = input.read();
								if (ix<0) 
									break;
								else
									r.append((char)ix);
							} else
								break;
						} else
							break;
					}
					if (r.length()>0) {
						rc=r.toString();
					}
				} catch (Exception e) {
					setError(e.toString());
				}
			}
		}
		return rc;
	}

	public final boolean writeLine(String msg) {
		boolean rc=false;
		if (isOpen()) {
			if (output==null)
				state=3;
			else {
				try {
					output.writeBytes(msg+"\n");
					output.flush();
					rc=true;
				} catch (Exception e) {
					state=3;
					setError(e.toString());
				}
			}
		}
		return rc;
	}
	
	public final boolean writeUTF(String msg) {
		boolean rc=false;
		if (isOpen()) {
			if (output==null)
				state=3;
			else {
				try {
					// writeUTF sends a two-byte length and then modified UTF-8, the form that
					// readUTF expects.
					output.writeUTF(msg);
					output.flush();
					rc=true;
				} catch (Exception e) {
					state=3;
					setError(e.toString());
				}
			}
		}
		return rc;
	}

	public final String readLine () {
		String rc="";
		if (isOpen()) {
			if (input==null)
				state=3;
			else {
				try {
					String r="";
					// Reads only when some data is already waiting; readLine can still wait for
					// the rest of the line until the read timeout throws.
					if (input.available()>0) {
						r=input.readLine();
					}
					if (r==null) r="";
					rc=r;
				} catch (Exception e) {
					setError(e.toString());
				}
			}
		}
		return rc;
	}
	
	public final String readUTF () {
		String rc="";
		if (isOpen()) {
			if (input==null)
				state=3;
			else {
				try {
					String r="";
					if (input.available()>0) {
						r=input.readUTF();
					}
					if (r==null) r="";
					rc=r;
				} catch (Exception e) {
					setError(e.toString());
				}
			}
		}
		return rc;
	}

	// type 'c' connects as a client, 's' waits for one incoming connection
	public final boolean open (String name,int port, char type,int connectionTimeout, int readTimeout) {
		boolean rc=false;
		close();
		
		// Both cases set state 4 while connecting and 2 on failure; any other type returns false
		// with the state 0 left by close.
		switch (type) {
		case 'c':
			state=4;
			try {
				InetAddress addr=InetAddress.getByName(name);
				InetSocketAddress remoteAddr = new InetSocketAddress(addr, port);
		        socket = new Socket();
		        socket.connect(remoteAddr, connectionTimeout);
		        socket.setSoTimeout(readTimeout);
			    input=new DataInputStream(socket.getInputStream());
			    output=new DataOutputStream(socket.getOutputStream());
			    rc=true;
			} catch (Exception e) {
				setError(e.toString());
				state=2;
				return rc;
			}
			break;
		case 's':
			state=4;
			try {
				serverSocket=new ServerSocket(port);
				// accept waits at most connectionTimeout ms for a client, and the listening socket
				// stays open until close.
				serverSocket.setSoTimeout(connectionTimeout);
				socket=serverSocket.accept();
				socket.setSoTimeout(readTimeout);
			    input=new DataInputStream(socket.getInputStream());
			    output=new DataOutputStream(socket.getOutputStream());
				rc=true;
			} catch (Exception e) {
				setError(e.toString());
				state=2;
				return rc;
			}
			break;
		default:
			return rc;
		}
		state=1;
		return true;
	}
	
	public final boolean isOpen () {
		boolean rc=false;
		if (state==1) {
			if (socket==null) 
				state=3;
			else {
				if (!socket.isConnected())
					state=3;
				else
					rc=true;
			}
		}
		return rc;
	}
	
	/**
	 * Failures while closing are recorded, but the fields are still cleared and the state reset to
	 * 0; the stored error is not cleared.
	 */
	public final void close () {
		if (serverSocket!=null) {
			try {
				serverSocket.close();
			} catch (Exception e) {
				setError(e.toString());
			}
		}
		if (socket!=null) {
			try {
				socket.close();
			} catch (Exception e) {
				setError(e.toString());
			}
		}
		serverSocket=null;
		socket=null;
		input=null;
		output=null;
		state=0;
	}
}
