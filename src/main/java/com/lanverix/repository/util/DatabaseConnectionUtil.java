/*
 * Checks whether the database host accepts a TCP connection on its port within three seconds. It
 * sends no login or query, so true only means something listens on that port.
 */
package com.lanverix.repository.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.lanverix.logging.core.Logger;

/**
 * <p>Title : DatabaseConnectionUtil</p>
 * Tells whether the database port answers.
 */
public class DatabaseConnectionUtil {

	private static final int TIMEOUT = 3000;

	private final String host;
	private final String port;

	public DatabaseConnectionUtil(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public boolean checkConnection() {
		return isConnectionAvailable();
	}

	public boolean isConnectionAvailable() {
		Socket socket = new Socket();
		try {
			// The port is trimmed and parsed; a non-numeric port throws NumberFormatException,
			// which is not caught, while an unresolvable or silent host ends as an IOException and
			// false.
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), TIMEOUT);
			return true;
		} catch (IOException e) {
			Logger.getLogger(DatabaseConnectionUtil.class).warn("Database " + host + ":" + port + " does not answer: " + e.getMessage());
			return false;
		} finally {
			// Closes the probe socket whether the connect succeeded or not.
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to release
			}
		}
	}
}
